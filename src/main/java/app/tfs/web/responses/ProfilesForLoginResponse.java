/*
 * Gson model of the profiles offered at login, together with the max_offline_days and max_profiles
 * limits that LoginResponse also carries.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsProfile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class ProfilesForLoginResponse {

    @SerializedName("profiles")
    public ArrayList<TfsProfile> profiles;

    @SerializedName("max_offline_days")
    public Integer max_offline_days;

    @SerializedName("max_profiles")
    public Integer max_profiles;
}
