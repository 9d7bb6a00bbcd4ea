package mediakit;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.ResolvingDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Map;

/**
 * A media session service that owns one ExoPlayer. Media requests carry getRequestHeaders(), read
 * for every request. The subclass wraps the player and names its activity and service class.
 */
public abstract class BaseMediaService extends MediaSessionService {
	private static final String TAG = "BaseMediaService";
	private static final long SEEK_INCREMENT_MS = 30_000;

	private boolean foregroundEnabled = true;
	private boolean notificationEnabled = true;
	private MediaSession.Callback sessionCallback = new MediaSession.Callback() {
	};
	private ExoPlayer player;
	private MediaSession session;
	private ListenableFuture<MediaController> controllerFuture;

	public void setForegroundEnabled(boolean enabled) {
		foregroundEnabled = enabled;
	}

	public void setNotificationEnabled(boolean enabled) {
		notificationEnabled = enabled;
	}

	public void setSessionCallback(MediaSession.Callback callback) {
		sessionCallback = callback;
	}

	protected abstract Class<? extends Activity> getSessionActivityClass();

	protected abstract Map<String, String> getRequestHeaders();

	protected abstract ForwardingPlayer wrapPlayer(ExoPlayer player);

	protected abstract Class<? extends BaseMediaService> getServiceClass();

	@Override
	public void onCreate() {
		super.onCreate();
		DataSource.Factory http = new ResolvingDataSource.Factory(
				new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true),
				dataSpec -> dataSpec.withAdditionalHeaders(getRequestHeaders()));
		player = new ExoPlayer.Builder(this)
				.setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, http)))
				.setSeekBackIncrementMs(SEEK_INCREMENT_MS)
				.setSeekForwardIncrementMs(SEEK_INCREMENT_MS)
				.build();
		Intent activity = new Intent(this, getSessionActivityClass());
		session = new MediaSession.Builder(this, wrapPlayer(player))
				.setId(getServiceClass().getName())
				.setSessionActivity(PendingIntent.getActivity(this, 0, activity,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
				.setCallback(sessionCallback)
				.build();
		addSession(session);
		controllerFuture = new MediaController.Builder(this, session.getToken()).buildAsync();
		Futures.addCallback(controllerFuture, new FutureCallback<MediaController>() {
			@Override
			public void onSuccess(MediaController controller) {
				controller.addListener(new Player.Listener() {
					@Override
					public void onPlaybackParametersChanged(@NonNull PlaybackParameters parameters) {
						MediaItem item = controller.getCurrentMediaItem();
						onPlaybackSpeedChanged(controller, item == null ? null : new PlaybackItem(item), parameters.speed);
					}
				});
			}

			@Override
			public void onFailure(@NonNull Throwable t) {
				Log.w(TAG, "session controller failed", t);
			}
		}, ContextCompat.getMainExecutor(this));
	}

	@Override
	public MediaSession onGetSession(@NonNull MediaSession.ControllerInfo controllerInfo) {
		return session;
	}

	@Override
	public void onUpdateNotification(@NonNull MediaSession session, boolean startInForegroundRequired) {
		if (notificationEnabled) {
			super.onUpdateNotification(session, foregroundEnabled && startInForegroundRequired);
		}
	}

	/** Told whenever the playback speed changes, with the item playing at that moment. */
	public void onPlaybackSpeedChanged(MediaController controller, PlaybackItem item, float speed) {
		Log.d(TAG, "speed " + speed + (item == null ? "" : " on " + item.getMediaItem().mediaId));
	}

	public void releasePlayer() {
		player.release();
	}

	@Override
	public void onDestroy() {
		MediaController.releaseFuture(controllerFuture);
		session.release();
		releasePlayer();
		super.onDestroy();
	}
}
