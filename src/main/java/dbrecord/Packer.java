/*
 * Collects a record's column values for writing and records each column's SQL type beside them.
 * DbRecord reads values for toValues and types for columns.
 */
package dbrecord;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Map;

/** Write side of a record: column values plus the SQL type of each column. */
public class Packer {
    final ContentValues values = new ContentValues();
    /**
     * Insertion order keeps columns in pack order. Putting the same key again replaces its type
     * but keeps its first position.
     */
    final Map<String, String> types = new LinkedHashMap<>();

    public void putInteger(String key, Integer value) {
        types.put(key, "INTEGER");
        values.put(key, value);
    }

    public void putLong(String key, Long value) {
        types.put(key, "INTEGER");
        values.put(key, value);
    }

    public void putString(String key, String value) {
        types.put(key, "TEXT");
        values.put(key, value);
    }

    /**
     * true becomes 1, false becomes 0, and null stays null; all three are typed INTEGER.
     */
    public void putBoolean(String key, Boolean value) {
        putInteger(key, value == null ? null : (value ? 1 : 0));
    }

    public void putBooleanValue(String key, boolean value) {
        putInteger(key, value ? 1 : 0);
    }
}
