package fragmentargs

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/** Marks a fragment whose arguments are one Parcelable under [ARGS_KEY]. */
interface ArgsHolder

const val ARGS_KEY = "PARCEL_ARGUMENTS"

fun <T : Parcelable> readArg(key: String, args: Bundle?, type: KClass<T>): T? =
        args?.let { BundleCompat.getParcelable(it, key, type.java) }

fun <F : Fragment> F.withArgs(args: Parcelable): F {
    arguments = (arguments ?: Bundle()).apply { putParcelable(ARGS_KEY, args) }
    return this
}
