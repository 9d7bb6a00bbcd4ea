package common

import android.content.Context
import androidx.annotation.StringRes

/** A string resource whose `{KEY}` placeholders are filled by [put], e.g. "See more by {X}". */
class StringTemplate(context: Context, @StringRes res: Int) {
    private var text: String = context.getString(res)

    fun put(key: String, value: String?): StringTemplate {
        text = text.replace("{$key}", value ?: "")
        return this
    }

    fun putNumber(key: String, value: Number): StringTemplate = put(key, value.toString())

    fun format(): String = text
}
