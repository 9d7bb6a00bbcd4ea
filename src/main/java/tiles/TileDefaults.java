package tiles;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TileDefaults {
    private TileDefaults() {
    }

    /** Stable key of a tile: its type and id, e.g. "content:12". */
    @NonNull
    public static String getIdentifier(Tile tile) {
        return tile.getType() + ":" + tile.getId();
    }

    /** Only stored tiles are downloaded; a tile kept nowhere has no download status. */
    @Nullable
    public static String getDownloadStatus(Tile tile) {
        return null;
    }
}
