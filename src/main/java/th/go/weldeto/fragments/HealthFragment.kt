/*
 * Shows and edits a user's health profile inside a fragment that hands all loading and saving to
 * its host activity. onAttach makes the host the listener, and onViewCreated calls health_get with
 * this fragment so the host can later call onGetHealthFinished, which copies the loaded record
 * into the form. On Confirm, the fragment checks the form with validateInput and, if it passes,
 * sends every field to onHealthUpdate. Cancel goes to onHealthCancel. The only form value kept
 * outside the views is relation; everything else is read back from the views at confirm time.
 */
package th.go.weldeto.fragments

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import th.go.weldeto.DOPApp
import th.go.weldeto.R
import th.go.weldeto.models.DOPServicesModel
import th.go.weldeto.utils.ValidationUtil
import th.go.weldeto.views.DOPCheckBox
import th.go.weldeto.views.DOPRadioButton

/**
 * The layout's views hold the form state, so anything that replaces or recreates them loses
 * unsaved edits unless the host loads the record again.
 */
class HealthFragment : Fragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null

    /**
     * Holds the label text of the chosen relationship, not an index. So the value sent is whatever
     * the relation string resources contain, or the server's own text after a load.
     */
    internal var relation: String? = ""
    /**
     * Set only in onAttach and cleared in onDetach. The click handlers check it for null, so taps
     * made after detach send nothing.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Reads back the two strings that newInstance put in the arguments bundle. A fragment made
     * without arguments leaves both null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = arguments!!.getString(ARG_PARAM1)
            mParam2 = arguments!!.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_health, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared before requesting data so that a relation picked in an earlier view of this
        // fragment is never sent again; onGetHealthFinished sets it to the loaded relationship,
        // which is sent on confirm until the user picks another from the dialog.
        relation = null
        // Passing this fragment lets the host call onGetHealthFinished on it when the data
        // arrives. If no listener is attached, view creation fails with an exception instead of
        // showing an empty form.
        if (mListener != null) {
            mListener!!.health_get(this)
        } else {
            throw NullPointerException()
        }

        // Opens a single-choice list of relationships. The chosen entry updates both the button
        // label and relation, so they stay in step.
        view.findViewById<Button>(R.id.btSetRelation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val builder = AlertDialog.Builder(this@HealthFragment.activity)
                builder.setTitle(getString(R.string.healthProfile_RightTreatmentRelationTitleBtn))
                // The order of this array defines the index passed as which below.
                val types = arrayOf(getString(R.string.healthProfile_Relation_Dad),
                                    getString(R.string.healthProfile_Relation_Mom),
                                    getString(R.string.healthProfile_Relation_SonDau),
                                    getString(R.string.healthProfile_Relation_Spouse),
                                    getString(R.string.healthProfile_Relation_Relative))
                builder.setItems(types) { dialog, which ->
                    dialog.dismiss()
                    // For example, tapping the third entry gives which = 2, so both the button
                    // text and relation become the SonDau string.
                    view.findViewById<Button>(R.id.btSetRelation).text = types[which]
                    relation = types[which]
                }
                builder.show()
            }
        })

        //[Cancel]
        view.findViewById<Button>(R.id.btHealthCancel).setOnClickListener(object : View.OnClickListener {
            // With no listener attached, Cancel does nothing and the fragment stays on screen.
            override fun onClick(v: View?) {
                if (mListener != null) {
                    mListener!!.onHealthCancel()
                }
            }
        })

        //[Confirm]
        view.findViewById<Button>(R.id.bHealthConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // is_disabled is true whenever radio_norms is unchecked, so it is also true
                // when neither radio button is selected; validateInput is expected to reject that
                // state before the value is sent.
                val is_disabled = view.findViewById<DOPRadioButton>(R.id.radio_norms).isChecked.not()
                // Falls back to an empty string when no relation was chosen.
                val health_relation = relation ?: ""
                // The values above are read before validation. If validation fails, nothing is
                // sent, and the error marks stay on the fields for the user to correct.
                if (validateInput()) {
                    if (mListener != null) {
                        // The token is asserted non-null, so confirming without a signed-in token
                        // throws instead of skipping the update.
                        mListener!!.onHealthUpdate(
                            DOPApp.instance.token!!,
                            view.findViewById<EditText>(R.id.etHealthAlgeMedName).text.toString(),
                            view.findViewById<EditText>(R.id.etHealthDisableDetail).text.toString(),
                            view.findViewById<EditText>(R.id.etHealthPaymentDetail).text.toString(),
                            view.findViewById<EditText>(R.id.etHealthCongenitalDisease).text.toString(),
                            view.findViewById<EditText>(R.id.etHealthHospital).text.toString(),
                            view.findViewById<EditText>(R.id.etContactName).text.toString(),
                            view.findViewById<EditText>(R.id.etContactLastName).text.toString(),
                            health_relation,
                            view.findViewById<EditText>(R.id.etPhoneNum).text.toString(),
                            is_disabled,
                            view.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentPayOwn).isChecked,
                            view.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentGov).isChecked,
                            view.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentStateEnter).isChecked,
                            view.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentInsua).isChecked,
                            view.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentSocialInsua).isChecked,
                            view.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentOther).isChecked
                        )
                    }
                }
            }
        })


    }

    /**
     * Runs all three checks even after one fails, so every problem is marked at once. Because each
     * failing field calls requestFocus in turn, focus ends on the last one that failed: the phone
     * field before the rights checkbox before the disability radio.
     */
    private fun validateInput(): Boolean {
        // When the fragment has no activity, the result is false and no check runs, because each
        // check needs a Context.
        var applyState = activity != null

        if (applyState) {

            /*
            Check State Disability
             */
            val disabilityRadio = view!!.findViewById<DOPRadioButton>(R.id.radio_norms)
            // A null result clears any error left over from an earlier Confirm tap.
            disabilityRadio.error =
                ValidationUtil.validateHealthDisable(activity as Context,
                                                     view!!.findViewById<DOPRadioButton>(R.id.radio_norms).isChecked,
                                                     view!!.findViewById<DOPRadioButton>(R.id.radio_disabled).isChecked)
            if (disabilityRadio.error != null) {
                disabilityRadio.requestFocus()
                applyState = false
            }

            /*
            Check Health Rights
             */
            val checkBox = view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentPayOwn)
            // All six rights checkboxes go to one check. Any error is shown only on the PayOwn
            // checkbox, which acts as the marker for the whole group.
            val error = ValidationUtil.validateHealthRights(activity as Context,
                                                            view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentPayOwn).isChecked,
                                                            view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentGov).isChecked,
                                                            view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentStateEnter).isChecked,
                                                            view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentInsua).isChecked,
                                                            view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentSocialInsua).isChecked,
                                                            view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentOther).isChecked)
            checkBox.error = error
            if (error != null) {
                // The message from ValidationUtil is replaced with a fixed string resource, so
                // only the fact that an error occurred matters here.
                checkBox.error = activity!!.getString(R.string.validate_health_right_select)
                checkBox.requestFocus()
                applyState = false
            }

            /*
            Check Phone number
             */
            val phone = view!!.findViewById<EditText>(R.id.etPhoneNum)
            // Only the phone number is validated. The name, hospital and other free-text fields
            // are sent as typed, even when empty.
            val phoneError = ValidationUtil.validateTel(activity as Context,
                                                        view!!.findViewById<EditText>(R.id.etPhoneNum).text.toString())
            phone.error = phoneError
            if (phone.error != null) {
                phone.requestFocus()
                applyState = false
            }
        }

        return applyState
    }

    /**
     * Called by the host after health_get. A null result changes nothing. A failed result shows
     * its message and leaves the form as it is. The view is asserted non-null, so the host must
     * call this while the fragment's view exists.
     */
    fun onGetHealthFinished(data: DOPServicesModel.HealthResultModel?) {
        data?.let {
            if (data.success) {
                view!!.findViewById<EditText>(R.id.etHealthAlgeMedName).setText(data.drug_allergy)
                // Both radio buttons are set explicitly, so after a load exactly one is checked
                // and the disability check in validateInput passes.
                if (it.is_disabled) {
                    view!!.findViewById<DOPRadioButton>(R.id.radio_norms).isChecked = false
                    view!!.findViewById<DOPRadioButton>(R.id.radio_disabled).isChecked = true
                } else {
                    view!!.findViewById<DOPRadioButton>(R.id.radio_norms).isChecked = true
                    view!!.findViewById<DOPRadioButton>(R.id.radio_disabled).isChecked = false
                }
                view!!.findViewById<EditText>(R.id.etHealthDisableDetail).setText(data.disabled_explain)
                view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentPayOwn).isChecked =
                    data.right_own_treatment
                view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentGov).isChecked =
                    data.right_kharatchakan
                view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentStateEnter).isChecked =
                    data.right_ratwisahakit
                view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentInsua).isChecked =
                    data.right_pakansukaparb
                view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentSocialInsua).isChecked =
                    data.right_social_security
                view!!.findViewById<DOPCheckBox>(R.id.checkbox_HealthRightTreatmentOther).isChecked = data.right_etc
                view!!.findViewById<EditText>(R.id.etHealthPaymentDetail).setText(data.right_etc_specify)
                view!!.findViewById<EditText>(R.id.etHealthCongenitalDisease).setText(data.congenital_disease)
                view!!.findViewById<EditText>(R.id.etHealthHospital).setText(data.hospital)
                view!!.findViewById<EditText>(R.id.etContactName).setText(data.contact_name)
                view!!.findViewById<EditText>(R.id.etContactLastName).setText(data.contact_lastname)
                // The loaded relationship is kept, so confirming without reselecting sends it again.
                view!!.findViewById<Button>(R.id.btSetRelation).text = data.contact_relationship
                relation = data.contact_relationship
                view!!.findViewById<EditText>(R.id.etPhoneNum).setText(data.contact_tel)
            } else {
                // The message is asserted non-null, so a failed result without a message throws
                // instead of showing a Snackbar.
                showErrorMessage(data.message!!)
            }
        }
    }

    /**
     * Looks up the Snackbar anchor by id in this fragment's view. The Snackbar lasts for
     * LENGTH_LONG.
     */
    private fun showErrorMessage(message: String) {
        val aSnackBar = Snackbar.make(view!!.findViewById<RelativeLayout>(R.id.ProfileFragmentRootView),
                                       message, Snackbar.LENGTH_LONG)
        aSnackBar.show()
    }

    // TODO: Rename method, update argument and hook method into UI event
    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    /**
     * The host context must implement the listener interface. If it does not, attaching fails at
     * once instead of failing on the first button tap.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Dropping the reference stops the fragment from calling into an activity it is no longer
     * attached to.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun health_get(sender: HealthFragment)
        fun onFragmentInteraction(uri: Uri)
        /**
         * The arguments are positional and share just two types, so swapping two strings or two
         * booleans still compiles. The call in onViewCreated passes them in this exact order: text
         * fields, relation, phone, then is_disabled and the six rights flags.
         */
        fun onHealthUpdate(token: String,
                                 drug_allergy: String,
                                 disabled_explain: String,
                                 right_etc_specify: String,
                                 congenital_disease: String,
                                 hospital: String,
                                 contact_name: String,
                                 contact_lastname: String,
                                 contact_relationship: String,
                                 contact_tel: String,
                                 /* The Value not Checkbox */
                                 is_disabled: Boolean,
                                 right_own_treatment: Boolean,
                                 right_kharatchakan: Boolean,
                                 right_ratwisahakit: Boolean,
                                 right_pakansukaparb: Boolean,
                                 right_social_security: Boolean,
                                 right_etc: Boolean)

        /**
         * Only the Cancel button calls this. Closing or replacing the fragment is up to the host.
         */
        fun onHealthCancel()
    }

    companion object {
        // TODO: Rename parameter arguments, choose names that match
        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

        // TODO: Rename and change types and number of parameters
        fun newInstance(param1: String, param2: String): HealthFragment {
            // Puts the parameters in the arguments bundle instead of constructor fields, so
            // onCreate reads them from the same bundle whenever the framework recreates the
            // fragment.
            val fragment = HealthFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }


}
