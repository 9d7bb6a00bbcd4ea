package mediakit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;

/** One entry of a play queue: it knows its identifier, where to start and how to become a MediaItem. */
public interface PlayableSource {
	@NonNull
	String getIdentifier();

	@Nullable
	Long getStartPositionMs();

	MediaItem toMediaItem(Context context);

	boolean isIdentifier(String identifier);
}
