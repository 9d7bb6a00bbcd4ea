/*
 * Gson model of a vote reply: a message string and the poll as a TfsPoll, both null when absent.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class PollVoteResponse {

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("poll")
    public TfsPoll poll;
}
