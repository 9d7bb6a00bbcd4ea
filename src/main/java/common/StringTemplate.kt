package common

import android.content.Context
import androidx.annotation.StringRes

/** A string resource whose placeholders (e.g. "X") are replaced by values. */
class StringTemplate(context: Context, @StringRes res: Int) {
    private var text: String = context.getString(res)

    fun put(key: String, value: String?): StringTemplate {
        text = text.replace(key, value ?: "")
        return this
    }

    fun format(): String = text
}
