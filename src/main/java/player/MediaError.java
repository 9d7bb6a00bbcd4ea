package player;

import android.content.Context;

import androidx.media3.common.PlaybackException;

import com.zenrirex.rblibv2.rbmedia.R;

/** A playback failure, shown to the user by its error code. */
public class MediaError {
	private final PlaybackException exception;

	public MediaError(PlaybackException exception) {
		this.exception = exception;
	}

	public String getMessage(Context context) {
		return context.getString(R.string.rbmedia_playback_error, exception.getErrorCodeName());
	}
}
