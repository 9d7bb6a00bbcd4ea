/*
 * Runs the player bottom sheet: a collapsed mini player that expands into full now-playing
 * controls, with normal, video, queue and lyrics layouts chosen by a view-mode string held in the
 * ViewModel. onViewCreated wires the buttons and seek slider, then subscribes to connection
 * errors, media state and 200 ms progress ticks, handing each disposable to addDisposable. Every
 * state update calls setMediaState, which fetches the queue asynchronously; onQueue then rebuilds
 * the queue list and, through updateLyrics, the lyrics list. The sheet behavior comes from the
 * host BaseActivity's sheet view, and its callback fades the mini and expanded headers, slides the
 * navigation view away, moves the video player between the thumbnail and the full PlayerView, and
 * publishes the peek height through a companion BehaviorSubject. Commands go out either as
 * MediaActions action strings or as calls on the activity's PlaybackController.
 */
package app.tfs.fragment

import adapter.ItemAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.util.Consumer
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import app.tfs.R
import app.tfs.activity.ActivityVideoPlayer2
import app.tfs.activity.BaseActivity
import app.tfs.dialog.DescriptionBottomSheet
import app.tfs.media.TfsMediaManager
import app.tfs.media.TfsMediaSource
import app.tfs.model.TfsTile
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.slider.Slider
import common.Flags
import common.StringTemplate
import databinding.FragmentNowPlayingBinding
import images.ImageTarget
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import mediakit.PlayableSource
import items.AutoplayItem
import items.DescriptionItem
import items.ListItem
import items.LyricItem
import items.TileItem
import items.UpNextItem
import network.ConnectionMonitor
import player.MediaActions
import player.MediaProgress
import player.MediaQueue
import player.MediaState
import player.PlaybackController
import player.TimeFormatter
import rx.SimpleObserver
import settings.AppSettings
import ui.MediaInfoDialog
import ui.ScreenUtils
import widget.MenuBuilder
import util.DimensionUtils
import util.ErrorReporter
import widget.ProgressUtils
import java.util.concurrent.TimeUnit

/**
 * Acts as the ListItem.Listener for every TileItem built in onQueue, so taps and menu taps in the
 * queue list come back to onItemClick and onItemMenuClick.
 */
class FragmentNowPlaying : BaseFragment(), ListItem.Listener {

    companion object {
        /**
         * Held in the companion object, so one subject is shared by every instance of this
         * fragment; it starts at 0 and replays the latest value to new subscribers, and
         * updatePeekHeight is the only code here that pushes into it.
         */
        private var peekHeightSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

        /**
         * Returns the subject itself rather than a read-only Observable, so subscribers receive
         * the latest peek height immediately on subscribing.
         */
        fun peekHeight(): BehaviorSubject<Int> = peekHeightSubject
    }

    /**
     * mediaId of the item seen by the last state update; the observer compares against it to
     * detect a media change, and sets it back to null when the state has no current item.
     */
    private var currentMediaId: String? = null
    /**
     * Records which layout the mini-player art area currently has, so the width and visibility
     * swap in the state observer runs only when the media type flips between video and non-video.
     */
    private var miniPlayerVideoMode: Boolean = false

    /**
     * Outlives view and fragment recreation, so the stored artwork, loaded lyrics id and view mode
     * carry over; viewMode holds one of "VIEW_MODE_NORMAL", "VIEW_MODE_VIDEO", "VIEW_MODE_QUEUE"
     * or "VIEW_MODE_LYRICS".
     */
    class NowPlayingViewModel : ViewModel() {
        /**
         * Artwork last handed to Glide; setAlbumArt compares against it to skip reloading the same
         * image, and onResume reloads it with force set.
         */
        var artworkUri: Uri? = null
        /**
         * Identifier of the content whose lyrics are in lyricsAdapter; updateLyrics returns early
         * when the new content has this id and the adapter still exists.
         */
        var lyricsContentId: String? = null
        /**
         * True only when the content had timed lyric lines; updateLyricsPosition highlights and
         * scrolls only in that case.
         */
        var hasSyncedLyrics: Boolean = false
        /**
         * The observer registered in setupRecyclerViews applies a ConstraintSet whenever this
         * value changes.
         */
        val viewMode = MutableLiveData<String>("VIEW_MODE_NORMAL")
        /**
         * Observed in onViewCreated to dim the lyrics button and leave lyrics mode when lyrics go
         * away, and posted by updateLyrics after each rebuild.
         */
        val lyricsAvailable = Flags(false)
    }

    /**
     * Payload for one row of the speed menu; isSelected is fixed at construction by exact float
     * equality, so a stored speed of 1.5f checks only the 1.50x row, and a stored value matching
     * none of the eight rows checks none.
     */
    class SpeedOption(val speed: Float, currentSpeed: Float) {
        val isSelected: Boolean = currentSpeed == speed
    }

    /**
     * Scoped to this fragment by viewModels(), so the same instance comes back after the fragment
     * is recreated.
     */
    private val viewModel: NowPlayingViewModel by viewModels()
    /**
     * Non-null only between onCreateView and onDestroyView; the posted runnables, the sheet
     * callback and most helpers read it and return when it is null.
     */
    private var binding: FragmentNowPlayingBinding? = null

    /**
     * Mode last applied by the view-mode observer; it stays null until the first emission, which
     * is only recorded and triggers no layout change.
     */
    private var currentViewMode: String? = null
    /**
     * Both sheet fields are assigned together at the end of setupBottomSheet and remain null when
     * the host is not a BaseActivity or provides no sheet, which is why callers null-check them.
     */
    private var bottomSheetView: LinearLayout? = null
    private var bottomSheet: BottomSheetBehavior<LinearLayout?>? = null
    /**
     * Rebuilt by updateLyrics for each new content; while it is null, updateLyrics rebuilds even
     * for content it has already loaded.
     */
    private var lyricsAdapter: ItemAdapter? = null
    /**
     * Created on the first onQueue call and refreshed with setItems afterwards; setupRecyclerViews
     * reattaches an existing instance to a freshly inflated RecyclerView.
     */
    private var queueAdapter: ItemAdapter? = null
    /**
     * Created once in onQueue and reused on every rebuild, so the switch row is the same object
     * each time.
     */
    private var autoplayItem: AutoplayItem? = null
    /**
     * Created once in onQueue and afterwards refreshed with update(state, firstTile) rather than
     * replaced.
     */
    private var upNextItem: UpNextItem? = null

    /**
     * True while the current item is a podcast episode; the skip buttons then send 30-second
     * rewind and fast-forward actions, and the speed and description buttons are shown.
     */
    private var showingSeekControls: Boolean = false
    /**
     * True while the current item is a video; it makes setAlbumArt a no-op, picks the fallback
     * view mode, and makes the sheet callback and onResume move the player between views.
     */
    private var videoMode: Boolean = false
    /**
     * Holds only timed lines; plain lyrics never go in here, so the list stays empty for unsynced
     * content.
     */
    private var lyricLines: ArrayList<LyricItem>? = null
    /**
     * Last position in seconds passed to updateLyricsPosition; reset to null when the media
     * changes and used to jump to the right line when the lyrics view opens.
     */
    private var currentPosition: Float? = null
    /**
     * True between touch start and touch stop on the slider, so progress ticks stop moving the
     * thumb while the user drags.
     */
    private var seekTracking: Boolean = false
    /**
     * Milliseconds the user last dragged to; applied once when the touch ends and then cleared.
     */
    private var pendingSeekPosition: Long? = null

