package calls

import io.reactivex.rxjava3.core.Single

/** One request to the content API, answered once. */
typealias ApiCall<T> = Single<T>
