/*
 * Collects WHERE clauses and their values in call order, for a resolver selection or for a
 * single-value SELECT. Each clause is parenthesised and joined with AND. All values append to one
 * list, so placeholders must appear in the same order as the values.
 */
package query;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** Builds a selection (and optionally a whole SELECT); values are always bound as parameters. */
public class QueryBuilder {
    private String select = "*";
    private String from;
    private final List<String> clauses = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();
    private Integer limit;

    public QueryBuilder select(String columns) {
        this.select = columns;
        return this;
    }

    public QueryBuilder from(String table) {
        this.from = table;
        return this;
    }

    public QueryBuilder where(String clause, Object... values) {
        // Parentheses keep an OR inside its own clause. For example, where("a = ? OR b = ?") then
        // where("c = ?") gives (a = ? OR b = ?) AND (c = ?).
        clauses.add("(" + clause + ")");
        for (Object value : values) args.add(value);
        return this;
    }

    public QueryBuilder limit(int limit) {
        this.limit = limit;
        return this;
    }

    public String getSelection() {
        return clauses.isEmpty() ? null : String.join(" AND ", clauses);
    }

    public String[] getSelectionArgs() {
        String[] result = new String[args.size()];
        // Selection args must be strings, so each value goes through toString, and nulls stay
        // null.
        for (int i = 0; i < result.length; i++) result[i] = args.get(i) == null ? null : args.get(i).toString();
        return result;
    }

    public Integer getLimit() {
        return limit;
    }

    /** Runs the query and returns the first column of its first row as an int. */
    public int queryInt(SQLiteDatabase db) {
        String sql = "SELECT " + select + " FROM " + from
                + (clauses.isEmpty() ? "" : " WHERE " + getSelection())
                + (limit == null ? "" : " LIMIT " + limit);
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                Object value = args.get(i);
                // Long and Integer bind as integers; any other type binds as its string.
                if (value == null) statement.bindNull(i + 1);
                else if (value instanceof Long || value instanceof Integer) statement.bindLong(i + 1, ((Number) value).longValue());
                else statement.bindString(i + 1, value.toString());
            }
            return (int) statement.simpleQueryForLong();
        }
    }
}
