/*
 * Stores one link between a parent tile and a child tile, each named by a type and a server id,
 * along with the owning profile and the child's position within the parent. The link is written to
 * and read from local storage through pack and unpack under the same keys, and its local id is
 * handled as an Integer or, through DbIds, as a Long.
 */
package app.tfs.model;

import dbrecord.DbIds;
import dbrecord.DbRecord;
import dbrecord.ItemContract;
import dbrecord.Packer;
import dbrecord.Unpacker;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TfsTileChild extends DbRecord implements ItemContract.Item {
    @SerializedName("_id")
    public Integer _id;
    @SerializedName("profile_id")
    public Long profile_id;
    @SerializedName("parent_type")
    public String parent_type;
    @SerializedName("parent_id")
    public Long parent_id;
    @SerializedName("child_type")
    public String child_type;
    @SerializedName("child_id")
    public Long child_id;
    /**
     * Position of the child within its parent, stored as given; nothing in this class checks it
     * for duplicates or gaps.
     */
    @SerializedName("parent_order")
    public Integer parent_order;

    private transient TfsTile parent;
    private transient TfsTile child;

    public TfsTileChild() {
    }

    /**
     * Takes the parent and child references plus profile and order; the local _id stays null until
     * setDbId or setIDAsLong assigns it.
     */
    public TfsTileChild(String parent_type, Long parent_id, String child_type, Long child_id,
            Long profile_id, Integer parent_order) {
        this.parent_type = parent_type;
        this.parent_id = parent_id;
        this.child_type = child_type;
        this.child_id = child_id;
        this.profile_id = profile_id;
        this.parent_order = parent_order;
    }

    @Override
    public void setDbId(Integer value) {
        this._id = value;
    }

    @Override
    public Integer getDbId() {
        return this._id;
    }

    @Override
    public void setIDAsLong(Long value) {
        DbIds.fromLong(this, value);
    }

    public Long getDbIdAsLong() {
        return DbIds.toLong(this);
    }

    /**
     * Each key written here is read back under the same name in unpack, so a new field needs a
     * matching line in both methods.
     */
    @Override
    protected void pack(Packer packer) {
        super.pack(packer);
        packer.putInteger("_id", _id);
        packer.putLong("profile_id", profile_id);
        packer.putString("parent_type", parent_type);
        packer.putLong("parent_id", parent_id);
        packer.putString("child_type", child_type);
        packer.putLong("child_id", child_id);
        packer.putInteger("parent_order", parent_order);
    }

    @Override
    protected void unpack(Unpacker unpacker) {
        super.unpack(unpacker);
        _id = unpacker.getInteger("_id");
        profile_id = unpacker.getLong("profile_id");
        parent_type = unpacker.getString("parent_type");
        parent_id = unpacker.getLong("parent_id");
        child_type = unpacker.getString("child_type");
        child_id = unpacker.getLong("child_id");
        parent_order = unpacker.getInteger("parent_order");
    }
}
