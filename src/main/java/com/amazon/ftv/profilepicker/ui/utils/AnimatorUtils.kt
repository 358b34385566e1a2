package com.amazon.ftv.profilepicker.ui.utils

import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat

/**
 * Shared animation property names and interpolators.
 */
object AnimatorUtils {
    /**
     * These strings must match the View property names (alpha, translationY) for any animator that
     * looks up a property by name.
     */
    const val ANIMATION_PROPERTY_ALPHA = "alpha"

    const val ANIMATION_PROPERTY_TRANSLATION_Y = "translationY"

    object Interpolator {

        enum class InterpolatorType {
            ACCELERATE_DECELERATE,
            ACCELERATE,
            DECELERATE,
            LINEAR
        }

        /**
         * Creates a Linear interpolator
         */
        private val linearInterpolator by lazy {
            LinearInterpolator()
        }

        /**
         * Creates a Axtio N Config based AccelerateInterpolator
         */
        private val accelerateInterpolator by lazy {
            // Cubic Bézier from (0,0) to (1,1) with control points (0.6,0) and (1,0.4). It starts
            // slowly and is steepest near the end.
            PathInterpolatorCompat.create(AXTIO_N_ACCELERATE_BOTTOM_X,
                AXTIO_N_ACCELERATE_BOTTOM_Y,
                AXTIO_N_ACCELERATE_TOP_X,
                AXTIO_N_ACCELERATE_TOP_Y)
        }

        /**
         * Creates a Axtio N Config based DecelerateInterpolator
         */
        private val decelerateInterpolator by lazy {
            // Control points (0.04,0.89) and (0.18,0.99). It rises almost fully early, then
            // flattens out toward the end.
            PathInterpolatorCompat.create(AXTIO_N_DECELERATE_BOTTOM_X,
                AXTIO_N_DECELERATE_BOTTOM_Y,
                AXTIO_N_DECELERATE_TOP_X,
                AXTIO_N_DECELERATE_TOP_Y)
        }

        /**
         * Creates a Axtio N Config based AccelerateDecelerateInterpolator
         */
        private val accelerateDecelerateInterpolator by lazy {
            // Control points (0.42,0) and (0.06,0.99). The output stays low at first, then climbs
            // toward 1.
            PathInterpolatorCompat.create(AXTIO_N_ACCELERATE_DECELERATE_BOTTOM_X,
                AXTIO_N_ACCELERATE_DECELERATE_BOTTOM_Y,
                AXTIO_N_ACCELERATE_DECELERATE_TOP_X,
                AXTIO_N_ACCELERATE_DECELERATE_TOP_Y)
        }

        /**
         * Use this to get the Interpolator for the animations.
         * All Interpolator are picked up based on Axtio N Specification
         */
        operator fun get(type: InterpolatorType?): android.view.animation.Interpolator {
            // A null type reaches the else branch and throws UnsupportedOperationException. Each
            // enum value has its own branch.
            return when (type) {
                InterpolatorType.ACCELERATE_DECELERATE -> accelerateDecelerateInterpolator
                InterpolatorType.ACCELERATE -> accelerateInterpolator
                InterpolatorType.DECELERATE -> decelerateInterpolator
                InterpolatorType.LINEAR -> linearInterpolator
                else -> throw UnsupportedOperationException("Unknown InterpolatorType!")
            }
        }

        /**
         * Axtio N Config based Accelerate Animator's Bottom X value
         */
        private const val AXTIO_N_ACCELERATE_BOTTOM_X = 0.6f

        /**
         * Axtio N Config based Accelerate Animator's Bottom Y value
         */
        private const val AXTIO_N_ACCELERATE_BOTTOM_Y = 0f

        /**
         * Axtio N Config based Accelerate Animator's Top X value
         */
        private const val AXTIO_N_ACCELERATE_TOP_X = 1f

        /**
         * Axtio N Config based Accelerate Animator's Top Y value
         */
        private const val AXTIO_N_ACCELERATE_TOP_Y = 0.4f

        /**
         * Axtio N Config based Decelerate Animator's Bottom X value
         */
        private const val AXTIO_N_DECELERATE_BOTTOM_X = 0.04f

        /**
         * Axtio N Config based Decelerate Animator's Bottom Y value
         */
        private const val AXTIO_N_DECELERATE_BOTTOM_Y = 0.89f

        /**
         * Axtio N Config based Decelerate Animator's Top X value
         */
        private const val AXTIO_N_DECELERATE_TOP_X = 0.18f

        /**
         * Axtio N Config based Decelerate Animator's Top Y value
         */
        private const val AXTIO_N_DECELERATE_TOP_Y = 0.99f

        /**
         * Axtio N Config based Accelerate and Decelerate Animator's Bottom X value
         */
        private const val AXTIO_N_ACCELERATE_DECELERATE_BOTTOM_X = 0.42f

        /**
         * Axtio N Config based Accelerate and Decelerate Animator's Bottom Y value
         */
        private const val AXTIO_N_ACCELERATE_DECELERATE_BOTTOM_Y = 0.0f

        /**
         * Axtio N Config based Accelerate and Decelerate Animator's Top X value
         */
        private const val AXTIO_N_ACCELERATE_DECELERATE_TOP_X = 0.06f

        /**
         * Axtio N Config based Accelerate and Decelerate Animator's Top Y value
         */
        private const val AXTIO_N_ACCELERATE_DECELERATE_TOP_Y = 0.99f
    }
}
