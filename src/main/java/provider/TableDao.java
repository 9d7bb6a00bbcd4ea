/*
 * Maps DbRecord objects to rows at a Table's URI through the ContentResolver. select builds one
 * record per cursor row, and queryFirst limits the query to one row. save picks update or insert
 * by the record's id.
 */
package provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import dbrecord.DbRecord;
import query.QueryBuilder;

/** Reads and writes the records of one table through the content resolver. */
public class TableDao {
    private final Table table;

    public TableDao(Table table) {
        this.table = table;
    }

    public <T extends DbRecord> List<T> select(Class<T> type, Context context, QueryBuilder query) {
        Uri uri = table.getUri();
        // The limit travels as a URI query parameter because the resolver's query call has no
        // limit argument; DbProvider reads it back.
        if (query.getLimit() != null) {
            uri = uri.buildUpon().appendQueryParameter("limit", String.valueOf(query.getLimit())).build();
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, query.getSelection(), query.getSelectionArgs(), null)) {
            // A null cursor is treated as no rows, giving an empty list.
            while (cursor != null && cursor.moveToNext()) {
                T record = DbRecord.newInstance(type);
                record.readFrom(cursor);
                result.add(record);
            }
        }
        return result;
    }

    public <T extends DbRecord> T queryFirst(Class<T> type, Context context, QueryBuilder query) {
        // limit(1) changes the passed builder itself, so a reused builder keeps that limit.
        List<T> found = select(type, context, query.limit(1));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Updates the row of the record's id, or inserts it and takes the new row id. */
    public void save(Context context, DbRecord record) {
        ContentResolver resolver = context.getContentResolver();
        Integer id = record.getDbId();
        // If the update touches no row, as when that id was deleted, the record is inserted as new
        // and takes the fresh id.
        if (id == null || resolver.update(table.getUri(), record.toValues(), "_id = ?", new String[]{id.toString()}) == 0) {
            record.setIDAsLong(ContentUris.parseId(resolver.insert(table.getUri(), record.toValues())));
        }
    }

    public int delete(Context context, DbRecord record) {
        return context.getContentResolver().delete(table.getUri(), "_id = ?", new String[]{String.valueOf(record.getDbId())});
    }
}
