/*
 * Gson model of a login reply: the profile, device id, token, and the limits on offline days and
 * profiles, with every field null when absent.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsProfile;

import com.google.gson.annotations.SerializedName;

@Keep
public class LoginResponse {

    @SerializedName("profile")
    public TfsProfile profile;

    @SerializedName("device_id")
    public String device_id;

    @SerializedName("token")
    public String token;

    @SerializedName("max_offline_days")
    public Integer max_offline_days;

    @SerializedName("max_profiles")
    public Integer max_profiles;
}
