/*
 * Runs playback as a foreground media service with notifications and a session callback, and
 * creates notifications before the media session when the service starts. wrapPlayer wraps the
 * ExoPlayer in an AppPlayer and publishes it on the application object so other code can reach the
 * active player. Speed changes on podcast episodes are saved to settings.
 */
package app.tfs.media;

import mediakit.BaseMediaService;
import mediakit.PlaybackItem;

import android.os.Build;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaController;

import api.ApiClient;
import app.tfs.MyApp;

import java.util.HashMap;
import java.util.Map;

import config.AppConfig;

import player.AppPlayer;
import player.PlayerListener;
import player.SessionCallback;

import settings.AppSettings;

public class AppMediaService extends BaseMediaService {

	private AppPlayer playerWrapper;

	public AppMediaService() {
		super();
		setForegroundEnabled(true);
		setNotificationEnabled(true);
		setSessionCallback(new SessionCallback());
	}

	private void initMediaSession() {
		MediaSessionHelper.INSTANCE.init(this);
	}

	private void initNotifications() {
		new NotificationSetup(this).init();
	}

	@Override
	protected Class getSessionActivityClass() {
		return AppConfig.getMainActivityClass();
	}

	@Override
	protected Map getRequestHeaders() {
		// Makes sure the settings store is loaded before the headers read it; API requests carry the same headers.
		MyApp.get(this).ensureLoaded();
		return ApiClient.requestHeaders();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initNotifications();
		initMediaSession();
	}

	@Override
	public void onPlaybackSpeedChanged(MediaController controller, PlaybackItem item, float speed) {
		super.onPlaybackSpeedChanged(controller, item, speed);
		if (item != null && item.getMediaItem() != null) {
			// A missing media type maps to -1, which matches no case, so the speed is not saved.
			// Only podcast episodes save it, and TfsMediaSource sets that type from the content
			// type "podcast".
			switch (item.getMediaItem().mediaMetadata.mediaType == null ? -1 : item.getMediaItem().mediaMetadata.mediaType) {
				case MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE:
					// The settings store is loaded before it is written, as in getRequestHeaders.
					MyApp.get(this).ensureLoaded();
					AppSettings.podcastSpeed.set(speed);
					break;
				case MediaMetadata.MEDIA_TYPE_VIDEO:
				default:
					break;
			}
		}
	}

	@Override
	protected ForwardingPlayer wrapPlayer(ExoPlayer player) {
		playerWrapper = new AppPlayer(this, player);
		// Later wrapPlayer calls replace the application's reference with the newest wrapper.
		MyApp.get(this).activePlayer = this.playerWrapper;
		// The extra listener is added only on API level 34 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			this.playerWrapper.addListener(new PlayerListener(playerWrapper));
		}
		return playerWrapper;
	}

	@Override
	protected Class getServiceClass() {
		return AppMediaService.class;
	}

	public void releasePlayer() {
		// If wrapPlayer has not run yet, playerWrapper is null and nothing happens.
		if (this.playerWrapper != null) this.playerWrapper.release();
	}
}