    // Event listener for ListItems
    override fun onItemClick(item: ListItem, position: Int) {
        // Only TileItems carry a tile; clicks on any other kind of item do nothing.
        val tile = (item as? TileItem)?.tile
        if (tile != null) {
            // Only tiles of type "content" start playback here.
            if ("content" == tile.type) {
                // A tile taken from the autoplay list that is not yet queued goes through
                // TfsMediaManager.playAutoplayTile; any other tile is assumed queued and is played
                // by its identifier.
                if (tile.fromAutoplay && !tile.inActualQueue) {
                    val controller = getPlaybackController()
                    if (controller != null) {
                        TfsMediaManager.playAutoplayTile(controller, tile)
                    }
                } else {
                    getPlaybackController()?.playItem(tile.identifier)
                }
            }
        }
    }

    // Event listener for ListItems
    override fun onItemMenuClick(item: ListItem, position: Int) {
        // Opens the info dialog for any item type, marked as opened from now playing.
        MediaInfoDialog(requireActivity())
            .setFromNowPlaying(true)
            .show(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        val b = FragmentNowPlayingBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onDestroyView() {
        // Cleared before super so the posted runnables and sheet callback, which read this field,
        // find null once the view is gone.
        binding = null
        super.onDestroyView()
    }

    override fun getScreenName(): String {
        return "FragmentNowPlaying"
    }

    override fun onPause() {
        super.onPause()
        // Detaches the player from both video views while paused; onResume reattaches it to the
        // one that matches the sheet state.
        binding?.let { b: FragmentNowPlayingBinding ->
            b.videoPlayerView.useController = false
            b.videoPlayerView.player = null
            b.videoThumbnail.useController = false
            b.videoThumbnail.player = null
        }
    }

    override fun onResume() {
        super.onResume()

        // After 200 ms the stored artwork is reloaded with force set, bypassing the same-URI
        // check; any exception from the reload is dropped, and in video mode setAlbumArt returns
        // without loading.
        binding?.let { b: FragmentNowPlayingBinding ->
            b.layContent.postDelayed({
                try {
                    setAlbumArt(viewModel.artworkUri, true)
                } catch (e: Exception) {
                }
            }, 200L)
        }

        // Re-attach the video player that was detached in onPause
        if (videoMode) {
            // postValue defers the switch to the main thread, so the view-mode observer applies
            // the video layout after this method returns.
            if ("VIEW_MODE_VIDEO" != viewModel.viewMode.value) {
                viewModel.viewMode.postValue("VIEW_MODE_VIDEO")
            }
            val player: Player? = getPlayerConnection().player
            if (player != null) {
                val b = binding
                if (b != null) {
                    b.videoThumbnail.useController = false
                    b.videoPlayerView.useController = true
                    // The fullscreen button always opens the separate video player activity,
                    // whatever state the flag passed to the listener reports.
                    b.videoPlayerView.setFullscreenButtonClickListener { isFullScreen ->
                        openVideoPlayer()
                    }
                    // Use the player view that is visible for the bottom sheet state
                    val collapsed = bottomSheet?.state == BottomSheetBehavior.STATE_COLLAPSED
                    // Only one view holds the player at a time: the mini-player thumbnail while
                    // the sheet is collapsed, the full PlayerView in every other state.
                    if (collapsed) {
                        b.videoThumbnail.player = player
                        b.videoPlayerView.player = null
                    } else {
                        b.videoThumbnail.player = null
                        b.videoPlayerView.player = player
                    }
                }
            }
            // Reset the fullscreen button icon
            updateFullscreenButton()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a binding nothing is wired and no subscription is made.
        val b: FragmentNowPlayingBinding = binding ?: return

        // Selected text views scroll as marquee
        b.tvSongName.setSelected(true)
        b.tvArtistName.setSelected(true)
        b.tvMiniPlayerSongName.setSelected(true)
        b.tvMiniPlayerArtistName.setSelected(true)

        // Setup Listeners
        b.btnExpand.setOnClickListener { v: View? -> toggleSheetState() }
        // Both the expand and collapse buttons call toggleSheetState, which chooses the direction
        // from the current sheet state.
        b.btnCollapse.setOnClickListener { v: View? -> toggleSheetState() }
        // Stop-and-clear empties the playback; the state observer then sees no current item and
        // hides the sheet.
        b.btnClose.setOnClickListener { v: View? -> MediaActions.send("ACTION_STOP_AND_CLEAR") }

        b.btnMiniPlayPause.setOnClickListener { v: View? -> sendPlayPause(v) }
        b.btnPlayPause.setOnClickListener { v: View? -> sendPlayPause(v) }

        // The skip handlers receive the binding so they can check whether the next or previous
        // button is actually shown before skipping.
        b.btnNext.setOnClickListener { v: View? -> onSkipForwardClicked(b, v) }
        b.btnPrevious.setOnClickListener { v: View? -> onSkipBackClicked(b, v) }

        b.btnShuffle.setOnClickListener { v: View? -> sendToggleShuffle(v) }
        b.btnRepeat.setOnClickListener { v: View? -> sendToggleRepeat(v) }

        b.btnSpeed.setOnClickListener { v: View? -> onSpeedClicked(b, v) }
        b.btnDescription.setOnClickListener { v: View? -> onDescriptionClicked(v) }
        b.btnMore.setOnClickListener { v: View? -> onInfoClicked(v) }
        b.btnQueue.setOnClickListener { v: View? -> onQueueViewClicked(v) }
        b.btnCloseQueue.setOnClickListener { v: View? -> onNormalViewClicked(v) }

        // Unavailable lyrics dim the button to 0.3 alpha and, if the lyrics layout is showing,
        // drop back to the video or normal layout so an empty list is never left on screen.
        viewModel.lyricsAvailable.observe(viewLifecycleOwner) { isLyricsAvailable: Boolean ->
            b.btnLyrics.setAlpha(if (isLyricsAvailable) 0.7f else 0.3f)
            if (!isLyricsAvailable && "VIEW_MODE_LYRICS" == viewModel.viewMode.value) {
                viewModel.viewMode.value = if (videoMode) "VIEW_MODE_VIDEO" else "VIEW_MODE_NORMAL"
            }
        }

        b.btnLyrics.setOnClickListener { v: View? -> onLyricsClicked(v) }

        // The slider works in milliseconds, so the bubble label formats the value as a time.
        b.seekbar.setLabelFormatter { value: Float -> formatPosition(value) }
        // A step of 1.0 keeps slider values at whole milliseconds.
        b.seekbar.setStepSize(1.0f)
        b.seekbar.setTickVisible(false)

        // Clear any previous listeners
        b.seekbar.clearOnSliderTouchListeners()
        // Removing earlier listeners means only the two added below react to this slider, and the
        // pending seek starts empty.
        b.seekbar.clearOnChangeListeners()
        pendingSeekPosition = null

        // Seeking is split in two: the change listener records the dragged value, and this touch
        // listener applies it when the finger lifts.
        b.seekbar.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                seekTracking = true
            }

            override fun onStopTrackingTouch(slider: Slider) {
                // If the value never changed from the user during the touch, pendingSeekPosition
                // is null and no seek is sent.
                seekTracking = false
                // Apply the pending seek
                pendingSeekPosition?.let { pos ->
                    getPlaybackController()?.seekTo(pos)
                }
                pendingSeekPosition = null
            }
        })

        // Every change is forwarded to onSeekChanged, which keeps only user-driven values.
        b.seekbar.addOnChangeListener { slider: Slider, value: Float, fromUser: Boolean ->
            onSeekChanged(slider, value, fromUser)
        }

        // The sheet is set up first so that bottomSheet is already assigned when the view-mode
        // observer registered in setupRecyclerViews calls setDraggable on it.
        setupBottomSheet()
        setupRecyclerViews()

        // Subscribed on the IO scheduler and delivered on the main thread; each emission shows the
        // offline warning, the active-device warning or neither, with offline taking precedence.
        ConnectionMonitor.errors()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<ConnectionMonitor.ErrorState>() {
                // Per-subscription flags that make the peek height change only when entering or
                // leaving a warning state, not on each repeated emission of the same state.
                private var activeDeviceShown: Boolean = false
                private var offlineShown: Boolean = false

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(errorState: ConnectionMonitor.ErrorState) {
                    if (errorState.isOfflineLimitExceeded()) {
                        // Exceeded time offline, show a message
                        b.tvOfflineWarning.setVisibility(View.VISIBLE)
                        b.tvActiveDevice.setVisibility(View.GONE)
                        // The offline message fills "X" with the maximum number of offline days,
                        // using 0 when the setting is unset.
                        val text: String = StringTemplate(
                            b.tvActiveDevice.context,
                            R.string.you_have_been_offline_message
                        )
                            .putNumber("X", AppSettings.maxOfflineDays.get() ?: 0)
                            .format()
                        b.tvOfflineWarning.setText(text)
                        if (!offlineShown) {
                            offlineShown = true
                            activeDeviceShown = false
                            // Peek height grows by the warning strip so the warning stays visible
                            // above the mini player while collapsed, for example mini-player
                            // height plus the warning dimension; updatePeekHeight then republishes
                            // it.
                            var height: Int = ScreenUtils.getMiniPlayerHeight(resources)
                            height += resources.getDimensionPixelSize(R.dimen.offlineExceededWrningHeight)
                            bottomSheet?.setPeekHeight(height, true)
                            updatePeekHeight()
                        }
                    } else if (errorState.getActiveDeviceName() != null) {
                        // Show a warning saying user
                        // is listening through device "x"
                        b.tvActiveDevice.setVisibility(View.VISIBLE)
                        b.tvOfflineWarning.setVisibility(View.GONE)
                        val text: String = StringTemplate(b.tvActiveDevice.context, R.string.listening_on_x)
                            .put("X", errorState.getActiveDeviceName())
                            .format()
                        b.tvActiveDevice.text = text
                        if (!activeDeviceShown) {
                            activeDeviceShown = true
                            offlineShown = false
                            // Same growth as the offline case but with the active-device strip
                            // height; switching directly between the two warnings also flips the
                            // other flag so each transition resizes once.
                            var height: Int = ScreenUtils.getMiniPlayerHeight(resources)
                            height += resources.getDimensionPixelSize(R.dimen.activeDeviceWarningHeight)
                            bottomSheet?.setPeekHeight(height, true)
                            updatePeekHeight()
                        }
                    } else {
                        // Hide warning messages
                        b.tvActiveDevice.setVisibility(View.GONE)
                        b.tvOfflineWarning.setVisibility(View.GONE)
                        // The peek height is reset to the bare mini-player height only if one of
                        // the warnings had enlarged it.
                        if (activeDeviceShown || offlineShown) {
                            activeDeviceShown = false
                            offlineShown = false

                            bottomSheet?.setPeekHeight(ScreenUtils.getMiniPlayerHeight(resources), true)
                            updatePeekHeight()
                        }
                    }
                }
            })

