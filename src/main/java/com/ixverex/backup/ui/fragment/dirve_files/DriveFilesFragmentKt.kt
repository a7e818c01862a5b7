package com.ixverex.backup.ui.fragment.dirve_files

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * Request code for all-files access.
 */
const val ALL_FILES_ACCESS_PERMISSION = 1
