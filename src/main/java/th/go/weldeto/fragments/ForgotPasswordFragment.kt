/*
 * Collects a forgotten-password form and hands a filled RegisterModel to the host activity. The
 * form has citizen ID, laser ID, a new password typed twice, first and last name, and a birth date
 * picked from a dialog. The host must implement OnFragmentInteractionListener; onAttach captures
 * it and onDetach clears it. onDateSet stores the picked date and labels the date button with a
 * Buddhist Era year. validateInput checks every field, marks errors on the views and copies valid
 * values into the model, and only a fully valid form reaches onForgotPasswordSubmit.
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
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.layernet.thaidatetimepicker.date.DatePickerDialog

import java.util.Calendar

import th.go.weldeto.R
import th.go.weldeto.models.RegisterModel
import th.go.weldeto.utils.ValidationUtil
import th.go.weldeto.views.DOPCheckBox
import th.go.weldeto.views.LaserIDExampleDialog

class ForgotPasswordFragment : Fragment(), DatePickerDialog.OnDateSetListener {
    /**
     * Read from the arguments in onCreate; stays null when the fragment has no arguments.
     */
    private var citizenID: String? = null
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Null until a date is picked in the dialog; validateInput fails while it is null.
     */
    private var birthdate: Calendar? = null


    /**
     * Submit receives a model only after validateInput returned true; cancel runs with no checks.
     */
    interface OnFragmentInteractionListener {
        fun onForgotPasswordSubmit(registerModel: RegisterModel)
        fun onForgotPasswordCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            citizenID = it.getString(ARG_CITIZENID)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throwing here means the click handlers can dereference mListener with !! while the
        // fragment is attached.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both password fields switch between hidden and visible together, so the confirm field
        // always matches the main one.
        requireView().findViewById<DOPCheckBox>(R.id.cbShowPassword).setOnCheckedChangeListener { compoundButton, checked ->
            if (checked) {
                requireView().findViewById<EditText>(R.id.etPassword).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                requireView().findViewById<EditText>(R.id.etPasswordConfirm).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                requireView().findViewById<EditText>(R.id.etPassword).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.etPasswordConfirm).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }

        requireView().findViewById<Button>(R.id.btConfirm).setOnClickListener {
            // A fresh model on each tap; validateInput fills it field by field, and the listener
            // gets it only if every check passed.
            val registerModel = RegisterModel()
            if (validateInput(registerModel)) {
                mListener!!.onForgotPasswordSubmit(registerModel)
            }
        }
        requireView().findViewById<Button>(R.id.btCancel).setOnClickListener {
            mListener!!.onForgotPasswordCancel()
        }

        requireView().findViewById<Button>(R.id.btSetBirthDate).setOnClickListener {
            activity?.also {
                // Opens at 1 January 1957 (Calendar months start at 0) with the year list first;
                // the picked date comes back to this fragment's onDateSet.
                val datePickerDialog = DatePickerDialog.newInstance(
                    this, 1957, 0, 1
                )
                datePickerDialog.showYearPickerFirst(true)
                datePickerDialog.show(it.fragmentManager, "datepicker")


            }
        }

        requireView().findViewById<LinearLayout>(R.id.btLaserIDExample).setOnClickListener {
            activity?.also {
                LaserIDExampleDialog.create(it).show()
            }
        }
    }


    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Runs every check without stopping at the first failure, so all invalid fields show errors;
     * each failure calls requestFocus, so focus ends on the last invalid one. Returns false when
     * there is no activity.
     */
    fun validateInput(registerModel: RegisterModel): Boolean {
        return activity?.let { ctx ->
            var result = true
            requireView().findViewById<EditText>(R.id.etCitizenId).apply {
                // ValidationUtil gives null for valid text or a message that the field displays;
                // assigning null clears an earlier error.
                error = ValidationUtil.validateCitizenID(ctx, text.toString())
                if (error != null) {
                    requestFocus()
                    result = false
                } else {
                    registerModel.citizenID = text.toString()
                }
            }

            requireView().findViewById<EditText>(R.id.etCitizenLaserID).apply {
                error = ValidationUtil.validateCitizenLaserID(ctx, text.toString())
                if (error != null) {
                    requestFocus()
                    result = false
                } else {
                    registerModel.citizenLaserID = text.toString()
                }
            }

            requireView().findViewById<EditText>(R.id.etPassword).apply {
                error = ValidationUtil.validatePassword(ctx, text.toString())
                if (error != null) {
                    requestFocus()
                    result = false
                } else {
                    registerModel.password = text.toString()
                }
            }

            // Compared with the current password text even if that password failed; only the main
            // password is copied into the model.
            requireView().findViewById<EditText>(R.id.etPasswordConfirm).apply {
                error = ValidationUtil.validatePasswordConfirm(
                    ctx, requireView().findViewById<EditText>(R.id.etPassword).text.toString(), text.toString()
                )
                if (error != null) {
                    requestFocus()
                    result = false
                }
            }

            requireView().findViewById<EditText>(R.id.etName).apply {
                error = ValidationUtil.validateName(ctx, text.toString())
                if (error != null) {
                    requestFocus()
                    result = false
                } else {
                    registerModel.name = text.toString()
                }
            }

            requireView().findViewById<EditText>(R.id.etLastName).apply {
                error = ValidationUtil.validateLastName(ctx, text.toString())
                if (error != null) {
                    requestFocus()
                    result = false
                } else {
                    registerModel.lastname = text.toString()
                }
            }

            // The date is judged by state, not button text, since only onDateSet sets it.
            if (birthdate == null) {
                requireView().findViewById<Button>(R.id.btSetBirthDate).apply {
                    error = "Test"
                    requestFocus()
                    result = false
                }
            } else {
                registerModel.birthdate = birthdate
            }

            // Example: valid IDs and passwords with an empty last name and no date give false,
            // leaving the model with the IDs, password and name but no lastname or birthdate.
            result
        } ?: false

    }


    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // getInstance keeps the current time of day; set replaces only the year, month and day.
        birthdate = Calendar.getInstance().apply {
            set(year, monthOfYear, dayOfMonth)
        }
        // Year is shown in the Thai Buddhist Era
        var newStrData = String.format("%1\$te %1\$tb ", birthdate) + (year + 543)

        // The label uses %te (day without leading zero) and %tb (short month name in the default
        // locale); year 1990, month 0, day 5 gives "5 Jan 2533" in English, since 1990 + 543 =
        // 2533.
        requireView().findViewById<Button>(R.id.btSetBirthDate).apply {
            text = newStrData
        }
    }

    companion object {

        private var ARG_CITIZENID = "ARG_CITIZENID"

        /**
         * Passing the ID through the arguments lets it survive re-creation of the fragment.
         */
        fun newInstance(citizenID: String) =
            ForgotPasswordFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CITIZENID, citizenID)
                }
            }
    }
}
