package player;

import androidx.annotation.Nullable;

import java.util.List;

import mediakit.PlayableSource;

/** The queue in play order (shuffled when shuffle is on); an entry is null when its source is unknown. */
public class MediaQueue {
	private final List<PlayableSource> sources;
	private final int currentIndex;

	public MediaQueue(List<PlayableSource> sources, int currentIndex) {
		this.sources = sources;
		this.currentIndex = currentIndex;
	}

	@Nullable
	public PlayableSource getCurrentSource() {
		return get(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getCount() {
		return sources.size();
	}

	@Nullable
	public PlayableSource get(int index) {
		return index >= 0 && index < sources.size() ? sources.get(index) : null;
	}
}
