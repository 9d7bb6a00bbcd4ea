package calls

import retrofit2.Call
import retrofit2.await

object CallAwait {
    /** Runs the call without blocking; a non-2xx answer throws retrofit2.HttpException. */
    suspend fun <T : Any> await(call: Call<T>): T = call.await()
}
