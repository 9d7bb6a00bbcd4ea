/*
 * Gson model with device_id and device_name strings, both null when absent.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LastUsedDeviceResponse {

    @SerializedName("device_id")
    public String device_id;

    @SerializedName("device_name")
    public String device_name;
}
