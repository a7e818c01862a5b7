/*
 * Shows AllMedia videos as rows with a thumbnail loaded from the item's path, a checkbox tied to
 * its checked flag and a duration text. Either setData overload replaces the list, turning null
 * into an empty list, and redraws every row. Holders get the click listener when created and
 * report only the adapter position, so the caller maps taps back through the list it passed in.
 */
package com.ixverex.backup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.ListItemVideosBinding
import com.bumptech.glide.Glide
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.model.AllMedia

class VideosAdapter(
    var context: Context,
    private var mVideosList: List<AllMedia>,
    private val mListener: OnListItemClickListener
) : RecyclerView.Adapter<VideosAdapter.ViewHolder>() {

    fun setData(data: List<AllMedia>?) {
        // Null becomes an empty ArrayList, so getItemCount never meets null.
        mVideosList = data ?: ArrayList()
        notifyDataSetChanged()
    }

    fun setData(data: List<AllMedia>?, members: List<Int>?) {
        mVideosList = data ?: ArrayList()
        notifyDataSetChanged()
    }


    var position = 0
        private set
    inner class ViewHolder(
        private val binding: ListItemVideosBinding,
        mListener: OnListItemClickListener?
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.setOnClickListener {
                // Ignores taps while the holder reports no adapter position.
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onListItemClick(adapterPosition)
                }
            }

        }

        fun bind(item: AllMedia) {
            // Glide shows the placeholder until the thumbnail for item.path loads. The checkbox
            // and duration are rewritten on every bind, so a recycled row keeps nothing from its
            // previous item.
            Glide.with(context).load(item.path).placeholder(R.drawable.image_placeholder)
                .into(binding.imgVideoThumb)
            binding.checkbox.isChecked = item.checked
            // duration is already text and is shown as stored.
            binding.tvVideoDuration.text = item.duration

        }

    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemId(position: Int): Long {
        // Ids equal indexes, so they follow position, not the video.
        return position.toLong()
    }

    override fun getItemCount(): Int {
        // An empty list gives zero rows, so bind is never called.
        return if (mVideosList.isNotEmpty()) mVideosList.size else 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListItemVideosBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding, mListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes the list from the last setData.
        holder.bind(mVideosList[position])
    }
}
