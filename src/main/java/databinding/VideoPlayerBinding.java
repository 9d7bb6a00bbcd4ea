/*
 * Inflates the video player layout with no parent and exposes its PlayerView, found by id once in
 * the constructor. The FrameLayout root comes back unattached, so the caller decides where it
 * goes.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.ui.PlayerView;

import app.tfs.R;

/** View binding for video_player.xml. */
public final class VideoPlayerBinding {
    private final FrameLayout rootView;
    public final PlayerView playerView;

    private VideoPlayerBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.playerView = rootView.findViewById(R.id.playerView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static VideoPlayerBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.video_player, null, false);
        return new VideoPlayerBinding((FrameLayout) root);
    }
}
