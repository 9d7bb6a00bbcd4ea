/*
 * Gson model of an artist landing payload: single tiles for the artist and its latest item, plus
 * tile lists for its sections.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsTile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class ArtistLandingResponse {

    @SerializedName("artist")
    public TfsTile artist;

    @SerializedName("latest")
    public TfsTile latest;

    @SerializedName("top_songs")
    public ArrayList<TfsTile> top_songs;

    @SerializedName("albums")
    public ArrayList<TfsTile> albums;

    /**
     * episodes and shows arrive wrapped in a {"data": [...]} object, unlike the plain arrays
     * around them.
     */
    @SerializedName("episodes")
    public DataWrapped<ArrayList<TfsTile>> episodes;

    @SerializedName("featured_on")
    public ArrayList<TfsTile> featured_on;

    @SerializedName("shows")
    public DataWrapped<ArrayList<TfsTile>> shows;

    @SerializedName("similar")
    public ArrayList<TfsTile> similar;

    @SerializedName("categories")
    public ArrayList<TfsTile> categories;

    /**
     * Unwraps the list and returns null when the wrapper or its data is absent.
     */
    public ArrayList<TfsTile> getEpisodes() {
        return episodes == null ? null : episodes.data;
    }

    public ArrayList<TfsTile> getShows() {
        return shows == null ? null : shows.data;
    }
}
