/*
 * Gson model holding the single playlist tile of a playlist landing payload.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsTile;

import com.google.gson.annotations.SerializedName;

@Keep
public class PlaylistLandingResponse {

    @SerializedName("playlist")
    public TfsTile playlist;
}
