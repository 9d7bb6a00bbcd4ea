package utils

/** A flag as the API sends it: 1 or 0, null left out of the query. */
fun Boolean?.asFlag(): Int? = this?.let { if (it) 1 else 0 }
