package player;

/** Position and duration of the current item, in milliseconds (duration <= 0 when unknown). */
public class MediaProgress {
	private final long position;
	private final long duration;

	public MediaProgress(long position, long duration) {
		this.position = position;
		this.duration = duration;
	}

	public long getPosition() {
		return position;
	}

	public long getDuration() {
		return duration;
	}
}
