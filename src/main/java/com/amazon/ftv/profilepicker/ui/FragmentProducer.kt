/*
 * Wraps a fixed fragment as a function that always returns it.
 */
package com.amazon.ftv.profilepicker.ui

import androidx.fragment.app.Fragment

internal class FragmentProducer(val fragment: Fragment): () -> Fragment {
    override fun invoke() = fragment
}
