package fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.tfs.MyApp
import app.tfs.R
import app.tfs.activity.BaseActivity
import app.tfs.web.error.ApiError
import config.AppConfig
import settings.AppSettings
import util.applyText

/** The login screen: email and password checked by the API, then on to the main screen. */
class StartupFragment : Fragment(R.layout.fragment_startup) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val email = view.findViewById<EditText>(R.id.editUsername)
        val password = view.findViewById<EditText>(R.id.editPassword)
        view.findViewById<Button>(R.id.btnSignIn).setOnClickListener {
            signIn(email.text.toString().trim(), password.text.toString())
        }
    }

    private fun signIn(email: String, password: String) {
        val error = requireView().findViewById<TextView>(R.id.textError)
        if (email.isEmpty() || password.isEmpty()) {
            error.applyText(getString(R.string.enter_email_and_password))
            return
        }
        error.applyText(null)
        val host = requireActivity() as BaseActivity
        host.showProgress(true)
        host.addDisposable(MyApp.getServiceLocator(host).authManager.signIn(email, password, null)
            .subscribe({
                host.showProgress(false)
                AppSettings.loginName.set(email)
                MyApp.get(host).scheduleWorkers()
                startActivity(Intent(host, AppConfig.getMainActivityClass()))
                host.finish()
            }, { e ->
                host.showProgress(false)
                error.applyText(ApiError(e).fromLogin(true).getErrorString(host))
            }))
    }
}
