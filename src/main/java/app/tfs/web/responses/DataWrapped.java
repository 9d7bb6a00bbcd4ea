/*
 * Generic holder for a payload nested under a "data" key, as ArtistLandingResponse uses.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class DataWrapped<T> {

    @Expose
    @SerializedName("data")
    public T data;
}
