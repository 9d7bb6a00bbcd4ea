/*
 * Static helpers that PlayableSource implementations can delegate to. Matching compares
 * identifiers exactly, and a null item or null other source never matches. Album art is the same
 * default drawable for every source.
 */
package mediakit;

import android.content.Context;

import androidx.media3.common.MediaItem;

import com.zenrirex.rblibv2.rbmedia.R;

/** Shared behaviour for PlayableSource implementations. */
public final class MediaSourceDefaults {
	private MediaSourceDefaults() {
	}

	public static int albumArtResource(PlayableSource source, Context context) {
		return R.drawable.rbmedia_default_art;
	}

	public static boolean matchesItem(PlayableSource source, MediaItem item) {
		return item != null && matchesIdentifier(source, item.mediaId);
	}

	public static boolean matchesSource(PlayableSource source, PlayableSource other) {
		return other != null && matchesIdentifier(source, other.getIdentifier());
	}

	/**
	 * A null identifier gives false, as equals does.
	 */
	public static boolean matchesIdentifier(PlayableSource source, String identifier) {
		return source.getIdentifier().equals(identifier);
	}
}
