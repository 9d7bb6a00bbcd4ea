package provider;

import android.net.Uri;

import dbrecord.DbRecord;

/** A table of a {@link DbProvider}, addressed by its content URI. */
public interface Table {
    String getName();

    Uri getUri();

    /** The record whose packed columns make the table; null for a table kept as found. */
    default Class<? extends DbRecord> getRecordClass() {
        return null;
    }

    default TableDao toProvider() {
        return new TableDao(this);
    }
}
