/*
 * Shows the user's welfare list from DOPServices in a RecyclerView and passes taps on the history
 * button to the host activity. onAttach requires the host to implement
 * OnBtClickInteractionListener. onViewCreated binds the list to one fragment-wide
 * WelfareFeedAdapter and starts the first request. loadMyWelfare fetches on an IO thread and hands
 * the results to that adapter on the main thread. The host can call reloadMyWelfare to fetch
 * again, and each call stores its new subscription in disposable.
 */
package th.go.weldeto.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import th.go.weldeto.R
import th.go.weldeto.adapter.WelfareFeedAdapter
import th.go.weldeto.models.DOPServicesModel
import th.go.weldeto.services.DOPServices

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [MyWelfareFragment.OnBtClickInteractionListener] interface.
 */
class MyWelfareFragment : Fragment() {
    private var mColumnCount = 1
    private var mListener: OnListFragmentInteractionListener? = null
    private var mBtClick: OnBtClickInteractionListener? = null
    /**
     * The adapter lives as long as the fragment instance, so a recreated view is bound to the same
     * adapter and the items it already holds.
     */
    private var adapter = WelfareFeedAdapter();
    /**
     * Holds the subscription from the latest loadMyWelfare call and stays null until the first
     * load.
     */
    var disposable: Disposable? = null;



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mColumnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mywelfare, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is bound and loaded only when the inflated root is a LinearLayout; otherwise no
        // request is made, but the history button below is still hooked up.
        if (view is LinearLayout) {
            val context = view.getContext();
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.welfareRecyclerView);

            recyclerView.layoutManager = LinearLayoutManager(context);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter)
            loadMyWelfare();
        }
        // mBtClick is null after onDetach, so a click that arrives then does nothing.
        requireView().findViewById<RelativeLayout>(R.id.bt_welfare_history).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mBtClick?.onHistoryBtnClicked()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that lacks OnBtClickInteractionListener fails at once with a
        // RuntimeException.
        if (context is OnBtClickInteractionListener) {
            mBtClick = context
        }
        else {
            throw  RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }



    override fun onDetach() {
        super.onDetach()
        mBtClick = null
    }

    private fun loadMyWelfare(){
        // subscribeOn moves the network call to the IO scheduler, and observeOn brings both
        // callbacks back to the main thread, where the adapter and Snackbar may be touched.
        disposable = DOPServices.instance.myWelfare().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            result->
            Log.i("DOPServices","Get result");
            // Gson skips the constructor, so each item is built again through it for init to run.
            adapter.setDataItems(result.welfare.map { DOPServicesModel.WelfareModel(it.welfare_id, it.icon, it.name, it.description, it.more_detail_url, it.status, it.detail) });
        },{
            // Errors show the request-failed snackbar; the adapter keeps whatever items it showed
            // before.
            e->
            Log.i("DOPServices","Get error");
            // If the fragment has no view when the error arrives, no snackbar is shown.
            view?.let { Snackbar.make(it, R.string.error_request_failed, Snackbar.LENGTH_LONG).show() }
        })
    }

    /**
     * Public entry for the host to refetch; results go to the same adapter whether or not the view
     * is currently shown.
     */
    fun reloadMyWelfare(){
        loadMyWelfare();
    }

    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: DOPServicesModel.WelfareModel)
    }
    interface OnBtClickInteractionListener {
        fun onHistoryBtnClicked()
    }

    companion object {

        private var ARG_COLUMN_COUNT = "column-count"

        /**
         * The column count goes into the arguments Bundle and onCreate reads it back; a fragment
         * made without arguments keeps mColumnCount at 1.
         */
        fun newInstance(columnCount: Int) =
                MyWelfareFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                    }
                }

        enum class WelfareBtItem{
            More, Request, History
        }

        /**
         * Each constant carries a text form; for none_eligible that text is "non-eligible", which
         * differs from the constant's name.
         */
        enum class WelfareStatus(val text: String){
            eligible("eligible"), none_eligible("non-eligible"), processing("processing"), approved("approved"), no_button("no_button")
        }

        /**
         * MyWelfareMoreDetailFragment compares an icon string against these names through toString
         * to pick a drawable.
         */
        enum class WelfareIcon{
            icon1, icon2, icon3, icon4
        }
    }
}
