/*
 * Converts a record's Integer database id to Long and back, keeping null as null.
 */
package dbrecord;

public final class DbIds {
    private DbIds() {
    }

    public static Long toLong(ItemContract.Item item) {
        Integer id = item.getDbId();
        return id == null ? null : id.longValue();
    }

    public static void fromLong(ItemContract.Item item, Long value) {
        // intValue keeps only the low 32 bits, so 4294967301 becomes 5.
        item.setDbId(value == null ? null : value.intValue());
    }
}
