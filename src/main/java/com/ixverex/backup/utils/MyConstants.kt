package com.ixverex.backup.utils

/**
 * Keys for Intent extras and WorkManager data, plus the fallback upload MIME type.
 */
object MyConstants {
    /**
     * The sender and the reader must use the same key, or the reader gets no value.
     */
    const val KEY_LIST = "key_list"
    const val KEY_FILEPATH = "key_filepath"
    const val KEY_DRIVE_FILE_ID = "key_drive_file_id"
    const val KEY_NOTI_ID = "key_noti_id"
    const val KEY_PROGRESS = "key_progress"
    const val KEY_FOLDERID = "key_folderid"
    const val KEY_RESULT = "key_result"
    const val KEY_EXCEPTION = "key_exception"

    /** MIME type used when a file's extension has no known type. */
    const val TYPE_AUDIO = "audio/mpeg"
}
