/*
 * Base for fragments whose view is one layout: subclasses name the resource, and onCreateView
 * inflates it without attaching, because the fragment manager adds it to the container itself.
 */
package com.ixmefen.yuyinhongbaotools.view.fragment.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment that shows the layout of [getLayoutRes].
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)
}
