package dbrecord;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Map;

/** A row of a provider table; subclasses write and read their columns after the base ones. */
public abstract class DbRecord implements ItemContract.Item {

    protected void pack(Packer packer) {
        packer.putInteger("_id", getDbId());
    }

    protected void unpack(Unpacker unpacker) {
        setDbId(unpacker.getInteger("_id"));
    }

    public final ContentValues toValues() {
        Packer packer = new Packer();
        pack(packer);
        return packer.values;
    }

    public final void readFrom(Cursor cursor) {
        unpack(new Unpacker(cursor));
    }

    /** Column name to SQL type, from what a new record of the class packs. */
    public static Map<String, String> columns(Class<? extends DbRecord> type) {
        Packer packer = new Packer();
        newInstance(type).pack(packer);
        return packer.types;
    }

    public static <T extends DbRecord> T newInstance(Class<T> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }
}
