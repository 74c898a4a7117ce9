package th.go.weldeto.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import th.go.weldeto.models.DOPServicesModel
import th.go.weldeto.views.welfareFeed.WelfareFeedItemView

/**
 * One WelfareFeedItemView per welfare. Rows are built with the parent's context, the activity,
 * which each row takes as its listener.
 */
class WelfareFeedAdapter : RecyclerView.Adapter<WelfareFeedAdapter.ViewHolder>() {
    class ViewHolder(val view: WelfareFeedItemView) : RecyclerView.ViewHolder(view)

    private var dataItems: List<DOPServicesModel.WelfareModel> = listOf()

    /**
     * Replaces the whole list and redraws every row, so an empty list clears the feed.
     */
    fun setDataItems(items: List<DOPServicesModel.WelfareModel>) {
        dataItems = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(WelfareFeedItemView(parent.context))

    /**
     * A reused row is bound again with another welfare, so anything bindData sets must be set for
     * every welfare.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.view.bindData(dataItems[position])

    override fun getItemCount() = dataItems.size
}
