/*
 * Builds the main menu screen: a banner carousel that advances on its own, and a grid of tiles
 * that each report one MenuItem to the host. Banners come from DOPServices2.getBanners, fetched on
 * the IO scheduler and delivered on the main thread, where they fill a CustomPagerAdapter, bind
 * the circle indicator and start a Handler loop. That loop and the page-change listener share
 * viewPagerHandler, bannerTransitionTask and bannerCount, and each selected page reposts the
 * timer. onDestroyView disposes the request and removes queued ticks, while load failures are only
 * logged as an analytics event.
 */
package th.go.weldeto.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.firebase.analytics.FirebaseAnalytics
import com.viewpagerindicator.CirclePageIndicator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import th.go.weldeto.DOPApp
import th.go.weldeto.R
import th.go.weldeto.services.DOPServices2
import th.go.weldeto.utils.CustomPagerAdapter
import th.go.weldeto.views.MyAspectRatioView
import th.go.weldeto.views.ViewPagerCustomDuration

class MainMenuFragment : Fragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * Holds the banner request so onDestroyView can cancel it.
     */
    var disposable : Disposable? = null
    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        disposable = DOPServices2.instance.getBanners().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({banners ->
                activity?.let {
                    val adapter =
                        CustomPagerAdapter(
                            it,
                            banners
                        )
                    requireView().findViewById<ViewPagerCustomDuration>(R.id.pagerContainer).adapter = adapter
                    requireView().findViewById<CirclePageIndicator>(R.id.pageIndicator).setViewPager(requireView().findViewById<ViewPagerCustomDuration>(R.id.pagerContainer))
                    requireView().findViewById<CirclePageIndicator>(R.id.pageIndicator).setSnap(true)

                    // Cached for the tick's modulo; with zero banners the tick still reschedules
                    // but never moves the page.
                    bannerCount = adapter.count
                    // The handler is created here, on the main thread, only after banners load.
                    // onPageSelected and the tick both dereference it with !!, so they rely on
                    // this having run.
                    viewPagerHandler = Handler()
                    viewPagerHandler!!.postDelayed(bannerTransitionTask, bannerTransitionInterval.toLong())
                }
            },{err ->
                val params = Bundle()
                // On failure the screen stays usable without banners; the message and the
                // exception's toString go into the event parameters.
                params.putString("content", err.message)
                params.putString("content_type", err.toString())
                FirebaseAnalytics.getInstance(DOPApp.instance).logEvent(
                    DOPServices2.ERROR_EVENT,
                    params
                )
            })

        requireView().findViewById<ViewPagerCustomDuration>(R.id.pagerContainer).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                // Removing before posting cancels the pending advance, so a manual swipe gets the
                // full 5000 ms before the next automatic move.
                viewPagerHandler!!.removeCallbacks(bannerTransitionTask)
                viewPagerHandler!!.postDelayed(bannerTransitionTask, bannerTransitionInterval.toLong())
            }
            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        requireView().findViewById<MyAspectRatioView>(R.id.btNews).setOnClickListener{
            // onAttach guarantees a listener while attached, and these taps can only happen while
            // the view exists, which lies inside that span.
            mListener!!.onMenuSelected(MenuItem.News)
        }
        requireView().findViewById<MyAspectRatioView>(R.id.btMoney).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Money)
        }
        requireView().findViewById<MyAspectRatioView>(R.id.btStat).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Stat)
        }
        requireView().findViewById<MyAspectRatioView>(R.id.btLaw).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Law)
        }
        // This tile is a RelativeLayout rather than MyAspectRatioView, but it reports the same
        // way.
        requireView().findViewById<RelativeLayout>(R.id.btCall).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Call)
        }
        requireView().findViewById<MyAspectRatioView>(R.id.btBuy).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Buy)
        }
        requireView().findViewById<MyAspectRatioView>(R.id.btTravel).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Travel)
        }
        requireView().findViewById<MyAspectRatioView>(R.id.btStory).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Story)
        }
        requireView().findViewById<MyAspectRatioView>(R.id.btTimebank).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Timebank)
        }
        requireView().findViewById<MyAspectRatioView>(R.id.btOlderfund).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Olderfund)
        }
        requireView().findViewById<MyAspectRatioView>(R.id.btOlderfund2).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Olderfund2)
        }
        requireView().findViewById<MyAspectRatioView>(R.id.btElderlycare).setOnClickListener{
            mListener!!.onMenuSelected(MenuItem.Elderlycare)
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; otherwise attaching throws.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * The banner loop stops with the view; onViewCreated starts it again when the menu comes back.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops a late banner result from reaching requireView after the view is gone,
        // where it would throw.
        disposable?.dispose()
        viewPagerHandler?.removeCallbacks(bannerTransitionTask)
    }

    interface OnFragmentInteractionListener {
        fun onMenuSelected(item: MenuItem)
    }

    companion object {
        enum class MenuItem {
            News,
            Money,
            Stat,
            Law,
            Call,
            Buy,
            Story,
            Travel,
            Contact,
            Timebank,
            Elderlycare,
            Olderfund,
            Olderfund2
        }

        fun newInstance() =
            MainMenuFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, "")
                    putString(ARG_PARAM2, "")
                }
            }

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }

    /**
     * Milliseconds between automatic advances, converted to Long for postDelayed.
     */
    private val bannerTransitionInterval = 5000
    private var bannerCount = 0
    var viewPagerHandler: Handler? = null
    /**
     * Each run advances one page and then reposts itself, so it keeps looping until onDestroyView
     * removes it.
     */
    val bannerTransitionTask= object : Runnable {
        override fun run() {
            // onDestroyView removes the queued tick, so the view is there whenever this runs.
            requireView().findViewById<ViewPagerCustomDuration>(R.id.pagerContainer)?.also {
                // Cycle back to the first banner after the last one
                if (bannerCount > 0) {
                    // With 3 banners, item 2 becomes (2 + 1) % 3 = 0.
                    it.currentItem = (it.currentItem + 1) % bannerCount
                }
            }
            // Reposting unconditionally keeps the cycle running even when bannerCount is 0.
            viewPagerHandler!!.postDelayed(this, bannerTransitionInterval.toLong())
        }
    }
}
