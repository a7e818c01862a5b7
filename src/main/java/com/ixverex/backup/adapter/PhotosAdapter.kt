/*
 * Shows AllMedia items as image rows, each with a checkbox that mirrors the item's checked flag.
 * setData replaces the list, turning null into an empty list, and redraws every row. getData
 * returns that same list reference. A caller can therefore flip checked on an item it gets from
 * getData, then notify or call setData to update the tick. Clicks report only the adapter
 * position.
 */
package com.ixverex.backup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.ListItemPhotosBinding
import com.bumptech.glide.Glide
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.model.AllMedia

class PhotosAdapter(
    var context: Context,
    private var mPhotosList: List<AllMedia>,
    private val mListener: OnListItemClickListener
) :
    RecyclerView.Adapter<PhotosAdapter.ViewHolder>() {
    var position = 0
        private set

    /**
     * Returns the adapter's own list rather than a copy, so changes to its items appear on the
     * next bind.
     */
    fun getData(): List<AllMedia> {
        return mPhotosList
    }

    fun setData(data: List<AllMedia>?) {
        // Null becomes an empty ArrayList, so getItemCount and getData never see null.
        mPhotosList = data ?: ArrayList()
        notifyDataSetChanged()
    }

    fun updateList(requireActivity: FragmentActivity, map: HashMap<String, ArrayList<AllMedia>>, size: Int) {


    }

    fun setData(data: List<AllMedia>?, members: List<Int>?) {
        mPhotosList = data ?: ArrayList()
        notifyDataSetChanged()
    }

     inner class ViewHolder(
        private val binding: ListItemPhotosBinding,
        mListener: OnListItemClickListener?
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.setOnClickListener {
                // Taps on a row with no adapter position are ignored.
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onListItemClick(adapterPosition)
                }
            }

        }

        fun bind(item: AllMedia) {
            // Glide shows the placeholder until the image at item.path loads. The checkbox is set
            // on every bind, so a recycled row does not keep another item's tick.
            Glide.with(context).load(item.path).placeholder(R.drawable.image_placeholder)
                .into(binding.imgUserAll)
            binding.checkbox.isChecked = item.checked
        }

    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemId(position: Int): Long {
        // Ids are indexes, so they follow position, not the item.
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return if (mPhotosList.isNotEmpty()) mPhotosList.size else 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListItemPhotosBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding, mListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes the list given by the last setData.
        holder.bind(mPhotosList[position])
    }

}
