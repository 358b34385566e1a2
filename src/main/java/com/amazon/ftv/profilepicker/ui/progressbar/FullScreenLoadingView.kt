package com.amazon.ftv.profilepicker.ui.progressbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.amazon.ftv.profilepicker.R

/**
 * <code>FullScreenLoadingView</code> implements the loading animation with the background fill screen.
 * This composed View sets a transparent background with a progress bar centered.
 */
class FullScreenLoadingView : ConstraintLayout {
    private lateinit var view: View
    private lateinit var loadingDotProgressBar: LoadingDotProgressBar

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        init(context)
    }

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflating with this as root attaches the layout and returns this view, so later focus
        // calls act on the whole overlay.
        view = LayoutInflater.from(context).inflate(R.layout.loading_full_screen, this)
        loadingDotProgressBar = view.findViewById(R.id.progress_bar)
    }

    /**
     * Set the visibility of this FullScreenLoadingView and progress bar.
     * If this view is visible the focus is steal to this view.
     * @see [setupFocusable]
     *
     * Changing this property the progress bar visibility will be invoked
     * which will cause animation to invoke.
     * @see so updateAnimStatus
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        setupFocusable(visibility)
        // Forwarding the visibility is what starts or cancels the dot animation together with this
        // overlay.
        loadingDotProgressBar.visibility = visibility
    }

    /**
     * One known issue about steal the focus to the current View is it will not
     * steal focus automatically.
     * If current View is not capture the focus the Dpad click will leak beyond
     * this View and do something unexpected like move focus behind us.
     * To prevent this we will steal the focus manually.
     */
    private fun setupFocusable(visibility: Int) {
        // Focusable must be set before requestFocus, because a non-focusable view turns the
        // request down and D-pad keys would reach views behind.
        if (visibility == View.VISIBLE) {
            view.isFocusable = true
            view.requestFocus()
        } else {
            // Dropping focusability when hidden lets focus go back to the views underneath.
            view.isFocusable = false
        }
    }

    /**
     * This to ensure that the animation state and full screen progress bar visibility
     * are consistent.
     */
    fun registerLifeCycleObserver(lifecycle: Lifecycle) {
        // Pause and resume events then cancel or restart the dots, even while this view's
        // visibility stays the same.
        lifecycle.addObserver(loadingDotProgressBar)
    }
}
