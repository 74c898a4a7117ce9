/*
 * Shows a login form for a citizen ID and password and passes each user action to the hosting
 * context, which onAttach requires to implement OnFragmentInteractionListener. An ID given to
 * newInstance travels through the arguments into the ID field. Login, register and skip-login
 * requests carry the field text read at tap time, and the host reports problems back through
 * displayError.
 */
package th.go.weldeto.fragments

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import th.go.weldeto.R

class LoginFragment : Fragment() {
    interface OnFragmentInteractionListener {
        fun onLogin(sender: LoginFragment, citizenID: String, password: String)
        fun onForgotPassword(citizenID: String)
        fun onRegister(citizenID: String)
        fun onSkipLogin()
    }

    /**
     * Null when the fragment is created without arguments; onViewCreated copies it into the ID
     * field.
     */
    private var citizenID: String? = null
    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            citizenID = it.getString(ARG_CITIZEN_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.etCitizenId).setText(citizenID)

        // Passes this fragment as sender so the listener has a reference back to it, for example
        // to call displayError.
        requireView().findViewById<Button>(R.id.email_sign_in_button).setOnClickListener {
            mListener?.onLogin(this,
                requireView().findViewById<EditText>(R.id.etCitizenId).text.toString(),
                requireView().findViewById<EditText>(R.id.etPassword).text.toString()
            )
        }

        requireView().findViewById<Button>(R.id.btRegister).setOnClickListener {
            mListener?.onRegister(requireView().findViewById<EditText>(R.id.etCitizenId).text.toString())
        }

        requireView().findViewById<Button>(R.id.btSkipLogin).setOnClickListener {
            mListener?.onSkipLogin()
        }

        requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            // The positive button has no listener, so tapping it only closes the dialog.
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setTitle(R.string.fpw_header)
            alertDialog.setMessage(R.string.fpw_detail)
            alertDialog.setPositiveButton("ตกลง", null)
            alertDialog.show()
        }
    }

    /**
     * Clears both errors first so an earlier message never lingers, then sets only the non-null
     * ones. The ID check runs second, so it wins focus: with both errors given, the cursor lands
     * in the ID field, and with both null, no field is focused.
     */
    fun displayError(citizenIDErr: String?, passwordErr: String?) {
        requireView().findViewById<EditText>(R.id.etCitizenId).error = null
        requireView().findViewById<EditText>(R.id.etPassword).error = null

        var focusView:View? = null
        if (passwordErr != null) {
            requireView().findViewById<EditText>(R.id.etPassword).error = passwordErr
            focusView = requireView().findViewById(R.id.etPassword)
        }

        if (citizenIDErr != null) {
            requireView().findViewById<EditText>(R.id.etCitizenId).error = citizenIDErr
            focusView = requireView().findViewById(R.id.etCitizenId)
        }

        focusView?.requestFocus()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host fails at attach time rather than leaving taps unhandled.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, the ?. calls in the click handlers do nothing.
        mListener = null
    }

    companion object {
        private const val ARG_CITIZEN_ID = "cid"
        /**
         * Arguments are kept across fragment recreation, so the ID survives it.
         */
        fun newInstance(citizenID: String) = LoginFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_CITIZEN_ID, citizenID)
            }
        }
    }
}
