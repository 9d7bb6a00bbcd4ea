/*
 * Plays video from the media service in a full-screen player view that can shrink into
 * picture-in-picture. The player is attached on resume and detached before destroy. Media state
 * updates keep the screen awake only while an item plays. Leaving the app enters
 * picture-in-picture, and leaving that mode finishes the activity when it was launched for
 * picture-in-picture. Outside picture-in-picture, the fullscreen button closes the player.
 */
package app.tfs.activity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.View
import databinding.VideoPlayerBinding
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import player.MediaState
import rx.SimpleObserver

class ActivityVideoPlayer2 : BaseActivity() {

    private lateinit var binding: VideoPlayerBinding

    /**
     * Set from the EXTRA_FOR_PIP extra at creation and updated on every mode change.
     */
    private var inPictureInPicture = false

    private fun enterPictureInPicture(activity: Activity) {
        // The window always uses a fixed 16:9 ratio, whatever the video's own size.
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
            .build()

        activity.enterPictureInPictureMode(params)
    }

    /**
     * Like onFullscreenToggled, it ignores the flag and closes the player.
     */
    private fun onPipFullscreenToggled(fullscreen: Boolean) {
        finish()
    }

    private fun onFullscreenToggled(fullscreen: Boolean) {
        finish()
    }

    private fun setFullscreen() {
        // Make fullscreen
        binding.playerView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

    }

    override val screenName: String
        get() = "ActivityVideoPlayer2"

    /**
     * Used only for the media state stream; onResume calls mediaServiceConnection() directly.
     */
    private val mediaService by lazy {
        mediaServiceConnection()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.playerView.setFullscreenButtonClickListener { isFullScreen ->
            this@ActivityVideoPlayer2.onFullscreenToggled(isFullScreen)
        }

        // Picture-in-picture needs Android O or later, so the extra is read only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent?.extras?.let {
                if (it.getBoolean("EXTRA_FOR_PIP", false)) {
                    inPictureInPicture = true
                }
            }
        }

        mediaService.observeMediaState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : SimpleObserver<MediaState>() {
                    override fun onNext(mediaState: MediaState) {
                        // The screen stays awake only while playing with a current item; paused or
                        // empty states let it sleep.
                        setKeepScreenAwake(mediaState.isPlaying() && (mediaState.getCurrentItem() != null))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                }
            )
    }


    override fun onDestroy() {
        // The player is detached before super.onDestroy, matching its attachment in onResume.
        binding.playerView.setUseController(false)
        binding.playerView.player = null
        super.onDestroy()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {

        // Updated before super so the base class and the checks below see the new mode.
        inPictureInPicture = isInPictureInPictureMode

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        // Leaving picture-in-picture when the activity was launched for it closes the activity,
        // and the return skips the listener setup.
        if (!inPictureInPicture) {
            intent?.extras?.let {
                if (it.getBoolean("EXTRA_FOR_PIP", false)) {
                    finish()
                    return
                }
            }
        }

        if (inPictureInPicture) {
            // While in picture-in-picture, the fullscreen button does nothing. After leaving the
            // mode, it gets the picture-in-picture handler, which also finishes.
            binding.playerView.setFullscreenButtonClickListener(null)
        } else {
            binding.playerView.setFullscreenButtonClickListener { isFullScreen ->
                this@ActivityVideoPlayer2.onPipFullscreenToggled(isFullScreen)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The player is attached on every resume (once connected) and paired with the detach in onDestroy.
        mediaServiceConnection().withPlayer { binding.playerView.setPlayer(it) }
        binding.playerView.setUseController(true)
    }

    override fun onStart() {
        super.onStart()
        setFullscreen()
    }

    /**
     * Called when the user leaves the app, for example by pressing Home. On Android O or later,
     * playback then continues in a picture-in-picture window.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) enterPictureInPicture(this)
    }
}
