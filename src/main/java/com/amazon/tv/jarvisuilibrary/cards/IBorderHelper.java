package com.amazon.tv.jarvisuilibrary.cards;

import android.animation.AnimatorSet;
import android.graphics.Canvas;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

/**
 * Contract for creating different border styles. This contract is used by the {@link IBorderedView}
 * and the {@link com.amazon.tv.jarvisuilibrary.cards.BorderedImageView} to display the borders, and be controlled.
 *
 * @see com.amazon.tv.jarvisuilibrary.cards.IBorderedView
 */
public interface IBorderHelper {

        /**
         * stop entire border animation to save resources.
         */
        void stopBorderAnimation(@NonNull IBorderedView view);

        /**
         * resume border animation which was stopped previously.
         */
        void startBorderAnimation(@NonNull IBorderedView view);

        /**
         * Draw the border.
         * @param selectionLevel how strongly a user perceives this to be selected. 0 being unselected,
         *                       1 being selected to a maximum degree.
         * @param clickLevel The current value of an ongoing click animation. Ranges from 0 to 1f.
         */
        void drawBorder(@FloatRange(from=0, to=1) float selectionLevel, @FloatRange(from=0, to=1) float clickLevel,@NonNull View view, @NonNull Canvas canvas);

        /**
         * Play the on click animation associated with this border helper.
         * @param view The view attempting to play the animation
         * @param callback callback to be invoked when the animation is complete.
         */
        void playClickAnimation(@NonNull IBorderedView view, @Nullable Runnable callback);

        /**
         * Cancel an ongoing click animation.
         * @param view the view attempting to cancel the animation
         */
        void cancelClickAnimation(@NonNull IBorderedView view);

        /**
         * Create a click animator set.
         * @param view the view to click.
         * @param callback the callback to run after the animation.
         * @return the AnimatorSet containing the click animation.
         */
        AnimatorSet createClickAnimation(@NonNull IBorderedView view, @Nullable Runnable callback);
}
