/*
 * Shows one welfare's "for you", requirement and step texts, together with an icon. The caller may
 * pass content before the layout exists, so setContent either writes it straight into the views or
 * keeps it in saveDetail and saveIcon. onViewCreated then applies the kept values once the layout
 * is inflated. newInstance puts a name in the arguments, and onCreate reads it into detailName.
 */
package th.go.weldeto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import th.go.weldeto.R
import th.go.weldeto.fragments.MyWelfareFragment.Companion.WelfareIcon
import th.go.weldeto.models.DOPServicesModel

/**
 * A simple [Fragment] subclass.
 * Use the [MyWelfareMoreDetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MyWelfareMoreDetailFragment : Fragment() {
    private var detailName: String? = null
    /**
     * A non-null saveDetail means content is waiting for the view; setContent sets it back to null
     * once it has been applied.
     */
    var saveDetail: DOPServicesModel.WelfareDetail? = null
    var saveIcon: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            detailName = it.getString(WELFARE_DETAIL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mywelfare_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a kept detail triggers the replay, so a call with a null detail and some icon
        // leaves nothing to apply here.
        if(saveDetail != null){
            setContent(saveDetail, saveIcon)
        }

    }

    /**
     * Sets the texts and icon when the layout has its content view; otherwise stores the values so
     * onViewCreated can apply them when the fragment has no view yet.
     */
    fun setContent(detail: DOPServicesModel.WelfareDetail?, icon: String?){
        // The test looks for a specific TextView rather than just the view, so a missing view and
        // a layout without that TextView both lead to the values being kept.
        if(view?.findViewById<TextView>(R.id.welfare_foryou_content) == null){
            saveDetail = detail
            saveIcon = icon
        }
        else{
            // With a null detail, each TextView receives null and shows empty text.
            requireView().findViewById<TextView>(R.id.welfare_foryou_content).setText(detail?.wfForyou)
            requireView().findViewById<TextView>(R.id.welfare_requirement_content).setText(detail?.wfRequirement)
            requireView().findViewById<TextView>(R.id.welfare_step_content).setText(detail?.wfStep)
            // The icon string is matched against the enum names; for example "icon3" selects
            // R.drawable.icon3, while any other value, null included, leaves the ImageView
            // unchanged.
            if (icon == WelfareIcon.icon1.toString()) {
                requireView().findViewById<ImageView>(R.id.wfForYouIcon).setImageResource(R.drawable.icon1)
            } else if (icon == WelfareIcon.icon2.toString()) {
                requireView().findViewById<ImageView>(R.id.wfForYouIcon).setImageResource(R.drawable.icon2)
            } else if (icon == WelfareIcon.icon3.toString()) {
                requireView().findViewById<ImageView>(R.id.wfForYouIcon).setImageResource(R.drawable.icon3)
            } else if (icon == WelfareIcon.icon4.toString()) {
                requireView().findViewById<ImageView>(R.id.wfForYouIcon).setImageResource(R.drawable.icon4)
            }
            // Clearing this stops a later onViewCreated from applying the same content again.
            saveDetail = null
        }
    }

    companion object {
        private var WELFARE_DETAIL = "WELFARE_DETAIL"


        /**
         * The name is stored under WELFARE_DETAIL, and onCreate reads it back into detailName.
         */
        fun newInstance(detailName: String) =
                MyWelfareMoreDetailFragment().apply {
                    arguments = Bundle().apply {
                        putString(WELFARE_DETAIL, detailName)
                    }
                }
    }
}
