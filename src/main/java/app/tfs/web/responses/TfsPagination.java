package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/** Paging of a list response; fields the server leaves out stay null. */
@Keep
public class TfsPagination {
    @SerializedName("total")
    public Integer total;
    @SerializedName("page")
    public Integer page;
    @SerializedName("offset")
    public Integer offset;
    @SerializedName("limit")
    public Integer limit;
}
