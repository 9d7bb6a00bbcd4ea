/*
 * Binds the now-playing fragment layout, which holds a compact mini player and an expanded player
 * with transport controls, a queue and lyrics. The private constructor resolves every field once
 * with findViewById on the root FrameLayout, so each lookup searches the whole tree, and a field
 * is null when the layout has no view with that id. inflate is the only factory: it inflates
 * against the parent without attaching, adds the root itself when attachToParent is true, and
 * casts the root to FrameLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zenrirex.widget.SafeSlider;

import app.tfs.R;
import app.tfs.widget.ScrollViewLyrics;

/** View binding for fragment_now_playing.xml. */
public final class FragmentNowPlayingBinding {
    private final FrameLayout rootView;
    public final ConstraintLayout layContent;
    public final TextView tvOfflineWarning;
    public final TextView tvActiveDevice;
    public final LinearLayout layMiniPlayer;
    /**
     * The mini player's art area is bound as a FrameLayout, with an ImageView, a PlayerView and a
     * ShimmerFrameLayout bound beside it as separate fields.
     */
    public final FrameLayout layMiniPlayerArt;
    public final ImageView ivMiniPlayerAlbumArt;
    /**
     * videoThumbnail and videoPlayerView are two distinct PlayerView fields, one in the mini
     * player group and one in the expanded group.
     */
    public final PlayerView videoThumbnail;
    public final ShimmerFrameLayout shimmer;
    /**
     * btnExpand is a LinearLayout, not a button, so it takes click listeners as a plain view.
     */
    public final LinearLayout btnExpand;
    public final TextView tvMiniPlayerSongName;
    public final TextView tvMiniPlayerArtistName;
    public final ImageButton btnMiniPlayPause;
    public final ImageButton btnClose;
    public final LinearProgressIndicator progressMiniPlayer;
    public final LinearLayout layExpandedHeader;
    public final ImageButton btnCollapse;
    public final ImageButton btnMore;
    public final MaterialCardView cardAlbumArt;
    public final ImageView ivAlbumArt;
    public final PlayerView videoPlayerView;
    public final TextView tvVideoName;
    public final TextView tvVideoArtist;
    public final LinearLayout layDetails;
    public final TextView tvSongName;
    public final TextView tvArtistName;
    /**
     * seekbar is typed as SafeSlider, so its listener and value methods are that class's own.
     */
    public final SafeSlider seekbar;
    public final TextView tvPosition;
    public final TextView tvDuration;
    public final ImageButton btnShuffle;
    public final ImageButton btnPrevious;
    /**
     * btnPlayPause is a MaterialButton, while btnMiniPlayPause and the other transport controls
     * are ImageButtons, so changing their icons goes through different methods.
     */
    public final MaterialButton btnPlayPause;
    public final ImageButton btnNext;
    public final ImageButton btnRepeat;
    public final ImageButton btnSpeed;
    public final ImageButton btnDescription;
    public final ImageButton btnLyrics;
    public final LinearLayout layUpNext;
    public final TextView tvUpNextSongName;
    public final RecyclerView rvQueue;
    /**
     * rvLyrics is typed as ScrollViewLyrics, not RecyclerView, even though it shares the rv prefix
     * with rvQueue.
     */
    public final ScrollViewLyrics rvLyrics;
    public final ImageButton btnCloseQueue;
    public final ImageButton btnQueue;

    private FragmentNowPlayingBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.layContent = rootView.findViewById(R.id.layContent);
        this.tvOfflineWarning = rootView.findViewById(R.id.tvOfflineWarning);
        this.tvActiveDevice = rootView.findViewById(R.id.tvActiveDevice);
        this.layMiniPlayer = rootView.findViewById(R.id.layMiniPlayer);
        this.layMiniPlayerArt = rootView.findViewById(R.id.layMiniPlayerArt);
        this.ivMiniPlayerAlbumArt = rootView.findViewById(R.id.ivMiniPlayerAlbumArt);
        this.videoThumbnail = rootView.findViewById(R.id.videoThumbnail);
        this.shimmer = rootView.findViewById(R.id.shimmer);
        this.btnExpand = rootView.findViewById(R.id.btnExpand);
        this.tvMiniPlayerSongName = rootView.findViewById(R.id.tvMiniPlayerSongName);
        this.tvMiniPlayerArtistName = rootView.findViewById(R.id.tvMiniPlayerArtistName);
        this.btnMiniPlayPause = rootView.findViewById(R.id.btnMiniPlayPause);
        this.btnClose = rootView.findViewById(R.id.btnClose);
        this.progressMiniPlayer = rootView.findViewById(R.id.progressMiniPlayer);
        this.layExpandedHeader = rootView.findViewById(R.id.layExpandedHeader);
        this.btnCollapse = rootView.findViewById(R.id.btnCollapse);
        this.btnMore = rootView.findViewById(R.id.btnMore);
        this.cardAlbumArt = rootView.findViewById(R.id.cardAlbumArt);
        this.ivAlbumArt = rootView.findViewById(R.id.ivAlbumArt);
        this.videoPlayerView = rootView.findViewById(R.id.videoPlayerView);
        this.tvVideoName = rootView.findViewById(R.id.tvVideoName);
        this.tvVideoArtist = rootView.findViewById(R.id.tvVideoArtist);
        this.layDetails = rootView.findViewById(R.id.layDetails);
        this.tvSongName = rootView.findViewById(R.id.tvSongName);
        this.tvArtistName = rootView.findViewById(R.id.tvArtistName);
        this.seekbar = rootView.findViewById(R.id.seekbar);
        this.tvPosition = rootView.findViewById(R.id.tvPosition);
        this.tvDuration = rootView.findViewById(R.id.tvDuration);
        this.btnShuffle = rootView.findViewById(R.id.btnShuffle);
        this.btnPrevious = rootView.findViewById(R.id.btnPrevious);
        this.btnPlayPause = rootView.findViewById(R.id.btnPlayPause);
        this.btnNext = rootView.findViewById(R.id.btnNext);
        this.btnRepeat = rootView.findViewById(R.id.btnRepeat);
        this.btnSpeed = rootView.findViewById(R.id.btnSpeed);
        this.btnDescription = rootView.findViewById(R.id.btnDescription);
        this.btnLyrics = rootView.findViewById(R.id.btnLyrics);
        this.layUpNext = rootView.findViewById(R.id.layUpNext);
        this.tvUpNextSongName = rootView.findViewById(R.id.tvUpNextSongName);
        this.rvQueue = rootView.findViewById(R.id.rvQueue);
        this.rvLyrics = rootView.findViewById(R.id.rvLyrics);
        this.btnCloseQueue = rootView.findViewById(R.id.btnCloseQueue);
        this.btnQueue = rootView.findViewById(R.id.btnQueue);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentNowPlayingBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_now_playing, parent, false);
        // Inflating against the parent with attach false gives the root layout params of the
        // parent's type. The root is added afterwards only if asked.
        if (attachToParent) parent.addView(root);
        return new FragmentNowPlayingBinding((FrameLayout) root);
    }
}
