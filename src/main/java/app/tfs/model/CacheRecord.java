/*
 * A database record for one cache entry, holding a key, a string value, a cache type and a
 * timestamp. pack and unpack use the same five column names, so renaming a column means changing
 * both.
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
public class CacheRecord extends DbRecord implements ItemContract.Item {

	@SerializedName("_id")
	public Integer _id;

	@SerializedName("key")
	public String key;

	@SerializedName("value")
	public String value;

	@SerializedName("cache_type")
	public Integer cache_type;

	@SerializedName("timestamp")
	public Long timestamp;

	@Override
	public Integer getDbId() {
		return _id;
	}

	@Override
	public void setDbId(Integer _id) {
		this._id = _id;
	}

	public Long getDbIdAsLong() {
		// The conversion between the Integer id and a long is left to DbIds in both directions.
		return DbIds.toLong(this);
	}

	@Override
	public void setIDAsLong(Long _id) {
		DbIds.fromLong(this, _id);
	}

	public CacheRecord() {
	}

	@Override
	protected void unpack(Unpacker reader) {
		super.unpack(reader);
		_id = reader.getInteger("_id");
		key = reader.getString("key");
		value = reader.getString("value");
		cache_type = reader.getInteger("cache_type");
		timestamp = reader.getLong("timestamp");
	}

	@Override
	protected void pack(Packer writer) {
		super.pack(writer);
		writer.putInteger("_id", _id);
		writer.putString("key",key);
		writer.putString("value",value);
		writer.putInteger("cache_type", cache_type);
		writer.putLong("timestamp",timestamp);
	}

	/**
	 * _id stays null here and is set only later through setDbId or setIDAsLong.
	 */
	public CacheRecord(String key, String value, Integer cache_type, Long timestamp) {
		super();
		this.key = key;
		this.value = value;
		this.cache_type = cache_type;
		this.timestamp = timestamp;
	}


}
