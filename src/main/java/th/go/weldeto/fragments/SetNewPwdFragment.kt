/*
 * Shows a change-password form with old, new and confirm fields, checks the new and confirm
 * entries, and passes the old and new passwords to the hosting context. The host must implement
 * OnFragmentInteractionListener. onAttach stores it and onDetach clears it, so button presses
 * reach the host only while the fragment is attached. The confirm button runs validateInput, which
 * marks bad fields with error text, before calling onChangePassword. The host can report a later
 * failure back through displayError, and a checkbox switches all three fields between masked and
 * visible text.
 */
package th.go.weldeto.fragments

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import th.go.weldeto.R
import th.go.weldeto.utils.ValidationUtil
import th.go.weldeto.views.DOPCheckBox

/**
 * Bundle keys read in onCreate and written by newInstance; both sides must use these same
 * constants.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SetNewPwdFragment : Fragment() {

    /**
     * Filled from the arguments in onCreate; stays null when the fragment is created without
     * arguments.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * Host callback, set in onAttach and reset to null in onDetach.
     */
    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_set_new_pwd, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The old and new passwords are read at click time, and only after validation passes; the
        // confirm field is compared but never sent.
        requireView().findViewById<Button>(R.id.btChgPswConfirm).setOnClickListener {
            if (validateInput() && mListener != null) {
                mListener!!.onChangePassword(
                        requireView().findViewById<EditText>(R.id.etOldPassword).text.toString(),
                        requireView().findViewById<EditText>(R.id.etNewPassword).text.toString())

            }
        }
        // Cancel skips validation entirely and just notifies the host.
        requireView().findViewById<Button>(R.id.btChgPswCancel).setOnClickListener {
            if (mListener != null) {
                mListener!!.onChangePasswordProfileCancelUpdate()
            }
        }

        // Toggles between masked and plain text for all three password fields, keeping the cursor at the end
        requireView().findViewById<DOPCheckBox>(R.id.checkbox_ShowPswSetNewPsw).setOnCheckedChangeListener() { buttonView, isChecked ->
            if (!isChecked) {
                // Each variation must be combined with TYPE_CLASS_TEXT; setSelection with the text
                // length puts the cursor after the last character, for example position 8 for an
                // 8-character entry.
                requireView().findViewById<EditText>(R.id.etOldPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.etOldPassword).setSelection(requireView().findViewById<EditText>(R.id.etOldPassword).text.length)
                requireView().findViewById<EditText>(R.id.etNewPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.etNewPassword).setSelection(requireView().findViewById<EditText>(R.id.etNewPassword).text.length)
                requireView().findViewById<EditText>(R.id.etConfirmNewPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.etConfirmNewPassword).setSelection(requireView().findViewById<EditText>(R.id.etConfirmNewPassword).text.length)
            }
            else{
                requireView().findViewById<EditText>(R.id.etOldPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                requireView().findViewById<EditText>(R.id.etOldPassword).setSelection(requireView().findViewById<EditText>(R.id.etOldPassword).text.length)
                requireView().findViewById<EditText>(R.id.etNewPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                requireView().findViewById<EditText>(R.id.etNewPassword).setSelection(requireView().findViewById<EditText>(R.id.etNewPassword).text.length)
                requireView().findViewById<EditText>(R.id.etConfirmNewPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                requireView().findViewById<EditText>(R.id.etConfirmNewPassword).setSelection(requireView().findViewById<EditText>(R.id.etConfirmNewPassword).text.length)
            }
        }
    }

    /**
     * Only the new and confirm fields are checked, not the old password. Both checks always run,
     * so both fields can show errors at once; if both fail, focus ends on the confirm field
     * because it asks for focus last.
     */
    private fun validateInput(): Boolean {
        var isValid = true

        requireView().findViewById<EditText>(R.id.etNewPassword).run {
            // A non-null result becomes the message shown on the field, and null clears any
            // earlier error; activity!! throws if the fragment is detached.
            error = ValidationUtil.validatePassword(activity!!, text.toString())
            if (error != null) {
                requestFocus()
                isValid = false
            }
        }
        requireView().findViewById<EditText>(R.id.etConfirmNewPassword).run {
            // Compares the new-password field's current text with this field's text.
            error = ValidationUtil.validatePasswordConfirm(activity!!, requireView().findViewById<EditText>(R.id.etNewPassword).text.toString(),
                    text.toString())
            if (error != null) {
                requestFocus()
                isValid = false
            }
        }
        return isValid
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // Fails at attach time, so a host without the listener interface never reaches the
            // click handlers.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
    /**
     * A null message does nothing. Any non-null message is shown on the old-password field, which
     * takes focus.
     */
    fun displayError(msgErr: String?) {
        // let returns the EditText from apply, so run focuses that same field; a null message
        // stops the chain before either step.
        msgErr?.let {
            requireView().findViewById<EditText>(R.id.etOldPassword).apply { error = it }
        }?.run {
            requestFocus()
        }
    }
    interface OnFragmentInteractionListener {
        fun onChangePassword(old_password: String, new_password: String)
        fun onChangePasswordProfileCancelUpdate()
    }

    companion object {

        /**
         * Puts both strings into the arguments Bundle, which onCreate reads back after creation or
         * re-creation.
         */
        fun newInstance(param1: String, param2: String) =
                SetNewPwdFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
