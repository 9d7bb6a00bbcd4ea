/*
 * Gson model of a play reply: a url plus Integer content and stream ids, each nullable.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PlayContentResponse {

    @SerializedName("url")
    public String url;

    @SerializedName("content_id")
    public Integer content_id;

    @SerializedName("stream_id")
    public Integer stream_id;
}
