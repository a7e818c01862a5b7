/*
 * Shows AllMedia items as rows with a title, a size text and a fixed contacts icon, using the
 * music row layout with its checkbox hidden. setData replaces the list and redraws all rows. A tap
 * reports only the adapter position to the listener, which resolves it against the list it gave to
 * setData.
 */
package com.ixverex.backup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.ListItemMusicBinding
import com.bumptech.glide.Glide
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.model.AllMedia

class VCFAdapter(
    var context: Context,
    private var mList: List<AllMedia>,
    private val mListener: OnListItemClickListener
) : RecyclerView.Adapter<VCFAdapter.ViewHolder>() {


    /**
     * Takes a non-null ArrayList, so unlike the other adapters there is no null-to-empty fallback
     * here.
     */
    fun setData(list: ArrayList<AllMedia>) {
        mList = list
        notifyDataSetChanged()
    }


    var position = 0
        private set
    inner class ViewHolder(
        private val binding: ListItemMusicBinding,
        mListener: OnListItemClickListener?
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.setOnClickListener {
                // A holder with no adapter position does not forward the click.
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onListItemClick(adapterPosition)
                }
            }
        }

        fun bind(item: AllMedia) {
            // The shared music row layout has a checkbox. Hiding it on every bind keeps recycled
            // rows free of selection marks.
            binding.checkbox.visibility = View.GONE
            binding.tvSongTitle.text = item.title
            // size is already text and is shown exactly as stored, with no formatting here.
            binding.tvSongSize.text = item.size
            // Every row gets the same drawable, whatever the item.
            Glide.with(context).load(R.drawable.contatcs).into(binding.imgMusic)

        }

    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemId(position: Int): Long {
        // The id is the index, so it changes when an item moves.
        return position.toLong()
    }

    override fun getItemCount(): Int {
        // An empty list yields zero rows and no bind calls.
        return if (mList.isNotEmpty()) mList.size else 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListItemMusicBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding, mListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position])
    }
}
