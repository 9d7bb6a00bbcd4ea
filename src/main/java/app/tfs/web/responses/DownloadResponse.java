/*
 * Gson model pairing a numeric id with a url, both of which may be null.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class DownloadResponse {

    @SerializedName("id")
    public Long id;

    @SerializedName("url")
    public String url;
}