        // Process State Updates
        val controller: PlaybackController? = getPlaybackController()
        // The state stream is observed on the main thread; if the controller or any step of the
        // chain is null, no state subscription is made.
        if (controller != null) {
            val state = controller.stateObservable()
            if (state != null) {
                val observed = state.observeOn(AndroidSchedulers.mainThread())
                if (observed != null) {
                    observed.subscribe(object : SimpleObserver<MediaState>() {
                        override fun onNext(rbMediaState: MediaState) {
                            // Every state emission rebuilds the queue list through an asynchronous
                            // queue fetch before the UI fields below are updated.
                            setMediaState(rbMediaState)

                            val mediaItem: MediaItem? = rbMediaState.getCurrentItem()

                            if (mediaItem != null) {
                                // Compared before currentMediaId is overwritten, so sameMedia
                                // reflects the previous update.
                                val sameMedia = DimensionUtils.equalsSafe(mediaItem.mediaId, currentMediaId)
                                currentMediaId = mediaItem.mediaId

                                // Reset lyrics position when the media changes
                                if (!sameMedia) {
                                    currentPosition = null
                                }

                                // A podcast episode turns the skip buttons into 30-second seek
                                // controls, and a video turns on video mode. Any other type clears both.
                                showingSeekControls = mediaItem.mediaMetadata.mediaType == MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE
                                videoMode = mediaItem.mediaMetadata.mediaType == MediaMetadata.MEDIA_TYPE_VIDEO

                                if (videoMode) {
                                    if ("VIEW_MODE_VIDEO" != viewModel.viewMode.value) {
                                        viewModel.viewMode.postValue("VIEW_MODE_VIDEO")
                                    }

                                    // While collapsed the player goes into the mini-player
                                    // thumbnail and the full view is cleared; in any other state
                                    // the thumbnail is cleared instead.
                                    var view: PlayerView = b.videoPlayerView
                                    if (bottomSheet != null && bottomSheet?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                                        view = b.videoThumbnail
                                        b.videoPlayerView.player = null
                                    } else {
                                        b.videoThumbnail.player = null
                                    }

                                    // The player is attached only if the chosen view lacks one and
                                    // the fragment is resumed, because onPause detaches it and
                                    // onResume reattaches it.
                                    if (view.player == null && isResumed()) {
                                        val player: Player? = getPlayerConnection().player
                                        if (player != null) {
                                            view.useController = true
                                            view.player = player
                                            view.setFullscreenButtonClickListener { isFullScreen ->
                                                openVideoPlayer()
                                            }
                                        }
                                    }
                                } else {
                                    // Leaves the video layout only when it is the current mode, so
                                    // a queue or lyrics layout stays open across media changes.
                                    if ("VIEW_MODE_VIDEO" == viewModel.viewMode.value) {
                                        viewModel.viewMode.postValue("VIEW_MODE_NORMAL")
                                    }
                                }

                                // Keyed on miniPlayerVideoMode so the mini-player art width and
                                // the image/thumbnail swap run only on the transition, not on each
                                // state update.
                                if (videoMode && !miniPlayerVideoMode) {
                                    // Video mode activated, hide album art and show video stream view
                                    val params: ViewGroup.LayoutParams = b.layMiniPlayerArt.layoutParams
                                    params.width =
                                        b.root.context.resources
                                            .getDimensionPixelSize(R.dimen.miniplayer_image_width_video)
                                    b.layMiniPlayerArt.setLayoutParams(params)
                                    b.ivMiniPlayerAlbumArt.setVisibility(View.GONE)
                                    b.videoThumbnail.setVisibility(View.VISIBLE)
                                    miniPlayerVideoMode = true
                                } else if (!videoMode && miniPlayerVideoMode) {
                                    // Video mode deactivated, hide video stream view and show album arts
                                    val params: ViewGroup.LayoutParams = b.layMiniPlayerArt.layoutParams
                                    params.width =
                                        b.root.context.resources
                                            .getDimensionPixelSize(R.dimen.miniplayer_image_width_audio)
                                    b.layMiniPlayerArt.setLayoutParams(params)
                                    b.ivMiniPlayerAlbumArt.setVisibility(View.VISIBLE)
                                    b.videoThumbnail.setVisibility(View.GONE)
                                    miniPlayerVideoMode = false
                                }

                                // Show the mini player again once there is something to play
                                if (bottomSheet != null && bottomSheet?.state == BottomSheetBehavior.STATE_HIDDEN && rbMediaState.getPlaybackState() != Player.STATE_IDLE) {
                                    bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
                                }

                                // setTextIfChanged skips assignments when the text already
                                // matches, since these six fields are rewritten on every state
                                // update.
                                setTextIfChanged(b.tvMiniPlayerSongName, mediaItem.mediaMetadata.title)
                                setTextIfChanged(b.tvSongName, mediaItem.mediaMetadata.title)
                                setTextIfChanged(b.tvVideoName, mediaItem.mediaMetadata.title)
                                setTextIfChanged(b.tvArtistName, mediaItem.mediaMetadata.artist)
                                setTextIfChanged(b.tvVideoArtist, mediaItem.mediaMetadata.artist)
                                setTextIfChanged(b.tvMiniPlayerArtistName, mediaItem.mediaMetadata.artist)

                                // Without a next queue item, the first autoplay tile is up next
                                val nextItem: MediaItem? = rbMediaState.getNextItem()
                                val tile: TfsTile?
                                if (nextItem == null) {
                                    // Reads the current value of the autoplay LiveData and takes
                                    // its first tile when the list is not empty.
                                    val list: List<TfsTile> = TfsMediaManager.getAutoplayTiles().value!!
                                    tile = if (!list.isEmpty()) list[0] else null
                                } else {
                                    tile = null
                                }
                                // The up-next title prefers the queue's next item, then the first
                                // autoplay tile, and otherwise is an empty string, which hides the
                                // whole up-next row below.
                                val title: CharSequence? = if (nextItem != null) {
                                    nextItem.mediaMetadata.title
                                } else if (tile != null) {
                                    tile.title
                                } else {
                                    ""
                                }
                                setTextIfChanged(b.tvUpNextSongName, title)
                                if (TextUtils.isEmpty(title)) {
                                    b.layUpNext.setVisibility(View.GONE)
                                } else {
                                    b.layUpNext.setVisibility(View.VISIBLE)
                                }

                                // Repeat shows as activated for every mode except off; the icon
                                // below distinguishes repeat-one.
                                b.btnShuffle.setActivated(rbMediaState.isShuffleEnabled())
                                b.btnRepeat.setActivated(rbMediaState.getRepeatMode() != Player.REPEAT_MODE_OFF)
                                // Repeat one gets the repeat-one icon. Any other mode but off
                                // shows the plain repeat icon, activated.
                                if (rbMediaState.getRepeatMode() == Player.REPEAT_MODE_ONE) {
                                    b.btnRepeat.setImageResource(R.drawable.repeat_one_time)
                                } else {
                                    b.btnRepeat.setImageResource(R.drawable.repeat)
                                }
                                // The mini and full play buttons both show pause while playing and
                                // play otherwise.
                                b.btnMiniPlayPause.setImageResource(
                                    if (rbMediaState.isPlaying()) R.drawable.round_pause_24 else R.drawable.round_play_arrow_24
                                )
                                b.btnPlayPause.setIconResource(
                                    if (rbMediaState.isPlaying()) R.drawable.round_pause_24 else R.drawable.round_play_arrow_24
                                )

                                // Not forced, so the same URI is not reloaded; in video mode the
                                // call returns without loading.
                                setAlbumArt(mediaItem.mediaMetadata.artworkUri, false)

                                // Buffering shows an indeterminate mini-player bar and the
                                // shimmer; the error branch below turns the bar back to
                                // determinate.
                                if (rbMediaState.isBuffering()) {
                                    b.progressMiniPlayer.setIndeterminate(true)
                                    b.shimmer.showShimmer(true)
                                } else {
                                    b.progressMiniPlayer.setIndeterminate(false)
                                    b.shimmer.hideShimmer()
                                }

                                // An error overrides the titles set above: the message replaces
                                // both song names, both artist fields are cleared, and the
                                // progress bar is reset to 0.
                                if (rbMediaState.getError() != null) {
                                    val message: String = rbMediaState.getError().getMessage(b.tvSongName.context)
                                    b.tvMiniPlayerSongName.setText(message)
                                    b.tvSongName.setText(message)
                                    b.tvMiniPlayerArtistName.setText(null)
                                    b.tvArtistName.setText(null)
                                    b.progressMiniPlayer.setIndeterminate(false)
                                    b.progressMiniPlayer.setProgressCompat(0, false)
                                }

                                // Podcast episodes swap shuffle and repeat for speed and
                                // description, and always show an enabled next button since it
                                // seeks rather than skips.
                                if (showingSeekControls) {
                                    b.btnShuffle.setVisibility(View.GONE)
                                    b.btnRepeat.setVisibility(View.GONE)
                                    b.btnSpeed.setVisibility(View.VISIBLE)
                                    b.btnDescription.setVisibility(View.VISIBLE)
                                    b.btnNext.setImageResource(R.drawable.round_forward_30_24)
                                    b.btnPrevious.setImageResource(R.drawable.round_replay_30_24)
                                    b.btnNext.setVisibility(View.VISIBLE)
                                    b.btnNext.setEnabled(true)
                                } else {
                                    b.btnShuffle.setVisibility(View.VISIBLE)
                                    b.btnRepeat.setVisibility(View.VISIBLE)
                                    b.btnSpeed.setVisibility(View.GONE)
                                    b.btnDescription.setVisibility(View.GONE)
                                    b.btnNext.setImageResource(com.zenrirex.rblibv2.rbmedia.R.drawable.rbmedia_round_skip_next_24)
                                    b.btnPrevious.setImageResource(com.zenrirex.rblibv2.rbmedia.R.drawable.rbmedia_round_skip_previous_24)
                                    // INVISIBLE rather than GONE keeps the button's space in the
                                    // layout; onSkipForwardClicked checks isShown, so a hidden
                                    // next button sends nothing.
                                    if (rbMediaState.getNextItem() == null) {
                                        b.btnNext.setVisibility(View.INVISIBLE)
                                        b.btnNext.setEnabled(false)
                                    } else {
                                        b.btnNext.setVisibility(View.VISIBLE)
                                        b.btnNext.setEnabled(true)
                                    }
                                }
                            } else {
                                // Forgetting the id means the next item to arrive counts as new
                                // media and resets the lyrics position.
                                currentMediaId = null
                                // Nothing to play, hide the player sheet
                                if ((bottomSheet == null || bottomSheet?.state != BottomSheetBehavior.STATE_HIDDEN) && bottomSheetView != null) {
                                    bottomSheetView?.postDelayed({
                                        bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                                    }, 200L)
                                }
                            }

                            val activity: BaseActivity? = findMainActivity()
                            if (activity != null) {
                                // The screen is kept awake only while a current video item is
                                // playing, and released on any other update.
                                activity.setKeepScreenAwake(videoMode && rbMediaState.isPlaying() && mediaItem != null)
                            }
                        }

                        override fun onSubscribe(d: Disposable) {
                            addDisposable(d)
                        }
                    })
                }
            }
        }

