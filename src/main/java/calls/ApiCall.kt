package calls

import io.reactivex.rxjava3.core.Single

/** A request to the content API, as the service returns it. */
typealias ApiCall<T> = Single<T>
