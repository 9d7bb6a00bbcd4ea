/*
 * Gson model holding a single message string, which is null when the key is absent.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class MessageResponse {

    @Expose
    @SerializedName("message")
    public String message;
}
