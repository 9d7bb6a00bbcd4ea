/*
 * Adapts a TfsTile into a playable source and turns it into a media3 MediaItem. The constructor
 * runs the file-info check once per tile and copies the local audio and image files. For podcasts
 * and videos it also merges the current profile's saved position into the tile. toMediaItem
 * prefers the local audio file over a stream URL, picks a MIME type, and builds metadata. For
 * artwork it prefers the local image over the remote large photo.
 */
package app.tfs.media;

import query.QueryBuilder;

import mediakit.FileUris;
import mediakit.MediaSourceDefaults;
import mediakit.PlayableSource;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import app.tfs.db.DbMain;
import app.tfs.db.FileInfoChecker;
import app.tfs.model.TfsPhoto;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.model.TfsTilePosition;

import java.io.File;
import java.util.concurrent.TimeUnit;

import settings.AppSettings;

@Keep
public class TfsMediaSource implements PlayableSource {
	public final TfsTile content;
	public File audioFile;
	public File imageFile;
	public boolean fromReccomended;

	public TfsMediaSource(Context context, @NonNull TfsTile item, boolean fromRecommended) {
		content = item;
		this.fromReccomended = fromRecommended;
		// The check runs only for tiles not yet checked, so the file fields reflect the tile at
		// construction time and are not refreshed later.
		if (!item.fileInfoChecked) {
			new FileInfoChecker(context).check(item);
		}
		audioFile = item.audioFile;
		imageFile = item.imageFile;
		if ("podcast".equals(item.content_type) || 
		"video".equals(item.content_type)
		) {
			TfsProfile profile = AppSettings.currentProfile.get();
			// With no current profile no saved position is merged. The lookup matches on both
			// content id and profile id, so each profile keeps its own resume point.
			if (profile != null) {
				TfsTilePosition position = DbMain.DbTable.tile_positions.toProvider().queryFirst(
						TfsTilePosition.class, context, new QueryBuilder().where("content_id = ? AND profile_id = ?", item.id, profile.id)
				);
				item.mergeHistoryRecord(position);
			}
		}
	}

	@Override
	@NonNull
	public String getIdentifier() {
		return content.getIdentifier();
	}

	public File getFile(Context context) {
		// A file that was recorded but has since been deleted counts as absent, which makes
		// toMediaItem stream instead.
		return audioFile != null && audioFile.exists() ? audioFile : null;
	}

	public File getAlbumArtFile(Context context) {
		return imageFile != null && imageFile.exists() ? imageFile : null;
	}

	@Nullable
	public String getAlbumArtUrl(Context context) {
		TfsPhoto photo = content.getImage();
		if (photo == null) return null;
		return photo.getLarge();
	}

	public String getTitle(Context context) {
		return content.getTitle();
	}

	public String getArtist(Context context) {
		return content.getSubtitle();
	}

	public int getAlbumArtResource(Context context) {
		return MediaSourceDefaults.albumArtResource(this, context);
	}

	public String getStreamUrl(Context context) {
		String format = content.getAudioStreamingFormat();
		// No separator is added after the base URL, so it must end with a slash. For example, id
		// 42 with format "m3u8" ends in "content/42/play?format=m3u8".
		return AppSettings.baseUrl.get() + "content/" + content.getId() + "/play?format=" + format;
	}

	@Nullable
	public Long getDurationMs() {
		// length is in seconds, so 90 becomes 90000 ms. A null length stays null.
		return content.length == null ? null : TimeUnit.SECONDS.toMillis(content.length);
	}

	@Nullable
	@Override
	public Long getStartPositionMs() {
		// Only podcasts and videos resume from the merged history position. Other types return
		// null and start from the player's default.
		return (content != null && ("podcast".equals(content.content_type) || "video".equals(content.content_type))) ? TimeUnit.SECONDS.toMillis(content.getCurrentSeconds()) : null;
	}

	@Override
	public MediaItem toMediaItem(Context context) {
		boolean isLocal = isLocalFile(context);
		String track = isLocal ? null : getStreamUrl(context);
		// A local file is played through a content URI built from the file, and otherwise the
		// stream URL is parsed.
		Uri path = isLocal ? FileUris.toContentUri(context, getFile(context)) : (track == null ? null : Uri.parse(track));

		MediaItem.Builder builder = new MediaItem.Builder();
		String contentType = content.getContentType();
		if (isLocal) {
			// A local file is checked by its URI text or its recorded download format: m4a gives
			// "application/mp4", ogg gives "audio/ogg", and anything else falls back to
			// "application/mp4". A stream gets a MIME type only when its format is m3u8, which
			// gives HLS.
			if (path.toString().contains(".m4a") || "m4a".equals(content.download_format)) {
				builder.setMimeType("application/mp4");
			} else if (path.toString().contains(".ogg") || "ogg".equals(content.download_format)) {
				builder.setMimeType("audio/ogg");
			} else {
				builder.setMimeType("application/mp4");
			}
		} else if ("m3u8".equals(content.getAudioStreamingFormat())) {
			builder.setMimeType("application/x-mpegURL");
		}

		// "podcast" maps to a podcast episode, "video" overrides to video, and every other type is
		// treated as music.
		int mediaType = "podcast".equals(contentType) ? MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE : MediaMetadata.MEDIA_TYPE_MUSIC;
		mediaType = "video".equals(contentType) ? MediaMetadata.MEDIA_TYPE_VIDEO : mediaType;

		final MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder()
				.setArtist(getArtist(context))
				.setTitle(getTitle(context))
				.setMediaType(mediaType)
				.setIsBrowsable(false)
				.setIsPlayable(true);
		TfsTile collection = content.getCollection();
		if (collection != null && !TextUtils.isEmpty(collection.getTitle())) {
			metadataBuilder.setAlbumTitle(collection.getTitle());
		}
		// The local artwork is used when it exists. Otherwise the remote large image URL is used,
		// and if there is neither, no artwork is set.
		File artFile = getAlbumArtFile(context);
		if (artFile != null && artFile.exists()) {
			metadataBuilder.setArtworkUri(FileUris.toContentUri(context, artFile));
		} else {
			String artUrl = getAlbumArtUrl(context);
			if (artUrl != null) {
				metadataBuilder.setArtworkUri(Uri.parse(artUrl));
			}
		}

		return	builder.setMediaId(getIdentifier())
				.setMediaMetadata(metadataBuilder.build())
				.setUri(path).build();
	}

	public boolean isLocalFile(Context context) {
		return audioFile != null && audioFile.exists();
	}

	public boolean isIdentifier(MediaItem compare) {
		return MediaSourceDefaults.matchesItem(this, compare);
	}

	public boolean isIdentifier(PlayableSource compare) {
		return MediaSourceDefaults.matchesSource(this, compare);
	}

	@Override
	public boolean isIdentifier(String compare) {
		return MediaSourceDefaults.matchesIdentifier(this, compare);
	}
}
