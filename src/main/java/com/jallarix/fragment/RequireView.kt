package com.jallarix.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragments' view after onCreateView (support Fragment 28 has no requireView of its own).
 */
internal fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