        // Progress ticks every 200 ms, produced on the computation scheduler and delivered on the
        // main thread.
        val controller2: PlaybackController? = getPlaybackController()
        if (controller2 != null) {
            val state = controller2
                .progressObservable(200, TimeUnit.MILLISECONDS)
            if (state != null) {
                val subState = state
                    .subscribeOn(Schedulers.computation())
                if (subState != null) {
                    val observed = subState.observeOn(AndroidSchedulers.mainThread())
                    if (observed != null) {
                        observed.subscribe(object : SimpleObserver<MediaProgress>() {
                            override fun onSubscribe(d: Disposable) {
                                addDisposable(d)
                            }

                            override fun onNext(progress: MediaProgress) {
                                val duration: Long = progress.getDuration()
                                val position: Long = progress.getPosition()

                                // A duration of 0 or less is treated as unknown: the slider is
                                // disabled and both time labels show zero.
                                if (duration > 0L) {
                                    b.seekbar.setEnabled(true)
                                    val positionValue: Float = position.toFloat()
                                    // Percentage of the track played, for example a position of
                                    // 45000 ms in a 180000 ms track gives 25.
                                    b.progressMiniPlayer.setProgressCompat((positionValue / duration * 100).toInt(), false)
                                    // The slider range is set to 0 through the duration in
                                    // milliseconds on every tick, so it follows a duration that
                                    // changes mid-play.
                                    ProgressUtils.setValueFrom(b.seekbar, 0L)
                                    ProgressUtils.setValueTo(b.seekbar, duration)
                                    // While the user drags, the thumb is left where the finger put
                                    // it and only the labels keep updating.
                                    if (!seekTracking) {
                                        ProgressUtils.setValue(b.seekbar, position)
                                    }
                                    b.tvPosition.setText(TimeFormatter.format(position))
                                    b.tvDuration.setText(TimeFormatter.format(duration))

                                    // Converted to seconds for the lyrics, for example 45000 ms
                                    // becomes 45.0; smooth scrolling is used because this runs on
                                    // every tick.
                                    updateLyricsPosition(positionValue / 1000f, true)
                                } else {
                                    b.seekbar.setEnabled(false)
                                    b.progressMiniPlayer.setProgressCompat(0, false)

                                    ProgressUtils.resetTo(b.seekbar, 0f)

                                    b.tvPosition.text = TimeFormatter.format(0L)
                                    b.tvDuration.text = TimeFormatter.format(0L)
                                }
                            }
                        })
                    }
                }
            }
        }

