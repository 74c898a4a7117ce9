/*
 * A row view for one welfare entry: it inflates the item layout into itself, fills the number,
 * logo, name and description from a bound model, and chooses which of three status buttons shows.
 * The three- and four-argument constructors run the same setup, and the two shorter constructors
 * delegate to the three-argument one. The listener starts as the hosting Context when that Context
 * implements the listener interface and can be replaced later. The request and more-detail click
 * handlers read the bound model at click time and pass it to the listener; if nothing is bound or
 * no listener is set, a click does nothing.
 */
package th.go.weldeto.views.welfareFeed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import th.go.weldeto.R
import th.go.weldeto.fragments.MyWelfareFragment
import th.go.weldeto.models.DOPServicesModel

class WelfareFeedItemView : LinearLayout {

    /**
     * Null until bindData runs; the click handlers read this field when clicked, so they always
     * report the most recently bound model.
     */
    private var bindData: DOPServicesModel.WelfareModel? = null

    interface WelfareFeedItemListener {
        fun onRequestBtnClicked(data: DOPServicesModel.WelfareModel)
        fun onMoreDetailClicked(data: DOPServicesModel.WelfareModel)
    }

    /**
     * Public so a holder can replace the Context-derived default after construction.
     */
    var listener: WelfareFeedItemListener? = null

    /**
     * Both shorter constructors pass defStyleAttr 0, so every path except the four-argument one
     * goes through the setup below.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Passing this as root attaches the layout's children to this LinearLayout, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.fragment_mywelfare_item, this)
        // A parent that adds this view with its own layout params replaces these.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Only an Activity or other Context that implements the interface becomes the listener;
        // any other Context leaves it null.
        this.listener = if (getContext() is WelfareFeedItemListener) {
            getContext() as WelfareFeedItemListener
        } else {
            null
        }

        val btRequest = findViewById<RelativeLayout>(R.id.bt_welfare_request)
        btRequest.setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                bindData?.let {
                    listener?.onRequestBtnClicked(it)
                }

            }
        })

        val btMoreDetail = findViewById<RelativeLayout>(R.id.bt_more_detail)
        btMoreDetail.setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                // Clickable stays false after the first tap, so a second tap does not open the
                // detail twice; bindData turns it back on.
                btMoreDetail.isClickable = false
                bindData?.let {
                    listener?.onMoreDetailClicked(it)
                }

            }
        })
    }

    /**
     * Repeats the three-argument constructor's setup line for line, so any change to the views or
     * handlers must be made in both.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {

        inflate(getContext(), R.layout.fragment_mywelfare_item, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        this.listener = if (getContext() is WelfareFeedItemListener) {
            getContext() as WelfareFeedItemListener
        } else {
            null
        }

        val btRequest = findViewById<RelativeLayout>(R.id.bt_welfare_request)
        btRequest.setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                bindData?.let {
                    listener?.onRequestBtnClicked(it)
                }

            }
        })

        val btMoreDetail = findViewById<RelativeLayout>(R.id.bt_more_detail)
        btMoreDetail.setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                // The same one-tap lock as in the three-argument constructor.
                btMoreDetail.isClickable = false
                bindData?.let {
                    listener?.onMoreDetailClicked(it)
                }

            }
        })
    }

    /**
     * Can be called again on a reused row; it swaps the model the clicks report and resets the
     * row's content.
     */
    fun bindData(data: DOPServicesModel.WelfareModel) {
        bindData = data
        // Turns the more-detail button back on after a previous tap locked it.
        findViewById<RelativeLayout>(R.id.bt_more_detail).isClickable = true
        val tvWelfareNumber = findViewById<TextView>(R.id.welfare_number)
        tvWelfareNumber.text = data.welfareNumber
        var ivWelfare = findViewById<ImageView>(R.id.wfImageLogo)
        // wfImageLogo is used as a drawable resource id, not as a URL or bitmap.
        ivWelfare.setImageResource(data.wfImageLogo)
        var tvWelfare = findViewById<TextView>(R.id.wfContent)
        tvWelfare.text = data.name
        // The variable is reused for the description view after the title has been set.
        tvWelfare = findViewById<TextView>(R.id.wfDescription)
        tvWelfare.text = data.description

        // Status is matched by string equality against each WelfareStatus entry's text; a status
        // matching none leaves all three buttons as the previous bind set them. eligible shows
        // only the request button.
        if (data.status == MyWelfareFragment.Companion.WelfareStatus.eligible.text) {
            val btRequest = findViewById<RelativeLayout>(R.id.bt_welfare_request)
            // INVISIBLE, not GONE, is used throughout, so hidden buttons keep their layout space
            // and the row height does not change between states.
            btRequest.visibility = View.VISIBLE

            val btRequestDone = findViewById<RelativeLayout>(R.id.bt_welfare_request_done)
            btRequestDone.visibility = View.INVISIBLE

            val btRequestWaiting = findViewById<RelativeLayout>(R.id.bt_welfare_request_waiting)
            btRequestWaiting.visibility = View.INVISIBLE
        } else if (data.status == MyWelfareFragment.Companion.WelfareStatus.none_eligible.text) {
            val btRequest = findViewById<RelativeLayout>(R.id.bt_welfare_request)
            btRequest.visibility = View.INVISIBLE

            val btRequestDone = findViewById<RelativeLayout>(R.id.bt_welfare_request_done)
            btRequestDone.visibility = View.VISIBLE

            val btRequestWaiting = findViewById<RelativeLayout>(R.id.bt_welfare_request_waiting)
            btRequestWaiting.visibility = View.INVISIBLE
        } else if (data.status == MyWelfareFragment.Companion.WelfareStatus.processing.text) {
            val btRequest = findViewById<RelativeLayout>(R.id.bt_welfare_request)
            btRequest.visibility = View.INVISIBLE

            val btRequestDone = findViewById<RelativeLayout>(R.id.bt_welfare_request_done)
            btRequestDone.visibility = View.INVISIBLE

            val btRequestWaiting = findViewById<RelativeLayout>(R.id.bt_welfare_request_waiting)
            btRequestWaiting.visibility = View.VISIBLE
        } else if (data.status == MyWelfareFragment.Companion.WelfareStatus.no_button.text) {
            val btRequest = findViewById<RelativeLayout>(R.id.bt_welfare_request)
            btRequest.visibility = View.INVISIBLE

            val btRequestDone = findViewById<RelativeLayout>(R.id.bt_welfare_request_done)
            btRequestDone.visibility = View.INVISIBLE

            val btRequestWaiting = findViewById<RelativeLayout>(R.id.bt_welfare_request_waiting)
            btRequestWaiting.visibility = View.INVISIBLE
        } else if (data.status == MyWelfareFragment.Companion.WelfareStatus.approved.text) {
            val btRequest = findViewById<RelativeLayout>(R.id.bt_welfare_request)
            btRequest.visibility = View.INVISIBLE

            val btRequestDone = findViewById<RelativeLayout>(R.id.bt_welfare_request_done)
            btRequestDone.visibility = View.VISIBLE

            val btRequestWaiting = findViewById<RelativeLayout>(R.id.bt_welfare_request_waiting)
            btRequestWaiting.visibility = View.INVISIBLE

        }
    }
}
