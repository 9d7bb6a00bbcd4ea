/*
 * Gson model of a paged list: a data array plus meta carrying pagination.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class PagedResponse<T> {

    @SerializedName("meta")
    public TfsMetadata meta;

    @SerializedName("data")
    public ArrayList<T> data;

    /**
     * Wraps a complete list with meta left null, so no pagination info is available; the given
     * list is stored, not copied.
     */
    public static <T> PagedResponse<T> fromSinglePage(final ArrayList<T> data) {

        PagedResponse<T> ret = new PagedResponse<>();
        ret.data = data;

        return ret;
    }

    public static final String SORT_POPUL = "popul";
    public static final String SORT_ALPHA = "alpha";
}
