/*
 * Banner data mapped from JSON and exposed as a Tile. It has no title or subtitle, and its image
 * is picked from either the device-specific URLs or the single img URL.
 */
package app.tfs.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import tiles.Tile;
import tiles.TileDefaults;

@Keep
public class TfsBanner implements Tile {

	@SerializedName("id")
	public Long id;

	@SerializedName("img")
	public String img;

	@SerializedName("mobile")
	public String mobile;

	@SerializedName("tablet")
	public String tablet;

	@SerializedName("desktop")
	public String desktop;

	@SerializedName("type")
	public String type;

	@SerializedName("url")
	public String url;

	@SerializedName("content_type")
	public String content_type;

	@SerializedName("entity_type")
	public String entity_type;

	@SerializedName("entity_id")
	public String entity_id;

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
	public String getTitle() {
		return null;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public TfsPhoto getImage() {
		// The single img form is used only when img is set and mobile, tablet and desktop are all
		// null. Any device URL, or a missing img, selects the three-size form, so a photo object
		// is always returned, even when every URL is null.
		return (img == null || mobile != null || tablet != null || desktop != null) ? new TfsPhoto(mobile, tablet, desktop, null, null) : new TfsPhoto(img, null, null);
	}

}
