/*
 * Resolves each URI by its first path segment to a registered table name, or throws. Queries,
 * inserts, updates and deletes all go through that lookup. setup and addTables must run before
 * onCreate, since the open helper takes the name and version there. The helper builds or upgrades
 * the schema from the registered tables on first database access.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import dbrecord.DbRecord;
import config.AppConfig;

/**
 * A ContentProvider over one SQLite database. Each registered table with a record class is created
 * from the columns that record packs; an upgrade adds the columns it lacks and drops nothing.
 */
public class DbProvider extends ContentProvider {
    private static final String TAG = "DbProvider";

    private String authority;
    private String dbName;
    private int version;
    private boolean debug;
    /**
     * Keyed by the URI's first path segment. A later table with the same segment replaces the
     * earlier one, and insertion order sets the creation order.
     */
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private SQLiteOpenHelper helper;

    public void setup(String authority, String dbName, int version, boolean debug) {
        this.authority = authority;
        this.dbName = dbName;
        this.version = version;
        this.debug = debug;
    }

    public <E extends Enum<E> & Table> void addTables(Class<E> type) {
        for (E table : type.getEnumConstants()) {
            tables.put(table.getUri().getPathSegments().get(0), table);
        }
    }

    @Override
    public boolean onCreate() {
        // Without a host (a provider built by hand) the database opens on the app context.
        Context context = getContext() != null ? getContext() : AppConfig.appContext;
        helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Upgrade reruns the create pass, which only adds missing columns, so a version
                // bump is how new record fields reach an existing database.
                createTables(db);
            }
        };
        return true;
    }

    private void createTables(SQLiteDatabase db) {
        for (Table table : tables.values()) {
            if (table.getRecordClass() == null) continue;
            Set<String> existing = new HashSet<>();
            // An empty result means the table does not exist yet, which picks the CREATE branch;
            // otherwise only ALTER statements run.
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table.getName() + ")", null)) {
                while (c.moveToNext()) existing.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
            StringBuilder create = new StringBuilder("CREATE TABLE " + table.getName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, String> column : DbRecord.columns(table.getRecordClass()).entrySet()) {
                // _id is declared by the CREATE prefix, so a record's own _id column is skipped in
                // both branches.
                if (column.getKey().equals("_id")) continue;
                if (existing.isEmpty()) {
                    create.append(", ").append(column.getKey()).append(' ').append(column.getValue());
                } else if (!existing.contains(column.getKey())) {
                    exec(db, "ALTER TABLE " + table.getName() + " ADD COLUMN " + column.getKey() + " " + column.getValue());
                }
            }
            // For an existing table the builder is discarded. Example: record columns a and b on a
            // table holding _id and a give one ALTER, adding b.
            if (existing.isEmpty()) exec(db, create.append(')').toString());
        }
    }

    private void exec(SQLiteDatabase db, String sql) {
        if (debug) Log.d(TAG, sql);
        db.execSQL(sql);
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    private String table(Uri uri) {
        Table table = uri.getPathSegments().isEmpty() ? null : tables.get(uri.getPathSegments().get(0));
        if (table == null) throw new IllegalArgumentException("Unknown table: " + uri);
        return table.getName();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (debug) Log.d(TAG, "query " + uri + " " + selection);
        // A limit query parameter, as TableDao appends, becomes the LIMIT clause; without one the
        // limit is null and all rows return.
        return getDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + authority + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises on a failed insert instead of returning -1, so the returned URI
        // carries a real row id.
        return ContentUris.withAppendedId(uri, getDatabase().insertOrThrow(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
