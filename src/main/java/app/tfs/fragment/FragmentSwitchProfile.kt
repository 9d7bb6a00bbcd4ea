package app.tfs.fragment

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.tfs.R
import app.tfs.web.responses.ProfilesForLoginResponse
import common.StringTemplate
import r.Json
import settings.AppSettings

/** Lists the account's profiles; choosing one makes it the current profile. */
class FragmentSwitchProfile : Fragment(R.layout.fragment_switch_profile) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val profiles = Json.gson().fromJson(args.getString(ARG_PROFILES), ProfilesForLoginResponse::class.java).profiles.orEmpty()
        view.findViewById<TextView>(R.id.textLoginName).text =
            StringTemplate(requireContext(), R.string.logged_in_as_x).put("X", args.getString(ARG_LOGIN_NAME)).format()
        val list = view.findViewById<ListView>(R.id.listProfiles)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, profiles.map { it.name })
        list.setItemChecked(profiles.indexOfFirst { it.id == AppSettings.currentProfile.get()?.id }, true)
        list.setOnItemClickListener { _, _, position, _ ->
            AppSettings.currentProfile.set(profiles[position])
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        private const val ARG_PROFILES = "profiles"
        private const val ARG_LOGIN_NAME = "login_name"

        fun newInstance(response: ProfilesForLoginResponse, loginName: String?): FragmentSwitchProfile =
            FragmentSwitchProfile().apply { arguments = bundleOf(ARG_PROFILES to Json.gson().toJson(response), ARG_LOGIN_NAME to loginName) }
    }
}
