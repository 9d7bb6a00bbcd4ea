package mediakit;

import androidx.media3.common.MediaItem;

/** The item a player is on when a change is reported. */
public class PlaybackItem {
	private final MediaItem mediaItem;

	public PlaybackItem(MediaItem mediaItem) {
		this.mediaItem = mediaItem;
	}

	public MediaItem getMediaItem() {
		return mediaItem;
	}
}
