package utils

/** Null-safe equality of two optional strings. */
fun String?.isSameValue(other: String?): Boolean = this == other

/** A flag as the API sends it: 1 or 0, null left out of the query. */
fun Boolean?.asFlag(): Int? = this?.let { if (it) 1 else 0 }
