/*
 * Profile data mapped from JSON and exposed as a Tile of type "profile" whose title is the name.
 * It also carries PIN settings, an offline-days limit and per-media permissions.
 */
package app.tfs.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import tiles.Tile;
import tiles.TileDefaults;

import config.AppConfig;

import images.ProfileImages;

@Keep
public class TfsProfile implements Tile {
	@SerializedName("id")
	public Long id;

	@SerializedName("name")
	public String name;

	@SerializedName("img")
	public String img;

	@SerializedName("user_id")
	public Long user_id;

	@SerializedName("email")
	@Nullable
	public String email;

	@SerializedName("pin")
	@Nullable
	public String pin;

	@SerializedName("pin_required")
	public Boolean pin_required;

	@SerializedName("max_offline_days")
	@Nullable
	public Integer max_offline_days;

	@SerializedName("allowed")
	@Nullable
	public ProfileAllowedMap allowed;

	/**
	 * Being transient, this cache is skipped by Gson and is rebuilt after deserialization.
	 */
	private transient TfsPhoto tfsPhoto;

	@Override
	@Nullable
	public String getDownloadStatus() {
		return TileDefaults.getDownloadStatus(this);
	}

	@Override
	@NonNull
	public String getIdentifier() {
		return TileDefaults.getIdentifier(this);
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public String getType() {
		return "profile";
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public Long getId() {
		return id;
	}

	/**
	 * Built on first call and then reused, so a later change to img is not picked up. When img is
	 * null, it returns null and caches nothing. The img URL is passed as the third size, together
	 * with a placeholder for this profile.
	 */
	@Override
	public TfsPhoto getImage() {
		if (tfsPhoto == null && img != null) {
			tfsPhoto = new TfsPhoto(null, null, img, null, ProfileImages.INSTANCE.placeholder(AppConfig.appContext, this));
		}
		return tfsPhoto;
	}

	/**
	 * Each flag is null when the JSON leaves it out, so callers must tell null apart from false.
	 */
	@Keep
	public static class ProfileAllowedMap {
		@SerializedName("video")
		public Boolean video;
		@SerializedName("podcast")
		public Boolean podcast;
		@SerializedName("music")
		public Boolean music;
	}
}
