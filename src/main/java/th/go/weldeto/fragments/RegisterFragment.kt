/*
 * Shows a registration form that gathers identity, password, address and birth-date data for one
 * person plus a second set of "Reg" fields, then passes every value to the host activity.
 * Province, district and subdistrict choices come from DOPServices as a cascade. Provinces load
 * when the view is created, choosing a province fetches its districts, and choosing a district
 * fetches its subdistricts; each level fills parallel name and code arrays that back AlertDialog
 * pickers. One shared disposable holds whichever fetch is current. On confirm, validateInput fills
 * a RegisterModel and builds Buddhist-era date strings before onRegisterSubmit is called on the
 * listener set in onAttach.
 */
package th.go.weldeto.fragments

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.layernet.thaidatetimepicker.date.DatePickerDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_register.*
import th.go.weldeto.R
import th.go.weldeto.models.DOPServicesModel
import th.go.weldeto.models.RegisterModel
import th.go.weldeto.services.DOPServices
import th.go.weldeto.utils.ValidationUtil
import th.go.weldeto.views.LaserIDExampleDialog

class RegisterFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Set in onAttach to the host context, which must implement the interface, and cleared in
     * onDetach.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Holds only the most recent area subscription; each province, district or subdistrict fetch
     * overwrites it, and onDestroyView disposes whatever it holds at that time.
     */
    var disposable: Disposable? = null
    /**
     * Filled by onDateSet when OldBirth is "1"; while it is null, validateInput fails and marks
     * the birth-date button.
     */
    var birthdate: Calendar? = null
    /**
     * Filled by onDateSet for the second button, or copied from birthdate when cbUseSameData is
     * checked; null fails validation the same way.
     */
    var Regbirthdate: Calendar? = null
    /**
     * Read from the ARG_CID argument in onCreate.
     */
    private var citizenID: String? = null
    /**
     * Built by validateInput from the "dd MMMM " Thai-locale pattern plus the Buddhist-era year.
     * For 5 March 1960 it is "05 ", the Thai month name, then "2503"; this string, not the
     * Calendar, is what gets submitted.
     */
    private var bdString: String? = null
    private var RegbdString: String? = null
    /**
     * The area codes and name follow the cascade: a later choice is reset to null whenever a
     * higher level's dialog is opened.
     */
    internal var tambolCode: String? = null
    internal var amphurCode: String? = null
    internal var provinceCode: String? = null
    internal var provinceName: String? = null
    /**
     * Hold the chosen titleChoices text, not an index; null means no title has been picked yet.
     */
    internal var nameTitle: String? = null
    internal var regTitle: String? = null
    /**
     * "1" means the main birth-date button opened the picker, and "2" means the Reg one; onDateSet
     * reads it to choose which Calendar to fill.
     */
    private var OldBirth: String? = null
    /**
     * Names and codes are paired by index, so the picker reads position which in the name array
     * and takes the code at the same position.
     */
    var province_all: Array<String> = arrayOf()
    var province_codes: Array<String> = arrayOf()
    var amphur_c_all: Array<String> = arrayOf()
    var amphur_c_codes: Array<String> = arrayOf()
    var tambon_all: Array<String> = arrayOf()
    var tambon_all_code: Array<String> = arrayOf()
    /**
     * Copies the array into a list, adds the element, removes repeats and returns a new array. For
     * example, append(["A","B"], "A") returns ["A","B"], so a repeated value is never added twice.
     */
    fun append(arr: Array<String>, element: String): Array<String> {
        val list: MutableList<String> = arr.toMutableList()
        list.add(element)
        return list.distinct().toTypedArray()
    }

    /**
     * Must be implemented by the host activity; onAttach throws otherwise.
     */
    interface OnFragmentInteractionListener {
        /**
         * Parameters come in three groups: the main person's identity and login, the address, and
         * then the Reg person's fields.
         */
        fun onRegisterSubmit(id: String,
                             laserId: String,
                             prefix: Int,
                             name: String,
                             lastname: String,
                             birthDate: String,
                             tel: String,
                             password: String,

                             address_no: String,
                             moo: String,
                             alley: String,
                             soi: String,
                             road: String,
                             tambol: String,
                             ampur: String,
                             province: String,
                             postal_code: String,
                             email: String,

                             reg_pid: String,
                             reg_prefix: String,
                             reg_name: String,
                             reg_lastname: String,
                             reg_laser_id: String,
                             reg_birthdate: String,
                             reg_tel: String,
                             reg_email: String)
        fun onRegisterCancel()
    }

    /**
     * Lazy because getString needs the fragment to be attached. The order matters: confirm sends
     * the index plus 3 as prefix, so the first choice sends 3 and the third sends 5.
     */
    val titleChoices: Array<String> by lazy {
        arrayOf(
                getString(R.string.register_name_title_mr),
                getString(R.string.register_name_title_ms),
                getString(R.string.register_name_title_mrs)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist only when the fragment was made through newInstance.
        arguments?.let {
            citizenID = it.getString(ARG_CID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The province list loads once per view creation; an error shows the request-failed
        // snackbar and leaves the province dialog empty.
        disposable = DOPServices.instance.fetchProvince()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result: DOPServicesModel.ProvinceResult ->

                            for (i in result.result) {
                                // Each province from the response adds its name and code at the
                                // same position in the two arrays.
                                province_all = append(province_all, i.area_name_th)
                                province_codes = append(province_codes, i.area_code)
                            }

                        },
                        { Snackbar.make(requireView(), R.string.error_request_failed, Snackbar.LENGTH_LONG).show() }
                )

        // The picked title is kept both as the button label and in nameTitle, which validateInput
        // checks.
        btSetTitle.setOnClickListener {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(getString(R.string.register_name_title_title))
            builder.setItems(titleChoices) { dialog, which ->
                dialog.dismiss()
                btSetTitle.text = titleChoices[which]
                nameTitle = titleChoices[which]
            }
            builder.show()
        }

        // Same picker as the main title, but it writes regTitle, the value used for reg_prefix.
        btSetRegTitle.setOnClickListener {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(getString(R.string.register_name_title_title))
            builder.setItems(titleChoices) { dialog, which ->
                dialog.dismiss()
                btSetRegTitle.text = titleChoices[which]
                regTitle = titleChoices[which]
            }
            builder.show()
        }

        // Shows whatever subdistricts have arrived for the current district; the picked code comes
        // from the same index in tambon_all_code.
        btSetTambol.setOnClickListener {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(getString(R.string.register_address_tambol_choose))
            builder.setItems(tambon_all) { dialog, which ->
                dialog.dismiss()
                btSetTambol.text = tambon_all[which]
                tambolCode = tambon_all_code[which]
            }
            builder.show()
        }

        btSetAmpur.setOnClickListener {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(getString(R.string.register_address_ampur_choose))

            // Choosing a new district invalidates the subdistrict list and choice, so they are
            // cleared before the dialog opens.
            tambon_all = arrayOf()
            tambon_all_code = arrayOf()
            tambolCode = null
            btSetTambol.text = getString(R.string.register_address_tambol_choose)
            builder.setItems(amphur_c_all) { dialog, which ->
                dialog.dismiss()
                btSetAmpur.text = amphur_c_all[which]
                amphurCode = amphur_c_codes[which]
                // Each fetch cancels the one before it, so a late answer for an earlier district
                // cannot add to this list; results arrive asynchronously, so the subdistrict list
                // may still be empty when its dialog is first opened.
                disposable?.dispose()
                disposable = DOPServices.instance.fetchTambon(amphur_c_codes[which])
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { result: DOPServicesModel.ProvinceResult ->
                                    for (i in result.result) {
                                        tambon_all = append(tambon_all, i.area_name_th)
                                        tambon_all_code = append(tambon_all_code, i.area_code)
                                    }

                                },
                                { Snackbar.make(requireView(), R.string.error_request_failed, Snackbar.LENGTH_LONG).show() }

                        )
            }
            builder.show()

        }

        // The province list shows only after the onViewCreated fetch has succeeded.
        btSetProvince.setOnClickListener {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(getString(R.string.register_address_province_choose))

            // Opening the province dialog clears the district and subdistrict lists, labels and
            // choices, so neither can be kept from another province.
            amphur_c_all = arrayOf()
            amphur_c_codes = arrayOf()
            btSetAmpur.text = getString(R.string.register_address_ampur_choose)
            amphurCode = null
            tambon_all = arrayOf()
            tambon_all_code = arrayOf()
            btSetTambol.text = getString(R.string.register_address_tambol_choose)
            tambolCode = null

            builder.setItems(province_all) { dialog, which ->
                dialog.dismiss()
                btSetProvince.text = province_all[which]
                provinceName = province_all[which]
                provinceCode = province_codes[which]
                // Cancels any earlier area fetch, including a district fetch still running for
                // another province, so its late results cannot be added to the freshly cleared
                // district arrays.
                disposable?.dispose()
                disposable = DOPServices.instance.fetchAmphur(province_codes[which])
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { result: DOPServicesModel.ProvinceResult ->

                                    for (i in result.result) {
                                        // Districts of the chosen province fill the arrays that
                                        // the district dialog reads.
                                        amphur_c_all = append(amphur_c_all, i.area_name_th)
                                        amphur_c_codes = append(amphur_c_codes, i.area_code)
                                    }
                                },
                                { Snackbar.make(requireView(), R.string.error_request_failed, Snackbar.LENGTH_LONG).show() }
                        )


            }
            builder.show()
        }

        // Marks the main birth-date target before the shared date callback can run.
        btSetBirthDate.setOnClickListener { _ ->
            OldBirth = "1"
            // Months in Calendar are zero-based, so month 0 here opens the picker on January 1957.
            val datePickerDialog = DatePickerDialog.newInstance(this, 1957, 0, 1)
            // The picker opens on the year view, since the start year is usually far from the one
            // wanted.
            datePickerDialog.showYearPickerFirst(true)
            datePickerDialog.show(activity!!.fragmentManager, "datepicker")
        }

        // Marks the Reg birth-date target; any value other than "1" sends onDateSet to its else
        // branch.
        btSetRegBirthDate.setOnClickListener { _ ->
            OldBirth = "2"
            val datePickerDialog = DatePickerDialog.newInstance(this, 1957, 0, 1)
            datePickerDialog.showYearPickerFirst(true)
            datePickerDialog.show(activity!!.fragmentManager, "datepicker")
        }

        // A fresh model is built on each tap. The listener is called only when validateInput
        // returns true, after it has also refreshed bdString and RegbdString.
        btConfirm.setOnClickListener {
            val model = RegisterModel()
            if (validateInput(model)) {
                Log.d("วันเกิดผู้สูงอายุ API", bdString.toString())
                Log.d("วันเกิดผู้ยื่น API", RegbdString.toString())
                // The prefix is the title's position plus 3, so choosing the second title gives 1
                // + 3 = 4. Model fields that validateInput leaves null, such as an unchosen
                // district, pass through toString and arrive as the text "null".
                mListener!!.onRegisterSubmit(model.citizenID.toString(),
                        model.citizenLaserID.toString(),
                        titleChoices.indexOf(model.title) + 3,
                        model.name.toString(),
                        model.lastname.toString(),
                        bdString.toString(),
                        model.tel.toString(),
                        model.password.toString(),

                        model.address_no.toString(),
                        model.moo.toString(),
                        model.alley.toString(),
                        model.soi.toString(),
                        model.road.toString(),
                        model.tambol.toString(),
                        model.ampur.toString(),
                        model.province.toString(),
                        model.postal_code.toString(),
                        model.email.toString(),

                        model.reg_pid.toString(),
                        model.reg_prefix.toString(),
                        model.reg_name.toString(),
                        model.reg_lastname.toString(),
                        model.reg_laser_id.toString(),
                        RegbdString.toString(),
                        model.reg_tel.toString(),
                        model.reg_email.toString()
                )
            }
        }

        // Both laser ID fields open the same example dialog.
        btLaserIDExample.setOnClickListener { LaserIDExampleDialog.create(activity!!).show() }
        btRegLaserIDExample.setOnClickListener { LaserIDExampleDialog.create(activity!!).show() }

        // Unchecked masks both password fields and checked shows them. After each input-type
        // change, the cursor is moved back to the end of the text.
        cbShowPassword.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                etPassword.setSelection(etPassword.length())

                etPasswordConfirm.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                etPasswordConfirm.setSelection(etPasswordConfirm.length())
            } else {
                etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                etPassword.setSelection(etPassword.length())

                etPasswordConfirm.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                etPasswordConfirm.setSelection(etPasswordConfirm.length())
            }
        }

        // Unchecking clears every Reg field and restores the Thai placeholder labels. Checking
        // copies the main values once, so later edits to the main fields are not carried over
        // unless the box is checked again.
        cbUseSameData.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                etRegCitizenID.setText(null)
                etRegCitizenLaserID.setText(null)
                etRegName.setText(null)
                etRegLastName.setText(null)
                etRegTel.setText(null)
                etRegEmail.setText(null)
                btSetRegTitle.text = "คำนำหน้า(ผู้ยื่นขอ)"
                regTitle = null
                btSetRegBirthDate.text = "วัน/เดือน/ปีเกิด(ผู้ยื่นขอ)"
                Regbirthdate = null
            } else {
                btSetRegBirthDate.text = btSetBirthDate.text
                // Both properties now point to the same Calendar object. onDateSet always creates
                // a new instance, so picking a date later replaces the object rather than changing
                // the shared one.
                Regbirthdate = birthdate
                btSetRegTitle.text = btSetTitle.text
                regTitle = nameTitle
                etRegCitizenID.setText(etCitizenId.text)
                etRegCitizenLaserID.setText(etCitizenLaserID.text)
                etRegName.setText(etName.text)
                etRegLastName.setText(etLastName.text)
                etRegTel.setText(etTel.text)
                etRegEmail.setText(etEmail.text)
            }
        }

    }

    /**
     * Checks every field without stopping at the first failure, so all errors show at once.
     * Because each failing field requests focus in turn, focus ends on the last failure in check
     * order. Valid values are written into model as a side effect, and the method returns false
     * when the fragment has no activity.
     */
    private fun validateInput(model: RegisterModel): Boolean {
        if (activity != null) {
            var valid = true

            // The validator returns an error message, or null when the text passes; that return
            // value becomes the field's error and decides the branch below.
            etCitizenId.error = ValidationUtil.validateCitizenID(activity!!, etCitizenId.text.toString())
            if (etCitizenId.error != null) {
                etCitizenId.requestFocus()
                valid = false
            } else model.citizenID = etCitizenId.text.toString()

            etCitizenLaserID.error = ValidationUtil.validateCitizenLaserID(activity!!, etCitizenLaserID.text.toString())
            if (etCitizenLaserID.error != null) {
                etCitizenLaserID.requestFocus()
                valid = false
            } else model.citizenLaserID = etCitizenLaserID.text.toString()

            etPassword.error = ValidationUtil.validatePassword(activity!!, etPassword.text.toString())
            if (etPassword.error != null) {
                etPassword.requestFocus()
                valid = false
            } else model.password = etPassword.text.toString()

            // Compares the confirmation with the password text even when the password itself
            // failed; the confirmation is never stored in the model.
            etPasswordConfirm.error = ValidationUtil.validatePasswordConfirm(activity!!, etPassword.text.toString(), etPasswordConfirm.text.toString())
            if (etPasswordConfirm.error != null) {
                etPasswordConfirm.requestFocus()
                valid = false
            }

            etName.error = ValidationUtil.validateName(activity!!, etName.text.toString())
            if (etName.error != null) {
                etName.requestFocus()
                valid = false
            } else model.name = etName.text.toString()

            etLastName.error = ValidationUtil.validateLastName(activity!!, etLastName.text.toString())
            if (etLastName.error != null) {
                etLastName.requestFocus()
                valid = false
            } else model.lastname = etLastName.text.toString()

            etTel.error = ValidationUtil.validateTel(activity!!, etTel.text.toString())
            if (etTel.error != null) {
                etTel.requestFocus()
                valid = false
            } else model.tel = etTel.text.toString()

            if (birthdate == null) {
                // Marks the button itself with an error so the missing date is visible next to it.
                btSetBirthDate.error = "Test"
                btSetBirthDate.requestFocus()
                valid = false
            } else {
                btSetBirthDate.error = null
                model.birthdate = birthdate
                // The year is left out of the pattern and added separately as the Gregorian year
                // plus 543, so 1957 becomes 2500.
                val convertDate = SimpleDateFormat("dd MMMM ", Locale("th", "TH"))
                // Thai Buddhist-era year
                val buddhistYear = birthdate!!.get(Calendar.YEAR) + 543
                bdString = convertDate.format(birthdate!!.time) + buddhistYear.toString()
            }

            if (Regbirthdate == null) {
                btSetRegBirthDate.error = "Test"
                btSetRegBirthDate.requestFocus()
                valid = false
            } else {
                btSetRegBirthDate.error = null
                // The model receives Calendar.toString here, while the submitted Reg birth date is
                // RegbdString, formatted just below.
                model.reg_birthdate = Regbirthdate.toString()
                val convertDate = SimpleDateFormat("dd MMMM ", Locale("th", "TH"))
                val buddhistYear = Regbirthdate!!.get(Calendar.YEAR) + 543
                RegbdString = convertDate.format(Regbirthdate!!.time) + buddhistYear.toString()
            }

            if (nameTitle == null) {
                // An empty error string still counts as an error on the button.
                btSetTitle.error = ""
                btSetTitle.requestFocus()
                valid = false
            } else {
                btSetTitle.error = null
                model.title = nameTitle
            }
            // The check is on the name, but the model stores the province code; both are set
            // together by the province picker.
            if (provinceName == null) {
                btSetProvince.error = ""
                btSetProvince.requestFocus()
                valid = false
            } else {
                btSetProvince.error = null
                model.province = provinceCode
            }

            // The village and the address number are joined with no separator, so "A" and "12"
            // become "A12".
            model.address_no = etVillage.text.toString() + etAddress_no.text.toString()
            model.moo = etMoo.text.toString()
            model.alley = etAlley.text.toString()
            model.soi = etSoi.text.toString()
            model.road = etRoad.text.toString()
            model.postal_code = etPostalcode.text.toString()
            // District and subdistrict are not validated and stay null if they were not chosen.
            model.ampur = amphurCode
            model.tambol = tambolCode
            model.email = etEmail.text.toString()


            // The Reg identity fields go through the same validators as the main person's.
            etRegCitizenID.error = ValidationUtil.validateCitizenID(activity!!, etRegCitizenID.text.toString())
            if (etRegCitizenID.error != null) {
                etRegCitizenID.requestFocus()
                valid = false
            } else model.reg_pid = etRegCitizenID.text.toString()

            etRegCitizenLaserID.error = ValidationUtil.validateCitizenLaserID(activity!!, etRegCitizenLaserID.text.toString())
            if (etRegCitizenLaserID.error != null) {
                etRegCitizenLaserID.requestFocus()
                valid = false
            } else model.reg_laser_id = etRegCitizenLaserID.text.toString()

            if (regTitle == null) {
                btSetRegTitle.error = ""
                btSetRegTitle.requestFocus()
                valid = false
            } else {
                btSetRegTitle.error = null
                model.reg_prefix = regTitle
            }

            etRegName.error = ValidationUtil.validateName(activity!!, etRegName.text.toString())
            if (etRegName.error != null) {
                etRegName.requestFocus()
                valid = false
            } else model.reg_name = etRegName.text.toString()

            etRegLastName.error = ValidationUtil.validateLastName(activity!!, etRegLastName.text.toString())
            if (etRegLastName.error != null) {
                etRegLastName.requestFocus()
                valid = false
            } else model.reg_lastname = etRegLastName.text.toString()

            // Reg phone and email are copied as typed, without validation.
            model.reg_tel = etRegTel.text.toString()
            model.reg_email = etRegEmail.text.toString()

            return valid
        }
        // Reached only when the fragment has no activity, so nothing is validated and submission
        // is blocked.
        return false
    }

    /**
     * The area request still running goes with the view; onViewCreated loads the provinces again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast at attach time, so a host that does not implement the interface is caught
        // before any button can be tapped.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that the fragment no longer holds the activity after it detaches.
        mListener = null
    }

    /**
     * Calendar.getInstance starts from the current moment, and set changes only the date, so the
     * time of day stays as it is.
     */
    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        if (OldBirth == "1") {
            birthdate = Calendar.getInstance()
            birthdate!!.set(year, monthOfYear, dayOfMonth)
            // Formats the day without a leading zero and the month as a short name in the default
            // locale, then adds the Buddhist year. Picking 1957, month 0, day 1 in an English
            // locale gives "1 Jan 2500".
            var m = String.format("%1\$te %1\$tb ", birthdate)
            val y = year + 543
            m = m.plus(y)
            btSetBirthDate.text = m
        } else {
            Regbirthdate = Calendar.getInstance()
            Regbirthdate!!.set(year, monthOfYear, dayOfMonth)
            var m = String.format("%1\$te %1\$tb ", Regbirthdate)
            val y = year + 543
            m = m.plus(y)
            btSetRegBirthDate.text = m
        }
    }

    companion object {
        /**
         * The bundle key shared by newInstance and onCreate.
         */
        private var ARG_CID = "ARG_CID"

        /**
         * Passing the ID through arguments lets the framework restore it when it recreates the
         * fragment, where a constructor parameter would be lost.
         */
        fun newInstance(citizenID: String): RegisterFragment {
            return RegisterFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CID, citizenID)
                }
            }
        }
    }
}
