/*
 * Reads typed values from the cursor's current row by column name, turning both a missing column
 * and a SQL NULL into a Java null.
 */
package dbrecord;

import android.database.Cursor;

/** Read side of a record: one cursor row; a NULL or absent column reads as null. */
public class Unpacker {
    private final Cursor cursor;

    public Unpacker(Cursor cursor) {
        this.cursor = cursor;
    }

    private int index(String key) {
        int i = cursor.getColumnIndex(key);
        // getColumnIndex returns -1 for an unknown name, so an unknown name and a NULL value both
        // reach the getters as -1.
        return i < 0 || cursor.isNull(i) ? -1 : i;
    }

    public Integer getInteger(String key) {
        int i = index(key);
        return i < 0 ? null : cursor.getInt(i);
    }

    public Long getLong(String key) {
        int i = index(key);
        return i < 0 ? null : cursor.getLong(i);
    }

    public String getString(String key) {
        int i = index(key);
        return i < 0 ? null : cursor.getString(i);
    }

    public Boolean getBoolean(String key) {
        Integer value = getInteger(key);
        // Any non-zero stored value, such as 2, reads as true.
        return value == null ? null : value != 0;
    }
}
