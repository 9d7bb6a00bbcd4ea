package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/** Paging of a list response; a total the server leaves out stays null. */
@Keep
public class TfsPagination {
    @SerializedName("total")
    public Integer total;
}
