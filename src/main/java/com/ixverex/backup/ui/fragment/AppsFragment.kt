package com.ixverex.backup.ui.fragment

/**
 * These are fragment argument keys and must stay distinct within one Bundle.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
