/*
 * Copies a Player's current and next item, play state, shuffle and repeat modes, playing flag and
 * error into final fields. Readers then see one consistent moment even after the player moves on.
 */
package player;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

/** A snapshot of a player: current and next item, modes, play state and error. */
public class MediaState {
	private final MediaItem currentItem;
	private final MediaItem nextItem;
	private final int playbackState;
	private final boolean shuffleEnabled;
	private final int repeatMode;
	private final boolean playing;
	private final MediaError error;

	private MediaState(Player player) {
		currentItem = player.getCurrentMediaItem();
		// Without a next item, as at the end of the queue with repeat off, this stays null instead
		// of asking for an unset index.
		nextItem = player.hasNextMediaItem() ? player.getMediaItemAt(player.getNextMediaItemIndex()) : null;
		playbackState = player.getPlaybackState();
		shuffleEnabled = player.getShuffleModeEnabled();
		repeatMode = player.getRepeatMode();
		playing = player.isPlaying();
		PlaybackException exception = player.getPlayerError();
		// The error is wrapped only when the player holds one; otherwise getError returns null.
		error = exception == null ? null : new MediaError(exception);
	}

	public static MediaState from(Player player) {
		return new MediaState(player);
	}

	public MediaItem getCurrentItem() {
		return currentItem;
	}

	public MediaItem getNextItem() {
		return nextItem;
	}

	public int getPlaybackState() {
		return playbackState;
	}

	public boolean isShuffleEnabled() {
		return shuffleEnabled;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isBuffering() {
		return playbackState == Player.STATE_BUFFERING;
	}

	public MediaError getError() {
		return error;
	}
}
