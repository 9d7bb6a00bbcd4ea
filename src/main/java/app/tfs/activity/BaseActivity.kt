package app.tfs.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.tfs.model.TfsTile
import args.ScreenNamed

/** Base of the app's screens; each one names itself through [screenName]. */
abstract class BaseActivity : AppCompatActivity(), ScreenNamed {

    abstract override val screenName: String

    /** Shows [fragment] over the screen's content; Back closes it. */
    open fun openFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit()
    }

    /** Plays [items] from [startPosition]; the playback step fills this in. */
    open fun playItems(items: ArrayList<TfsTile>?, p2: Boolean, shuffle: Boolean, p4: Boolean, p5: Boolean, startPosition: Int) {
    }
}
