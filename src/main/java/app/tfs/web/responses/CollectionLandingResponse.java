/*
 * Gson model of a collection landing payload, with the collection and its artist as single tiles
 * and five tile lists for albums, other, related, featured_on and similar; absent keys leave
 * fields null.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsTile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class CollectionLandingResponse {

    @SerializedName("collection")
    public TfsTile collection;

    @SerializedName("artist")
    public TfsTile artist;

    @SerializedName("albums")
    public ArrayList<TfsTile> albums;

    @SerializedName("other")
    public ArrayList<TfsTile> other;

    @SerializedName("related")
    public ArrayList<TfsTile> related;

    @SerializedName("featured_on")
    public ArrayList<TfsTile> featured_on;

    @SerializedName("similar")
    public ArrayList<TfsTile> similar;
}
