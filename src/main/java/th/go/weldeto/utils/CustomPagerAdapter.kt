/*
 * Supplies ViewPager pages from a banner model, one page per entry in datas, and a null model or
 * null list gives zero pages. Each page inflates pager_item and loads the entry's url with
 * Picasso, fitted and center-cropped. A tap opens redirect_url through an ACTION_VIEW intent when
 * that URL is present. The inflated view itself is the page key, so isViewFromObject compares it
 * directly and destroyItem removes that same object. Both casts assume the layout's root is a
 * LinearLayout.
 */
package th.go.weldeto.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso
import th.go.weldeto.R
import th.go.weldeto.models.DOPServicesModel

class CustomPagerAdapter(val mContext: Context, private val bannerInfo: DOPServicesModel.GetBannerResultModel?) : PagerAdapter() {

    private var mLayoutInflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return (bannerInfo?.datas?.count() ?: 0)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj as LinearLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false because the view is added to the container explicitly below.
        val itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false)

        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        if (bannerInfo != null) {
            Picasso.with(container.context)
                .load(bannerInfo.datas[position].url)
                .fit()
                .centerCrop()
                .into(imageView)
            val redirectUrl = bannerInfo.datas[position].redirect_url
            // Entries without redirect_url get no click listener, so tapping them does nothing.
            if (redirectUrl != null) {
                imageView.setOnClickListener {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl))
                    mContext.startActivity(i)
                }
            }
        }
        container.addView(itemView)

        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as LinearLayout)
    }
}
