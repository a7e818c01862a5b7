/*
 * Shows Google Drive file metadata as RecyclerView rows, each with the file name, a size line and
 * an icon. setData swaps in a new list and redraws every row. onCreateViewHolder inflates a row
 * binding and hands the shared click listener to the holder. onBindViewHolder passes the file at
 * that index to the holder's bind. A tap reports only the row index, so the listener has to look
 * the file up in the same list the adapter currently holds.
 */
package com.ixverex.backup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.ListItemDriveFilesBinding
import com.bumptech.glide.Glide
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.utils.Utils
import com.google.api.services.drive.model.File

class DriveFilesAdapter(
    var context: Context,
    private var mList: List<File>,
    private val mListener: OnListItemClickListener
) : RecyclerView.Adapter<DriveFilesAdapter.ViewHolder>() {
    var position = 0
        private set

    /**
     * Keeps the passed list by reference and redraws all rows. Items changed later inside that
     * list show up only after another notify call.
     */
    fun setData(data: List<File>) {
        mList = data
        notifyDataSetChanged()
    }

     inner class ViewHolder(
        private val binding: ListItemDriveFilesBinding,
        mListener: OnListItemClickListener?
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.setOnClickListener {
                // A tap that lands while the row has no adapter
                // position is dropped, so the listener never gets an invalid index.
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onListItemClick(adapterPosition)
                }
            }
        }

        /**
         * Every field is set on each bind, so a recycled row shows nothing left over from the file
         * it showed before.
         */
        fun bind(file: File) {
            binding.tvTitle.text = file.name
            // Drive leaves `size` null for some files; such a row shows no size rather than the
            // size left by the file it showed before.
            if (file.getSize() != null) {
                binding.tvSize.text = Utils.getFileSize(file.getSize())
            } else {
                binding.tvSize.text = ""
            }
            // The icon is chosen in order. A non-empty thumbnail link is loaded with the
            // unknown-type icon as placeholder. Otherwise, four audio MIME types get the audio
            // icon, application/zip gets the zip icon, and anything else, including a null type,
            // gets the unknown icon.
            if (file.thumbnailLink != null && !file.thumbnailLink.isEmpty()) {
                Glide.with(context).load(file.thumbnailLink).placeholder(R.drawable.ic_type_unknown)
                    .into(binding.imgMusic)
            } else if (file.mimeType == "audio/mpeg") {
                Glide.with(context).load(R.drawable.ic_audio)
                    .into(binding.imgMusic)
            }else if (file.mimeType == "audio/amr") {
                Glide.with(context).load(R.drawable.ic_audio)
                    .into(binding.imgMusic)
            }else if (file.mimeType =="audio/aac"){
                Glide.with(context).load(R.drawable.ic_audio)
                    .into(binding.imgMusic)
            }else if (file.mimeType =="audio/mp4"){
                Glide.with(context).load(R.drawable.ic_audio)
                    .into(binding.imgMusic)
            } else if (file.mimeType == "application/zip") {
                Glide.with(context).load(R.drawable.ic_type_zip)
                    .into(binding.imgMusic)
            } else {
                Glide.with(context).load(R.drawable.ic_type_unknown)
                    .into(binding.imgMusic)
            }

        }

    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemId(position: Int): Long {
        // The id is the row's index, so an item's id changes whenever it moves to another index in
        // the list.
        return position.toLong()
    }

    override fun getItemCount(): Int {
        // An empty list gives zero rows, so onBindViewHolder is never asked for an index.
        return if (mList.isNotEmpty()) mList.size else 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListItemDriveFilesBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding, mListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes the list given by the last setData, which matches what RecyclerView
        // was told by notifyDataSetChanged.
        holder.bind(mList[position])
    }


}
