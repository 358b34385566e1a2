package com.amazon.ftv.profilepicker.ui.progressbar

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.amazon.ftv.profilepicker.R

/**
 * <code>LoadingDotProgressBar</code> implements three dots loading progress bar.
 * Visibility of this ConstraintLayout determine the animation status.
 *
 * Based on the lifecycle [Lifecycle.Event.ON_RESUME], this Progress bar should set up the
 * proper animation status.
 *
 * This View must register with [LifecycleOwner].
 *
 * New animation one by one should start after pre-define delay for each animation.
 */
class LoadingDotProgressBar : ConstraintLayout, LifecycleObserver {

    private lateinit var view: View

    private lateinit var dots: List<View>

    private val dotAnimatorSet = AnimatorSet()

    private fun init(context: Context) {
        // Attached to this view and returned as this view, like the full-screen overlay.
        view = LayoutInflater.from(context).inflate(R.layout.loading_dot_progress_bar, this)

        dots = view.let {
            listOf(it.findViewById(R.id.dot1), it.findViewById(R.id.dot2), it.findViewById(R.id.dot3))
        }

        // Each dot gets its own animator, with a delay that grows with its index. For a step of d
        // ms, the dots start at 0, d and 2d.
        val dotAnimators = dots.mapIndexed { index, dot ->
            AnimatorInflater.loadAnimator(context, R.animator.loading_dot_ani).apply {
                setTarget(dot)
                startDelay =
                    index * resources.getInteger(R.integer.loading_dot_start_delay_ms).toLong()
            }
        }
        // Played together so one start or cancel drives all three. The stagger comes only from
        // each startDelay.
        dotAnimatorSet.playTogether(dotAnimators)
    }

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

    /**
     * Changing the visibility of this loading dot progress bar causes
     * the animation to start.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        updateAnimStatus(visibility)
    }

    /**
     * Setup the animation status based on the visibility input.
     *
     * View.GONE or View.INVISIBLE should reset the animation status back to initial state, and
     * cancel all the animator in the set.
     *
     * View.VISIBLE should start animation.
     */
    private fun updateAnimStatus(visibility: Int) {
        if (visibility == View.VISIBLE) {
            // Skips a second start while the set is running, so the dots don't jump back to their
            // first frame.
            if (!dotAnimatorSet.isStarted) {
                // Start is held back by 100 ms after becoming visible. A cancel within that window
                // drops it.
                view.postDelayed(dotAnimationRunnable, MS_DELAY_BEFORE_STARTING_ANIMATION)
            }
        } else {
            cancelAndResetAnimator()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifeCycleResume() {
        // Re-applies the current visibility, so a bar that is still visible restarts after a
        // pause.
        updateAnimStatus(visibility)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onLifeCyclePause() {
        // Cancels even while visible. Resume is what restarts it.
        cancelAndResetAnimator()
    }

    private fun cancelAndResetAnimator() {
        // The pending start is removed first, so a queued start can't run after the cancel.
        view.removeCallbacks(dotAnimationRunnable)
        // Cancel leaves the dots at mid-animation alpha, so they are set fully transparent until
        // the next start.
        dots.forEach { it.alpha = FULLY_TRANSPARENT_ALPHA }
        dotAnimatorSet.cancel()
    }

    private val dotAnimationRunnable = object : Runnable {
        override fun run() {
            dotAnimatorSet.start()
        }
    }

    companion object {
        private const val FULLY_TRANSPARENT_ALPHA = 0.0F
        private const val MS_DELAY_BEFORE_STARTING_ANIMATION = 100L
    }
}
