package com.ixverex.backup.ui.fragment

/**
 * Private to this file, so the same names in the sibling fragment files do not clash with these.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
