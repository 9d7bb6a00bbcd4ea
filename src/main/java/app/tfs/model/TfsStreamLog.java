/*
 * A database record of one streaming event: the content and its type, a seconds count, a current
 * value, the device, the profile and a streamed_at text time. pack and unpack use the same eight
 * column names, so a new column needs adding to both, and _id stays null until the database
 * assigns it.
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
public class TfsStreamLog extends DbRecord implements ItemContract.Item {

	@SerializedName("_id")
	public Integer _id;

	@SerializedName("content_id")
	public Long content_id;

	@SerializedName("seconds")
	public Long seconds;

	@SerializedName("current")
	public Long current;

	@SerializedName("device_id")
	public String device_id;

	@SerializedName("profile_id")
	public Long profile_id;

	@SerializedName("content_type")
	public String content_type;

	@SerializedName("streamed_at")
	public String streamed_at;

	@Override
	public Integer getDbId() {
		return _id;
	}

	@Override
	public void setDbId(Integer _id) {
		this._id = _id;
	}

	public Long getDbIdAsLong() {
		return DbIds.toLong(this);
	}

	@Override
	public void setIDAsLong(Long _id) {
		DbIds.fromLong(this, _id);
	}

	public TfsStreamLog() {
	}

	@Override
	protected void unpack(Unpacker reader) {
		super.unpack(reader);
		_id = reader.getInteger("_id");
		content_id = reader.getLong("content_id");
		seconds = reader.getLong("seconds");
		current = reader.getLong("current");
		device_id = reader.getString("device_id");
		profile_id = reader.getLong("profile_id");
		content_type = reader.getString("content_type");
		streamed_at = reader.getString("streamed_at");
	}

	@Override
	protected void pack(Packer writer) {
		super.pack(writer);
		writer.putInteger("_id", _id);
		writer.putLong("content_id",content_id);
		writer.putLong("seconds",seconds);
		writer.putLong("current",current);
		writer.putString("device_id",device_id);
		writer.putLong("profile_id",profile_id);
		writer.putString("content_type",content_type);
		writer.putString("streamed_at", streamed_at);
	}

	/**
	 * The parameter order differs from the field order: profile_id comes before device_id here.
	 * Because both are passed positionally, callers have to follow this order exactly.
	 */
	public TfsStreamLog(String content_type, Long content_id, Long seconds, Long current, Long profile_id, String device_id, String streamed_at) {
		super();
		this.content_type = content_type;
		this.content_id = content_id;
		this.seconds = seconds;
		this.current = current;
		this.device_id = device_id;
		this.profile_id = profile_id;
		this.streamed_at = streamed_at;
	}


}
