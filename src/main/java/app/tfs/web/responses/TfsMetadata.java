/*
 * Gson model of the meta block, holding only a TfsPagination object.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TfsMetadata {

    @SerializedName("pagination")
    public TfsPagination pagination;
}