        // The queue list ends with the autoplay tiles, so any change to them fetches the current
        // state and rebuilds the list through setMediaState.
        TfsMediaManager.getAutoplayTiles().observe(viewLifecycleOwner) { list ->
            getPlaybackController()?.getState(Consumer { state: MediaState -> setMediaState(state) })
        }
    }

    fun toggleExpanded() {
        // Public entry point; the state is fetched asynchronously and expandForState does the
        // work.
        getPlaybackController()?.getState(Consumer { mediaState: MediaState -> expandForState(mediaState) })
    }

    private fun expandForState(mediaState: MediaState) {
        val v: View? = bottomSheetView
        if (v != null) {
            // Posted to the sheet view's queue; nothing expands when there is no current item, and
            // an open queue layout is first switched back to video or normal.
            v.post {
                if (mediaState.getCurrentItem() != null) {
                    if ("VIEW_MODE_QUEUE" == viewModel.viewMode.value) {
                        viewModel.viewMode.value = if (videoMode) "VIEW_MODE_VIDEO" else "VIEW_MODE_NORMAL"
                    }
                    if (bottomSheet != null) {
                        if (bottomSheet?.state != BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when it consumed the request: first by leaving a queue or lyrics layout,
     * otherwise by collapsing a sheet that is neither hidden nor collapsed; returns false when
     * there was nothing to undo.
     */
    fun expandIfPlaying(): Boolean {
        if ("VIEW_MODE_NORMAL" != viewModel.viewMode.value &&
            "VIEW_MODE_VIDEO" != viewModel.viewMode.value
        ) {
            viewModel.viewMode.value = if (videoMode) "VIEW_MODE_VIDEO" else "VIEW_MODE_NORMAL"
            return true
        }
        if (bottomSheet != null &&
            (bottomSheet!!.state != BottomSheetBehavior.STATE_HIDDEN &&
                    bottomSheet!!.state != BottomSheetBehavior.STATE_COLLAPSED)
        ) {
            bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }
        return false
    }

    fun collapseOrDismiss() {
        // Unlike expandIfPlaying, only the queue layout is left here; a lyrics layout stays open
        // while the sheet collapses.
        if ("VIEW_MODE_QUEUE" == viewModel.viewMode.value) {
            viewModel.viewMode.value = if (videoMode) "VIEW_MODE_VIDEO" else "VIEW_MODE_NORMAL"
        }
        if (bottomSheet != null &&
            (bottomSheet!!.state != BottomSheetBehavior.STATE_HIDDEN &&
                    bottomSheet!!.state != BottomSheetBehavior.STATE_COLLAPSED)
        ) {
            bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun toggleSheetState() {
        val sheet = bottomSheet
        // A collapsed sheet expands; from any other state, including expanded, dragging or hidden,
        // the view mode is reset and the sheet collapses.
        if (sheet != null && sheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            viewModel.viewMode.value = if (videoMode) "VIEW_MODE_VIDEO" else "VIEW_MODE_NORMAL"
            bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Needs a BaseActivity host that provides a sheet; otherwise it returns early and both sheet
     * fields stay null.
     */
    private fun setupBottomSheet() {
        val host: BaseActivity? = findMainActivity()
        val sheet: LinearLayout = host?.getBottomSheet() ?: return

        val behavior = BottomSheetBehavior.from(sheet)
        behavior.maxWidth = ViewGroup.LayoutParams.MATCH_PARENT
        // Starts hidden and hideable; the state observer reveals it collapsed once there is
        // something other than an idle player.
        behavior.peekHeight = ScreenUtils.getMiniPlayerHeight(resources)
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN

        // bottomSheet is still null at this point, so this publishes 0 as the initial peek height.
        updatePeekHeight()

        val callback = object : BottomSheetBehavior.BottomSheetCallback() {
            // Fade a view in or out; hidden at 0
            fun setFraction(target: View, fraction: Float) {
                // Alpha follows the fraction directly, and the view is disabled and set GONE only
                // at exactly 0.
                target.alpha = fraction
                target.setEnabled(fraction > 0)
                target.visibility = (if (fraction == 0f) View.GONE else View.VISIBLE)
            }

            // slideOffset is 0 collapsed and 1 expanded, so the mini player fades out as the
            // expanded header fades in over the same drag.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                val b: FragmentNowPlayingBinding = binding ?: return

                // We need to fade out the mini controller
                // while we fade in the popup controller.
                val fullControllerOffset: Float = 1 - slideOffset

                setFraction(b.layMiniPlayer, fullControllerOffset)
                setFraction(b.layExpandedHeader, slideOffset)

                // Clamp from 0 -> 1
                val clamped: Float =
                    Math.min(
                        1.0,
                        Math.max(
                            0.0,
                            (slideOffset * 1.4f - 0.2f).toDouble()
                        )
                    ).toFloat()

                // Move the bottom bars out of the way as the sheet expands
                val top: View? =
                    findMainActivity()?.getNavView()
                val bottom: View? =
                    findMainActivity()?.getSystemNavBarBg()

                if (top != null) {
                    // The clamp maps offsets below about 0.14 to 0 and above about 0.86 to 1, for
                    // example 0.5 becomes 0.5; the nav view slides down by its own height plus the
                    // system nav bar background, pushing it fully off screen at 1.
                    top.translationY = clamped * (top.height + (bottom?.height ?: 0))

                    // Disable until the sheet has fully collapsed
                    top.setEnabled(fullControllerOffset > 0)

                    // On every slide frame short of fully expanded the view mode is reset to video
                    // or normal, so dragging the sheet closes any queue or lyrics layout.
                    if (top.isEnabled()) {
                        viewModel.viewMode.value = if (videoMode) "VIEW_MODE_VIDEO" else "VIEW_MODE_NORMAL"
                    }
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Posted so the stop-and-clear is sent after the state change finishes
                // dispatching.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheet.post {
                        MediaActions.send("ACTION_STOP_AND_CLEAR")
                    }
                }

                // Move the player between the expanded view and the collapsed mini player
                if (videoMode) {
                    val player: Player? = getPlayerConnection().player
                    if (player != null) {
                        val b = binding
                        if (b != null) {
                            // Collapsed shows the thumbnail with the player; any other new state
                            // hides the thumbnail and gives the player to the full view with its
                            // fullscreen button.
                            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                                b.videoThumbnail.player = player
                                b.videoThumbnail.visibility = View.VISIBLE
                                b.videoPlayerView.player = null
                            } else {
                                b.videoThumbnail.player = null
                                b.videoThumbnail.visibility = View.GONE
                                b.videoPlayerView.player = player
                                b.videoPlayerView.setFullscreenButtonClickListener { isFullScreen ->
                                    openVideoPlayer()
                                }
                            }
                        }
                    }
                }

                // Republished on every state change, so listeners receive 0 once the sheet is
                // hidden.
                updatePeekHeight()
            }
        }
        behavior.addBottomSheetCallback(callback)

        // Pre-sync alpha
        callback.onSlide(sheet, 0f)

        // Assigned last, so the onSlide call above and updatePeekHeight ran against null sheet
        // fields.
        bottomSheetView = sheet
        bottomSheet = behavior
    }

    private fun setupRecyclerViews() {
        val b: FragmentNowPlayingBinding = binding ?: return

        val layoutManager = LinearLayoutManager(context)
        b.rvQueue.setLayoutManager(layoutManager)

        // Adapters survive in fields after the view is destroyed, so a new view reuses them
        // instead of waiting for the next queue or lyrics rebuild.
        if (queueAdapter != null) {
            b.rvQueue.setAdapter(queueAdapter)
        }

        if (lyricsAdapter != null) {
            b.rvLyrics.setAdapter(lyricsAdapter)
        }

        // Three target layouts: normal from the fragment's own layout, one shared by queue and
        // lyrics, and one for video.
        val csNormal: ConstraintSet = ConstraintSet()
        val csQueue: ConstraintSet = ConstraintSet()
        val csVideo: ConstraintSet = ConstraintSet()

        csNormal.load(requireContext(), R.layout.fragment_now_playing)
        csQueue.load(requireContext(), R.layout.fragment_now_playing_cs_queue)
        csVideo.load(requireContext(), R.layout.fragment_now_playing_cs_video)

        val duration: Int = 300

        // The first emission is only recorded, and a repeated value is ignored, so a layout is
        // applied only on a real mode change.
        viewModel.viewMode.observe(viewLifecycleOwner) { viewMode: String ->
            if (currentViewMode == null || currentViewMode == viewMode) {
                // No change
                currentViewMode = viewMode
                return@observe
            }

            // Save visibility during layout transition
            val queueButtonVisibility: Int = b.btnQueue.visibility
            // ConstraintSet.applyTo also applies the visibility stored in the set, so these three
            // visibilities are captured here and written back after the layout switch.
            val activeDeviceVisibility: Int = b.tvActiveDevice.visibility
            val offlineWarningVisibility: Int = b.tvOfflineWarning.visibility

            // Queue and lyrics share one layout; the mode only decides which list is visible.
            if (viewMode == "VIEW_MODE_QUEUE" || viewMode == "VIEW_MODE_LYRICS") {
                if (viewMode == "VIEW_MODE_QUEUE") {
                    b.rvQueue.visibility = View.VISIBLE
                    b.rvLyrics.visibility = View.GONE
                } else {
                    b.rvQueue.visibility = View.GONE
                    b.rvLyrics.visibility = View.VISIBLE
                    // Refresh lyrics position when switching to lyrics view
                    val pos = currentPosition
                    if (pos != null) {
                        updateLyricsPosition(pos, false)
                    }
                }

                // We're showing the queue or the lyrics
                if (bottomSheet != null) {
                    // Dragging is turned off so the sheet cannot be dragged while a list fills the
                    // content.
                    bottomSheet!!.setDraggable(false)
                }

                b.layDetails.visibility = View.VISIBLE

                // Animated with a 300 ms ChangeBounds transition.
                TransitionManager.beginDelayedTransition(b.layContent, ChangeBounds().setDuration(duration.toLong()))
                csQueue.applyTo(b.layContent)

                // The small corner radius is set after the new layout is posted, matching the
                // smaller art card of the queue layout.
                b.cardAlbumArt.post { setRadiusSmall(b) }
            } else {
                // Video mode applies its layout with no transition and hides the details area.
                if (viewMode == "VIEW_MODE_VIDEO") {
                    if (bottomSheet != null) {
                        bottomSheet!!.setDraggable(true)
                    }
                    b.layDetails.visibility = View.GONE

                    csVideo.applyTo(b.layContent)

                    b.rvQueue.visibility = View.VISIBLE
                    b.rvLyrics.visibility = View.GONE
                } else {
                    // We're back to the now playing page
                    if (bottomSheet != null) {
                        bottomSheet!!.setDraggable(true)
                    }
                    b.layDetails.visibility = View.VISIBLE

                    // Animated only when not arriving from video, so leaving the video layout
                    // jumps straight to normal.
                    if ("VIEW_MODE_VIDEO" != currentViewMode) {
                        TransitionManager.beginDelayedTransition(b.layContent, ChangeBounds().setDuration(duration.toLong()))
                    }

                    csNormal.applyTo(b.layContent)
                    b.cardAlbumArt.post { setRadiusNormal(b) }

                    // The lists are hidden on a later pass of the message loop rather than at
                    // once.
                    b.rvQueue.post { b.rvQueue.visibility = View.GONE }
                    b.rvLyrics.post { b.rvLyrics.visibility = View.GONE }
                }
            }

            // Restore visibility
            b.btnQueue.visibility = queueButtonVisibility
            b.tvActiveDevice.visibility = activeDeviceVisibility
            b.tvOfflineWarning.visibility = offlineWarningVisibility

            // Reapplied because the ConstraintSet also carries alpha, which would otherwise
            // override the availability dimming.
            b.btnLyrics.setAlpha(if (viewModel.lyricsAvailable.value) 0.7f else 0.3f)
            currentViewMode = viewMode
        }
    }

    /**
     * Records the position in seconds even when there are no synced lyrics, so opening the lyrics
     * view later can jump to it.
     */
    private fun updateLyricsPosition(position: Float, smoothScroll: Boolean) {
        val b = binding ?: return

        currentPosition = position

        if (viewModel.lyricsAvailable.value && viewModel.hasSyncedLyrics) {
            val lines = lyricLines
            if (lines != null && !lines.isEmpty()) {
                // The current line is the last one that started before the position
                var current: LyricItem? = null
                // The scan keeps the last line whose start is at least 0 and before the position;
                // with lines at 0, 5 and 12 seconds and a position of 7 the 5-second line wins,
                // and untimed lines read as -1 and are skipped.
                for (item in lyricLines ?: emptyList()) {
                    val start: Float = item.getLine()?.time ?: -1.0f
                    if (start >= 0.0f && start < position) {
                        current = item
                    }
                }

                // On progress ticks it acts only when the current line changed to one not yet
                // highlighted; a direct jump always re-highlights, and with no current line it
                // clears every highlight.
                if (lyricsAdapter != null && (!smoothScroll || current != null && !current.isHighlighted())) {
                    for (item in lyricLines ?: emptyList()) {
                        item.setHighlighted(item == current)
                    }
                    try {
                        if (smoothScroll) {
                            // Don't fight a recent manual scroll
                            val lastUserScroll: Long = b.rvLyrics.lastUserScroll
                            // Highlights are already updated at this point; only the scroll is
                            // skipped within 3000 ms of the user's last manual scroll.
                            if (lastUserScroll > 0L && System.currentTimeMillis() - lastUserScroll < 3000L) {
                                return
                            }
                            b.rvLyrics.smoothScrollToItem(current)
                        } else {
                            b.rvLyrics.scrollToItem(current)
                        }
                    } catch (e: Exception) {
                        ErrorReporter.log("FragmentNowPlaying", e)
                    }
                }
            }
        }
    }

    private fun updateLyrics(source: TfsMediaSource?) {
        // Returns without changes when the view is gone or the queue has no TfsMediaSource.
        val b = binding ?: return
        if (source == null) return

        val identifier: String = source.content.identifier
        var loadedId: String? = viewModel.lyricsContentId
        // When the adapter is gone, for example after the fragment was recreated while the
        // ViewModel kept the id, the lyrics are rebuilt even for the same content.
        if (lyricsAdapter == null) {
            loadedId = null
        }
        // Lyrics for this content are already shown
        if (loadedId != null && loadedId == identifier) {
            return
        }
        // The id is recorded before building, so a repeat call for this content returns early
        // while the adapter exists.
        viewModel.lyricsContentId = identifier

        val content: TfsTile = source.content
        val lyricsSync = content.lyrics_sync
        val lyrics = content.lyrics
        val listItems: ArrayList<LyricItem> = ArrayList()
        lyricLines = ArrayList()
        viewModel.hasSyncedLyrics = false
        // Timed lines take precedence; plain lyrics become a single item and leave hasSyncedLyrics
        // false, so no highlighting happens.
        if (lyricsSync != null && !lyricsSync.isEmpty()) {
            viewModel.hasSyncedLyrics = true
            for (line in lyricsSync) {
                val item = LyricItem(line)
                listItems.add(item)
                lyricLines?.add(item)
            }
        } else if (!TextUtils.isEmpty(lyrics)) {
            listItems.add(LyricItem(lyrics))
        }
        val adapter = ItemAdapter(listItems)
        lyricsAdapter = adapter
        b.rvLyrics.setAdapter(adapter)
        // Available when either plain or timed lyrics exist; posted so the observer runs on the
        // main thread.
        val hasLyrics: Boolean = !TextUtils.isEmpty(lyrics) || lyricsSync != null && !lyricsSync.isEmpty()
        viewModel.lyricsAvailable.postValue(hasLyrics)
    }

    private fun setRadiusSmall(bindings: FragmentNowPlayingBinding) {
        bindings.cardAlbumArt.radius =
            resources.getDimension(R.dimen.corner_radius_small)
    }

    private fun setRadiusNormal(bindings: FragmentNowPlayingBinding) {
        bindings.cardAlbumArt.radius =
            bindings.cardAlbumArt.context.resources.getDimension(R.dimen.corner_radius_normal)
    }

    private fun setMediaState(state: MediaState) {
        val activity = activity
        // Only a BaseActivity host has a controller here; the queue arrives later through the
        // callback.
        if (activity is BaseActivity) {
            // The queue arrives through the callback, and onQueue() rebuilds the list from it.
            activity.getPlaybackController().getQueue(Consumer { queue: MediaQueue -> onQueue(state, queue) })
        }
    }

    private fun onQueue(state: MediaState, queue: MediaQueue) {
        val b: FragmentNowPlayingBinding = binding ?: return

        // The current source supplies the lyrics and, for video content only, a description shown
        // at the top of the list.
        val current: PlayableSource? = queue.getCurrentSource()
        val description: String?
        if (current is TfsMediaSource) {
            val content: TfsTile = current.content
            updateLyrics(current)
            description = if ("video" == content.contentType) content.description else null
        } else {
            description = null
        }

        val upcoming: ArrayList<ListItem> = ArrayList()
        val recommended: ArrayList<ListItem> = ArrayList()
        var firstTile: TfsTile? = null
        // Walks from the entry after the current index to the end, for example current 2 of 6
        // visits 3, 4 and 5; sources that are not TfsMediaSource are skipped and firstTile is the
        // first one found.
        for (i in queue.getCurrentIndex() + 1 until queue.count) {
            val source = queue.get(i)
            if (source is TfsMediaSource) {
                if (firstTile == null) {
                    firstTile = source.content
                }
                val content: TfsTile = source.content
                // Marking the tile as queued makes onItemClick play it by identifier rather than
                // through the autoplay path.
                content.inActualQueue = true
                val item = TileItem(content, i, this).setQueueItem(true)
                // A recommended item at the end of the queue goes below the autoplay switch
                if (source.fromReccomended && i == queue.count - 1) {
                    recommended.add(item)
                } else {
                    upcoming.add(item)
                }
            }
        }

        val listItems: ArrayList<ListItem> = ArrayList()
        // List order: optional description, the up-next header with upcoming items, the autoplay
        // switch, the recommended entry, then the autoplay tiles.
        if (description != null) {
            listItems.add(DescriptionItem(description, true))
        }
        // The up-next header is added only when there is at least one upcoming item.
        if (!upcoming.isEmpty()) {
            val upNext = upNextItem
            if (upNext == null) {
                upNextItem = UpNextItem("up_next", state, firstTile, View.OnClickListener { v -> onUpNextButtonClicked(v) })
            } else {
                upNext.update(state, firstTile)
            }
            if (upNextItem != null) {
                listItems.add(upNextItem!!)
            }
            listItems.addAll(upcoming)
        }

        if (autoplayItem == null) {
            // The toggle listener is attached once, when the switch row is first created.
            autoplayItem = AutoplayItem("autoplay", CompoundButton.OnCheckedChangeListener { button, checked ->
                onAutoplayToggled(button, checked)
            })
        }
        if (autoplayItem != null) {
            listItems.add(autoplayItem!!)
        }
        listItems.addAll(recommended)

        // Autoplay tiles are numbered by their index in the autoplay list, not the queue, and
        // flagged fromAutoplay for onItemClick.
        var position = 0
        for (tile in TfsMediaManager.getAutoplayTiles().value!!) {
            tile.fromAutoplay = true
            listItems.add(TileItem(tile, position, this).setQueueItem(true))
            position++
        }

        val adapter = queueAdapter
        // The first call creates and attaches the adapter; later calls replace its items in place.
        if (adapter == null) {
            val newAdapter = ItemAdapter(listItems)
            queueAdapter = newAdapter
            b.rvQueue.setAdapter(newAdapter)
        } else {
            adapter.setItems(listItems)
        }
    }

    private fun onUpNextButtonClicked(v: View) {
        // Dispatched by the clicked view's id, so only shuffle and repeat buttons inside the
        // up-next header do anything.
        val id = v.id
        if (id == R.id.btnShuffle) {
            getPlaybackController()?.toggleShuffle()
        } else if (id == R.id.btnRepeat) {
            getPlaybackController()?.toggleRepeatMode()
        }
    }

    private fun onAutoplayToggled(button: CompoundButton, enabled: Boolean) {
        // Writes the setting only when it differs from the switch state.
        if (TfsMediaManager.isAutoplayEnabled() != enabled) {
            TfsMediaManager.setAutoplayEnabled(enabled)
        }
    }

    private fun setTextIfChanged(view: TextView, text: CharSequence?) {
        // Leaves the view untouched when the new text matches what it shows.
        if (!DimensionUtils.textEquals(view.text, text, true)) {
            view.text = text
        }
    }

    private fun setAlbumArt(uri: Uri?, force: Boolean) {
        val b: FragmentNowPlayingBinding = binding ?: return
        // Video mode shows the video instead of artwork, so nothing is loaded or reset.
        if (videoMode) {
            return
        }
        var previousUri: Uri? = null
        // A null URI clears the stored artwork and shows the default card in both image views.
        if (uri == null) {
            viewModel.artworkUri = null
            b.ivMiniPlayerAlbumArt.setImageResource(R.drawable.music_card)
            b.ivAlbumArt.setImageResource(R.drawable.music_card)
            return
        }
        val changed: Boolean
        // The same URI is skipped unless forced; previousUri is set only when the artwork actually
        // changes.
        if (DimensionUtils.equalsSafe(uri, viewModel.artworkUri) && !force) {
            changed = false
        } else {
            previousUri = viewModel.artworkUri
            viewModel.artworkUri = uri
            changed = true
        }
        if (changed) {
            // The fallback drawable covers a null load; the placeholder is added only when nothing
            // was shown before.
            var builder: RequestBuilder<Bitmap> =
                Glide.with(b.ivAlbumArt.context).asBitmap().fallback(R.drawable.music_card)
            if (viewModel.artworkUri != null) {
                builder = builder.load(viewModel.artworkUri)
            }
            // Keep the previous art on screen while loading a new one
            if (previousUri == null) {
                builder = builder.placeholder(R.drawable.music_card)
            }
            // The same request is sent into both image views at original size.
            builder.into(ImageTarget(b.ivAlbumArt, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
            builder.into(ImageTarget(b.ivMiniPlayerAlbumArt, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
        }
    }

    private fun updatePeekHeight() {
        val sheet = bottomSheet
        // Publishes the sheet's peek height while it is visible, and 0 when the sheet is missing
        // or hidden.
        if (sheet != null && sheet.state != BottomSheetBehavior.STATE_HIDDEN) {
            peekHeightSubject.onNext(sheet.peekHeight)
        } else {
            peekHeightSubject.onNext(0)
        }
    }

    private fun findMainActivity(): BaseActivity? {
        val activity = activity
        // Null when the fragment is detached or the host is some other activity.
        return if (activity is BaseActivity) activity else null
    }

    private fun getPlaybackController(): PlaybackController? {
        // Null whenever there is no BaseActivity host, so every caller uses a safe call.
        return findMainActivity()?.getPlaybackController()
    }

    private fun openVideoPlayer() {
        // Starts the separate video player activity from the current host.
        activity?.startActivity(Intent(activity, ActivityVideoPlayer2::class.java))
    }

    private fun formatPosition(value: Float): String {
        // Slider values are milliseconds, rounded to the nearest one, for example 1234.6 becomes
        // 1235.
        return TimeFormatter.format(Math.round(value).toLong())
    }

    private fun onQueueViewClicked(v: View?) {
        viewModel.viewMode.value = "VIEW_MODE_QUEUE"
    }

    private fun onLyricsClicked(v: View?) {
        // Switches to lyrics only when available, otherwise shows a short toast and leaves the
        // mode unchanged.
        if (viewModel.lyricsAvailable.value) {
            viewModel.viewMode.value = "VIEW_MODE_LYRICS"
        } else {
            Toast.makeText(context, "Lyrics unavailable", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onNormalViewClicked(v: View?) {
        // Returns to the video layout for videos and the normal layout otherwise.
        viewModel.viewMode.value = if (videoMode) "VIEW_MODE_VIDEO" else "VIEW_MODE_NORMAL"
    }

    private fun onDescriptionClicked(v: View?) {
        // The description comes from the current queue source, fetched asynchronously.
        getPlaybackController()?.getQueue(Consumer { queue: MediaQueue -> showDescription(queue) })
    }

    private fun showDescription(queue: MediaQueue) {
        val source = queue.getCurrentSource()
        if (source is TfsMediaSource) {
            val content: TfsTile? = source.content
            if (content != null) {
                val description = content.description
                // An empty description opens no sheet.
                if (!TextUtils.isEmpty(description)) {
                    DescriptionBottomSheet.newInstance(content, description)
                        .show(parentFragmentManager, "description_sheet")
                }
            }
        }
    }

    private fun onInfoClicked(v: View?) {
        getPlaybackController()?.getQueue(Consumer { queue: MediaQueue -> showCurrentItemMenu(queue) })
    }

    private fun showCurrentItemMenu(queue: MediaQueue) {
        // Only TfsMediaSource entries have content to show; other sources do nothing.
        val source = queue.getCurrentSource()
        if (source is TfsMediaSource) {
            MediaInfoDialog(requireActivity())
                .setFromNowPlaying(true)
                .show(source.content)
        }
    }

    private fun onSpeedClicked(b: FragmentNowPlayingBinding, v: View?) {
        val context = b.root.context
        // An unset speed counts as 1.0, so the 1.00x row is checked.
        val currentSpeed: Float = AppSettings.podcastSpeed.get() ?: 1.0f

        // Eight fixed rows with ids 0 to 7; the selection listener casts each row's data back to
        // SpeedOption.
        MenuBuilder(context, R.layout.bottom_sheet_dialog_simple_menu)
            .setTitle(context.getString(R.string.change_speed))
            .setItemLayout(R.layout.view_bottom_sheet_item_twoline_with_check)
            .setItemBinder { convertView, item -> bindSpeedItem(convertView, item) }
            .addItem(0, "0.25x", null, SpeedOption(0.25f, currentSpeed))
            .addItem(1, "0.50x", null, SpeedOption(0.5f, currentSpeed))
            .addItem(2, "0.75x", null, SpeedOption(0.75f, currentSpeed))
            .addItem(3, "1.00x", null, SpeedOption(1.0f, currentSpeed))
            .addItem(4, "1.25x", null, SpeedOption(1.25f, currentSpeed))
            .addItem(5, "1.50x", null, SpeedOption(1.5f, currentSpeed))
            .addItem(6, "1.75x", null, SpeedOption(1.75f, currentSpeed))
            .addItem(7, "2.00x", null, SpeedOption(2.0f, currentSpeed))
            .setOnItemSelectedListener { id, data -> onSpeedSelected(id, data as SpeedOption?) }
            .show()
    }

    private fun bindSpeedItem(convertView: View, item: MenuBuilder.Item) {
        // INVISIBLE rather than GONE keeps the row layout the same whether or not it is checked.
        if ((item.data as SpeedOption).isSelected) {
            convertView.findViewById<View>(R.id.ivCheckmark).setVisibility(View.VISIBLE)
        } else {
            convertView.findViewById<View>(R.id.ivCheckmark).setVisibility(View.INVISIBLE)
        }
    }

    private fun onSpeedSelected(id: Int, option: SpeedOption?) {
        if (option != null) {
            // The speed is stored first and then applied to current playback.
            AppSettings.podcastSpeed.set(option.speed)
            getPlaybackController()?.setPlaybackSpeed(option.speed)
        }
    }

    private fun updateFullscreenButton() {
        try {
            // Finds the media3 fullscreen button inside the full PlayerView and sets its icon and
            // description to the enter-fullscreen state; any exception is logged rather than
            // thrown.
            val view: ImageView? =
                binding?.videoPlayerView?.findViewById<ImageView>(androidx.media3.ui.R.id.exo_fullscreen)
            if (view != null) {
                view.setImageResource(R.drawable.ic_fullscreen_open)
                view.contentDescription =
                    getString(androidx.media3.ui.R.string.exo_controls_fullscreen_enter_description)
            }
        } catch (e: Exception) {
            ErrorReporter.log("FragmentNowPlaying", e)
        }
    }

    private fun onSkipBackClicked(b: FragmentNowPlayingBinding, v: View?) {
        // Podcast episodes rewind 30 seconds instead of going to the previous item.
        if (showingSeekControls) {
            MediaActions.send("ACTION_REWIND_30")
        } else {
            // Only go back if the previous button is shown
            if (b.btnPrevious.isShown()) {
                MediaActions.send("ACTION_PREV")
            }
        }
    }

    private fun onSkipForwardClicked(b: FragmentNowPlayingBinding, v: View?) {
        // Podcast episodes fast-forward 30 seconds; otherwise next is sent only while the button
        // is shown, which the state observer ties to a next queue item.
        if (showingSeekControls) {
            MediaActions.send("ACTION_FAST_FORWARD_30")
        } else {
            // Only go forward if there's a next track
            if (b.btnNext.isShown()) {
                MediaActions.send("ACTION_NEXT")
            }
        }
    }

    private fun sendPlayPause(v: View?) {
        // Sent as an action string rather than through the controller, like shuffle and repeat
        // below.
        MediaActions.send("ACTION_PLAY_PAUSE")
    }

    private fun sendToggleShuffle(v: View?) {
        MediaActions.send("ACTION_TOGGLE_SHUFFLE")
    }

    private fun sendToggleRepeat(v: View?) {
        MediaActions.send("ACTION_TOGGLE_REPEAT_MODE")
    }

    private fun onSeekChanged(slider: Slider, value: Float, fromUser: Boolean) {
        // The seek is applied when the user releases the slider
        if (fromUser) {
            // Only user drags are recorded, rounded to whole milliseconds, for example 61234.6
            // becomes 61235; the seek itself waits for the touch to end.
            pendingSeekPosition = Math.round(value).toLong()
        }
    }
}
