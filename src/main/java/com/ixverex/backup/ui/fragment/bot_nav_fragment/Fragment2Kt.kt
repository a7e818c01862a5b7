package com.ixverex.backup.ui.fragment.bot_nav_fragment

/**
 * Private to this file; the same keys are declared separately in each fragment file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
