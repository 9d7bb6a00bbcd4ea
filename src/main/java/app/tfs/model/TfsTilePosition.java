/*
 * Database record linking a content id and a profile id with two Long values, current and
 * current_ts, plus an Integer row id. The same snake_case names serve as Gson keys and as Packer
 * keys. pack and unpack handle the fields in the same order, each after the base class's own data.
 */
package app.tfs.model;

import dbrecord.DbRecord;
import dbrecord.ItemContract;
import dbrecord.DbIds;
import dbrecord.Packer;
import dbrecord.Unpacker;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TfsTilePosition extends DbRecord implements ItemContract.Item {

    @SerializedName("_id")
    public Integer _id;

    @SerializedName("content_id")
    public Long content_id;

    @SerializedName("profile_id")
    public Long profile_id;

    @SerializedName("current")
    public Long current;

    @SerializedName("current_ts")
    public Long current_ts;

    public TfsTilePosition() {
    }

    /**
     * Leaves _id null, so the record has no row id until setDbId or setIDAsLong assigns one.
     */
    public TfsTilePosition(Long content_id, Long profile_id, Long current, Long current_ts) {
        this.content_id = content_id;
        this.profile_id = profile_id;
        this.current = current;
        this.current_ts = current_ts;
    }


    @Override
    public Integer getDbId() {
        return _id;
    }

    /**
     * Delegates to DbIds with the whole record rather than reading _id directly.
     */
    public Long getDbIdAsLong() {
        return DbIds.toLong(this);
    }

    @Override
    protected void pack(Packer p) {
        super.pack(p);
        p.putInteger("_id", _id);
        p.putLong("content_id", content_id);
        p.putLong("profile_id", profile_id);
        p.putLong("current", current);
        p.putLong("current_ts", current_ts);
    }

    @Override
    public void setDbId(Integer dbId) {
        _id = dbId;
    }

    @Override
    public void setIDAsLong(Long dbId) {
        DbIds.fromLong(this, dbId);
    }

    @Override
    protected void unpack(Unpacker u) {
        super.unpack(u);
        _id = u.getInteger("_id");
        content_id = u.getLong("content_id");
        profile_id = u.getLong("profile_id");
        current = u.getLong("current");
        current_ts = u.getLong("current_ts");
    }
}
