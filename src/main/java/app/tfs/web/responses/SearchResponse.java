/*
 * Gson model of search results split into four TfsTile lists (playlists, collections, artists and
 * content), each null when the server omits that key.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsTile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class SearchResponse {

    @SerializedName("playlists")
    public ArrayList<TfsTile> playlists;

    @SerializedName("collections")
    public ArrayList<TfsTile> collections;

    @SerializedName("artists")
    public ArrayList<TfsTile> artists;

    @SerializedName("content")
    public ArrayList<TfsTile> content;
}
