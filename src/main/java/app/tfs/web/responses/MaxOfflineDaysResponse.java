/*
 * Gson model holding only the max_offline_days limit as a nullable Integer.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MaxOfflineDaysResponse {

    @SerializedName("max_offline_days")
    public Integer max_offline_days;
}
