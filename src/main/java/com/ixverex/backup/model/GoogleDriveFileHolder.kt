/*
 * Metadata for one Drive file, where every field has a default and only id is public and mutable.
 */
package com.ixverex.backup.model

import com.google.api.client.util.DateTime

data class GoogleDriveFileHolder(
        var id: String? = null,
        private val name: String? = null,
        private val modifiedTime: DateTime? = null,
        private val size: Long? = 0,
        private val createdTime: DateTime? = null,
        private val starred: Boolean? = null
)
