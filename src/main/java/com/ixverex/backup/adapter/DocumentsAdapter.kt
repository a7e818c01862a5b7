/*
 * Shows a list of AllMedia document items as rows of the shared music-item layout, picking each
 * row's icon from the file name. The host passes in the starting list and a click listener, and
 * setData replaces the list and redraws every row. Taps come back as adapter positions, to be
 * resolved against the list the adapter currently holds.
 */
package com.ixverex.backup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.ListItemMusicBinding
import com.bumptech.glide.Glide
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.model.AllMedia

/**
 * Document files as `AllMedia` rows: a type icon, title, size and a checkbox.
 */
class DocumentsAdapter(
    var context: Context,
    private var mList: List<AllMedia>,
    private val mListener: OnListItemClickListener
) :
    RecyclerView.Adapter<DocumentsAdapter.ViewHolder>() {

    /**
     * A null list is stored as an empty one, so getItemCount and onBindViewHolder never see null.
     */
    fun setData(data: List<AllMedia>?) {
        mList = data ?: ArrayList()
        notifyDataSetChanged()
    }

    var position = 0
        private set

    inner class ViewHolder(
        private val binding: ListItemMusicBinding,
        mListener: OnListItemClickListener?
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The listener is set once per holder, and the position is read at tap time, so a recycled
         * holder reports the row it shows now.
         */
        init {
            itemView.setOnClickListener {
                // With no adapter position the listener is not called.
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onListItemClick(adapterPosition)
                }
            }
        }

        /**
         * Title, size and checked state are written on each bind, so a recycled row does not keep
         * the old item's values.
         */
        fun bind(item: AllMedia) {
            binding.tvSongTitle.text = item.title
            binding.tvSongSize.text = item.size
            binding.checkbox.isChecked = item.checked
            // Only .zip names get their own icon; every other type shares the unknown-type icon.
            val icon = if (item.title.endsWith(".zip")) R.drawable.ic_type_zip
            else R.drawable.ic_type_unknown
            // Glide loads the chosen drawable and replaces the icon a recycled row held before.
            // For example, "backup.zip" gets ic_type_zip, but "backup.ZIP" gets ic_type_unknown,
            // because endsWith compares case-sensitively.
            Glide.with(context).load(icon).into(binding.imgMusic)
        }

    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return if (mList.isNotEmpty()) mList.size else 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because the RecyclerView adds the row itself; parent only
        // supplies layout params.
        val binding = ListItemMusicBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding, mListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position])
    }
}
