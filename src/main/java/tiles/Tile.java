package tiles;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.tfs.model.TfsPhoto;

/** Anything shown as a tile: an id and type, texts and an image. */
public interface Tile {
    Long getId();

    @NonNull
    String getIdentifier();

    String getTitle();

    String getSubtitle();

    String getType();

    @Nullable
    String getDownloadStatus();

    TfsPhoto getImage();
}
