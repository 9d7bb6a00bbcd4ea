package app.tfs.db;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;

import app.tfs.model.TfsTile;
import config.AppConfig;
import provider.TableDao;
import query.QueryBuilder;

/** Joins tiles with their stored rows and the files they downloaded. */
public class FileInfoChecker {
    private final Context context;

    public FileInfoChecker(@Nullable Context context) {
        this.context = context != null ? context : AppConfig.appContext;
    }

    /** Finds the tile's downloaded files; partial when some of the recorded files are gone. */
    public void check(TfsTile tile) {
        tile.audioFile = existing(tile.download_audio_path);
        tile.imageFile = existing(tile.download_image_path);
        int recorded = (tile.download_audio_path != null ? 1 : 0) + (tile.download_image_path != null ? 1 : 0);
        int found = (tile.audioFile != null ? 1 : 0) + (tile.imageFile != null ? 1 : 0);
        tile.setPartiallyDownloaded(found > 0 && found < recorded);
        tile.fileInfoChecked = true;
    }

    private static File existing(String path) {
        if (path == null) return null;
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /**
     * Takes over the stored download fields of each fetched tile, saves the tiles that are new or
     * changed for the current profile, and returns the list itself.
     */
    public List<TfsTile> saveAll(@Nullable List<TfsTile> tiles) {
        if (tiles == null) return null;
        TableDao dao = DbMain.DbTable.tiles.toProvider();
        for (TfsTile tile : tiles) {
            Long profileId = tile.getProfileId(context);
            if (profileId != null) {
                TfsTile local = dao.queryFirst(TfsTile.class, context,
                        new QueryBuilder().where("id = ? AND type = ?", tile.id, tile.type).where("profile_id = ?", profileId));
                tile.setDbFields(local);
                tile.profile_id = profileId;
                if (local == null || local.needsToResave(tile)) {
                    dao.save(context, tile);
                }
            }
            check(tile);
        }
        return tiles;
    }
}
