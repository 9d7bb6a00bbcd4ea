/*
 * Gson model of a category landing payload: the category tile and four tile lists (featured,
 * artists, releases and trending), each null when its key is absent.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsTile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class CategoryLandingResponse {

    @SerializedName("category")
    public TfsTile category;

    @SerializedName("featured")
    public ArrayList<TfsTile> featured;

    @SerializedName("artists")
    public ArrayList<TfsTile> artists;

    @SerializedName("releases")
    public ArrayList<TfsTile> releases;

    @SerializedName("trending")
    public ArrayList<TfsTile> trending;
}
