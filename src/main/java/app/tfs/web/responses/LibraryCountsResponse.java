/*
 * Gson model of library counts: a nested object of Integer counts for each kind, plus latest and
 * next tile lists.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsTile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class LibraryCountsResponse {

    @SerializedName("counts")
    public LibraryCountsResponseInner counts;

    /**
     * The explicit null initializers match the default; Gson overwrites them only when the key is
     * present.
     */
    @SerializedName("latest")
    public ArrayList<TfsTile> latest = null;

    @SerializedName("next")
    public ArrayList<TfsTile> next = null;

    @Keep
    public static class LibraryCountsResponseInner {

        @SerializedName("saved")
        public Integer saved;

        @SerializedName("subscribed")
        public Integer subscribed;

        @SerializedName("progress")
        public Integer progress;

        /**
         * This latest is a count inside counts, separate from the outer latest tile list that uses
         * the same JSON key.
         */
        @SerializedName("latest")
        public Integer latest;

        @SerializedName("content")
        public Integer content;

        @SerializedName("artist")
        public Integer artist;

        @SerializedName("collection")
        public Integer collection;

        @SerializedName("playlist")
        public Integer playlist;
    }
}
