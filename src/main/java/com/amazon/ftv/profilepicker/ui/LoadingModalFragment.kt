/*
 * Shows a full-screen, frameless dialog with a loading dot indicator over a partly transparent
 * background, and the user cannot dismiss it. onCreate sets the dialog style before the dialog is
 * built. onCreateView inflates the layout, shows the progress bar, applies the background alpha
 * and blocks cancelling. onViewCreated then registers the progress bar as an observer of the
 * fragment's lifecycle.
 */
package com.amazon.ftv.profilepicker.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.ui.progressbar.LoadingDotProgressBar

/**
 * This is a full screen, non-cancelable modal fragment that shows a loading indicator.
 */
class LoadingModalFragment : DialogFragment() {
    /**
     * Assigned in onCreateView, so it must not be read before the view exists.
     */
    private lateinit var loadingDotProgressBar: LoadingDotProgressBar
    private lateinit var backgroundView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // frameless dialog using the blurred modal style
        setStyle(STYLE_NO_FRAME, R.style.ModalBlur)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.loading_full_screen, container, false)
        loadingDotProgressBar = view.findViewById(R.id.progress_bar)
        backgroundView = view.findViewById(R.id.picker_background)

        loadingDotProgressBar.visibility = View.VISIBLE
        // The alpha comes from a float dimension resource, so the transparency is tuned in
        // resources rather than in code.
        backgroundView.alpha = ResourcesCompat.getFloat(resources, R.dimen.transparent_loading_alpha_value)
        // Back presses and outside touches no longer dismiss the dialog, so only code can close
        // it.
        isCancelable = false

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here because the field is only assigned in onCreateView, which runs before
        // this method.
        lifecycle.addObserver(loadingDotProgressBar)
    }
}
