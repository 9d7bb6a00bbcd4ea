/*
 * Gson model carrying a single url string, which is null when the response omits it.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class ControlCenterResponse {

    @Expose
    @SerializedName("url")
    public String url;
}
