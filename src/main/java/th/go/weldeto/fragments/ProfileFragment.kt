/*
 * Lets the user view and edit their profile through callbacks on the host activity. onViewCreated
 * shows the progress bar and asks the host to load the profile via profile_get(this). The answer
 * arrives in onGetProfileFinished, which fills the form and hides the bar. Confirm gathers the
 * phone and address fields and passes them with the app token to onProfileUpdate; the outcome
 * comes back through onUpdateProfileFinished. onAttach requires the host to implement
 * OnFragmentInteractionListener, and onDetach drops the reference.
 */
package th.go.weldeto.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import th.go.weldeto.DOPApp
import th.go.weldeto.R
import th.go.weldeto.models.DOPServicesModel

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [ProfileFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [ProfileFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProfileFragment : Fragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null
    private var mListener: OnFragmentInteractionListener? = null

    private var lat: Float? = null
    private var lng: Float? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar);
        progressBar.visibility = View.VISIBLE;

        // onAttach runs before onViewCreated and throws unless the host implements the listener,
        // so mListener is set by this point.
        mListener!!.profile_get(this);

        // The progress bar shown here stays visible until the host calls onUpdateProfileFinished.
        requireView().findViewById<Button>(R.id.btProfileConfirm).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mListener?.let {
                    val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar);
                    progressBar.visibility = View.VISIBLE;
                    // Throws NullPointerException when DOPApp has no token, so the update is never
                    // sent.
                    var token = DOPApp.instance.token!!

                    // Only the phone and address fields are sent back; citizen id, names, birth
                    // date and help request are filled by onGetProfileFinished but never read
                    // here.
                    var tel =  requireView().findViewById<EditText>(R.id.etProfileTel).text.toString()
                    var address_no =  requireView().findViewById<EditText>(R.id.etProfileAddrNum).text.toString()
                    var moo =  requireView().findViewById<EditText>(R.id.etProfileMoo).text.toString()
                    var soi = requireView().findViewById<EditText>(R.id.etProfileSoi).text.toString()
                    var road = requireView().findViewById<EditText>(R.id.etProfileRoad).text.toString()
                    var tambol =  requireView().findViewById<EditText>(R.id.etProfileTumbol).text.toString()
                    var amper =  requireView().findViewById<EditText>(R.id.etProfileAmpur).text.toString()
                    var province =  requireView().findViewById<EditText>(R.id.etProfileProvince).text.toString()
                    var postal_code =  requireView().findViewById<EditText>(R.id.etProfilePostcode).text.toString()

                    // Latitude and longitude are always passed as empty strings.
                    it.onProfileUpdate(token,tel,address_no,moo,soi,road,tambol,amper,province,postal_code,"","");
                }
            }
        })
        // Cancel only notifies the host; this fragment does not reset the form fields.
        requireView().findViewById<Button>(R.id.btProfileCancel).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mListener?.let {
                    it.onProfileCancelUpdate();
                }
            }
        })
    }

    private fun showErrorMessage(message: String)
    {
        // The snackbar is anchored on the layout's root RelativeLayout and stays up for
        // LENGTH_LONG.
        val snackbar = Snackbar.make(requireView().findViewById<RelativeLayout>(R.id.ProfileFragmentRootView), message, Snackbar.LENGTH_LONG);
        snackbar.show()
    }

    /**
     * Called by the host with the result of profile_get. A successful result fills every form
     * field, a failed one shows the server's message, and null data fills nothing.
     */
    fun onGetProfileFinished(data :DOPServicesModel.ProfileResultModel?)
    {
        data?.let {
            if(it.success) {
                requireView().findViewById<EditText>(R.id.etProfileCitizenId).setText(it.id)
                requireView().findViewById<EditText>(R.id.etProfilePreName).setText(it.prefix)
                requireView().findViewById<EditText>(R.id.etProfileName).setText(it.name)
                requireView().findViewById<EditText>(R.id.etProfileLastName).setText(it.lastname)
                requireView().findViewById<EditText>(R.id.etProfileBirthdate).setText(it.birth_date)
                requireView().findViewById<EditText>(R.id.etProfileTel).setText(it.tel)
                requireView().findViewById<EditText>(R.id.etProfileHelp).setText(it.help_request)
                requireView().findViewById<EditText>(R.id.etProfileAddrNum)
                    .setText(it.address_no)
                requireView().findViewById<EditText>(R.id.etProfileMoo).setText(it.moo)
                requireView().findViewById<EditText>(R.id.etProfileSoi).setText(it.soi)
                requireView().findViewById<EditText>(R.id.etProfileRoad).setText(it.road)
                requireView().findViewById<EditText>(R.id.etProfileTumbol)
                    .setText(it.tumbol)
                requireView().findViewById<EditText>(R.id.etProfileAmpur)
                    .setText(it.ampur)
                requireView().findViewById<EditText>(R.id.etProfileProvince).setText(it.province)
                requireView().findViewById<EditText>(R.id.etProfilePostcode)
                    .setText(it.postal_code)
            }else{

                showErrorMessage(it.message!!)
            }
        }

        // This sits outside the let block, so the bar is hidden even when data is null.
        var progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar);
        progressBar.visibility = View.INVISIBLE;

    }

    /**
     * Called by the host after onProfileUpdate. Success shows a short confirmation snackbar,
     * failure shows the server's message, and null data shows nothing; in every case the progress
     * bar is hidden afterwards.
     */
    fun onUpdateProfileFinished(data :DOPServicesModel.ProfileUpdateResultModel?)
    {
        data?.let {
            if(it.success) {
                val snackbar = Snackbar.make(requireView().findViewById<RelativeLayout>(R.id.ProfileFragmentRootView), R.string.userProfile_update_profile_success,Snackbar.LENGTH_SHORT);
                snackbar.show();
            }else{
                showErrorMessage(it.message!!)
            }

        }

        var progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar);
        progressBar.visibility = View.INVISIBLE;

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without OnFragmentInteractionListener makes attach fail at once with a
        // RuntimeException.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // With the listener cleared, the button handlers' mListener?.let blocks skip any clicks
        // that come after detach.
        mListener = null

    }



    /**
     * profile_get passes the fragment itself, which gives the host a reference on which to call
     * onGetProfileFinished and onUpdateProfileFinished.
     */
    interface OnFragmentInteractionListener {
        fun profile_get(sender: ProfileFragment);
        fun onProfileUpdate(token: String, tel: String, address_no: String, moo: String, soi: String, road: String, tambol: String, amper: String,
                             province: String, postal_code: String, latitude: String, longitude: String);
        fun onProfileCancelUpdate()
    }

    companion object {
        private var ARG_PARAM1 = "param1"
        private var ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ProfileFragment.
         */
        fun newInstance(param1: String, param2: String) =
                ProfileFragment().apply {
                    // Both strings go into the arguments Bundle under ARG_PARAM1 and ARG_PARAM2,
                    // and onCreate reads them back into mParam1 and mParam2.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
