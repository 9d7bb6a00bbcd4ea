package dbrecord;

/** The local database identity every stored record carries. */
public final class ItemContract {
    private ItemContract() {
    }

    public interface Item {
        Integer getDbId();

        void setDbId(Integer id);

        /** Called with SQLite's row id after an insert. */
        void setIDAsLong(Long id);
    }
}
