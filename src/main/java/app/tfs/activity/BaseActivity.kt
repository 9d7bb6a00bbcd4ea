package app.tfs.activity

import androidx.appcompat.app.AppCompatActivity
import args.ScreenNamed

/** Base of the app's screens; each one names itself through [screenName]. */
abstract class BaseActivity : AppCompatActivity(), ScreenNamed {

    abstract override val screenName: String
}
