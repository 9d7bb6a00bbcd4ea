/*
 * Shows the profiles from a sign-in answer as a single-choice list. When a row is tapped, it signs
 * in again with the stored login name, the typed password and that profile's id. newInstance packs
 * the answer as a JSON string, plus the login name, into the arguments, and onViewCreated reads
 * both back, so the fragment has to be built through newInstance. While the request runs, the host
 * activity shows progress. Success pops this fragment off the back stack; an empty password or a
 * failure moves the check back to the current profile and shows a message.
 */
package app.tfs.fragment

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.tfs.MyApp
import app.tfs.R
import app.tfs.activity.BaseActivity
import app.tfs.web.error.ApiError
import app.tfs.web.responses.ProfilesForLoginResponse
import common.StringTemplate
import util.Json
import settings.AppSettings
import util.applyText

/** Lists the account's profiles; choosing one signs in again as that profile with the account's password. */
class FragmentSwitchProfile : Fragment(R.layout.fragment_switch_profile) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // If the answer has no profiles list, an empty list is used, and the adapter below then
        // shows no rows.
        val profiles = Json.gson().fromJson(args.getString(ARG_PROFILES), ProfilesForLoginResponse::class.java).profiles.orEmpty()
        view.findViewById<TextView>(R.id.textLoginName).text =
            StringTemplate(requireContext(), R.string.logged_in_as_x).put("X", args.getString(ARG_LOGIN_NAME)).format()
        val list = view.findViewById<ListView>(R.id.listProfiles)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, profiles.map { it.name })
        // This is -1 when no profile is current or the current profile is not in this answer.
        val current = profiles.indexOfFirst { it.id == AppSettings.currentProfile.get()?.id }
        list.setItemChecked(current, true)
        val password = view.findViewById<EditText>(R.id.editPassword)
        val error = view.findViewById<TextView>(R.id.textError)
        list.setOnItemClickListener { _, _, position, _ ->
            if (password.text.isEmpty()) {
                error.applyText(getString(R.string.enter_password))
                // The tap has already moved the check to the tapped row, so it is moved back to
                // show that the current profile is still in use.
                list.setItemChecked(current, true)
                return@setOnItemClickListener
            }
            error.applyText(null)
            val host = requireActivity() as BaseActivity
            host.showProgress(true)
            // The subscription is registered with the host activity, not with this fragment. The
            // callbacks below work on that activity and on this fragment's list and views.
            host.addDisposable(MyApp.getServiceLocator(host).authManager.signIn(args.getString(ARG_LOGIN_NAME).orEmpty(),
                password.text.toString(), profiles[position].id)
                .subscribe({
                    host.showProgress(false)
                    parentFragmentManager.popBackStack()
                }, { e ->
                    host.showProgress(false)
                    // Same reason as the empty-password case: a failed sign-in leaves the old
                    // profile in use, so the list goes back to it.
                    list.setItemChecked(current, true)
                    error.applyText(ApiError(e).fromLogin(true).getErrorString(host))
                }))
        }
    }

    companion object {
        private const val ARG_PROFILES = "profiles"
        private const val ARG_LOGIN_NAME = "login_name"

        fun newInstance(response: ProfilesForLoginResponse, loginName: String?): FragmentSwitchProfile =
            FragmentSwitchProfile().apply { arguments = bundleOf(ARG_PROFILES to Json.gson().toJson(response), ARG_LOGIN_NAME to loginName) }
    }
}
