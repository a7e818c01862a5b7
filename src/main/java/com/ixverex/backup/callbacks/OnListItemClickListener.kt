/*
 * Callback through which a list reports a tap on the item at a given position.
 */
package com.ixverex.backup.callbacks

interface OnListItemClickListener {
    fun onListItemClick(position: Int)
}
