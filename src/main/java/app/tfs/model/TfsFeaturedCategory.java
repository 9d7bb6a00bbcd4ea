/*
 * Pairs a category tile with its list of content tiles.
 */
package app.tfs.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class TfsFeaturedCategory {
	@SerializedName("category")
	public TfsTile category;

	@SerializedName("data")
	public ArrayList<TfsTile> data;

	/**
	 * A null category, a null list or an empty list all count as empty.
	 */
	public static boolean isEmpty(@Nullable TfsFeaturedCategory category) {
		return (category == null
		|| category.data == null
		|| category.data.size()==0);
	}
}
