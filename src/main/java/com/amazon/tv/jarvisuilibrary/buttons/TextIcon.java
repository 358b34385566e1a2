/*
 * Composite focusable tile built entirely in code: a background image and an icon stacked over the
 * tile bounds, plus a caption hung below the tile's bottom edge, all placed with a ConstraintSet.
 * Highlight state is kept in mIsHighlighted and carried out by two AnimatorSets that are built
 * once. setHighlight posts the focus set to start after 66 ms. That set's start listener applies
 * the selected colors and shows the caption, and its end listener raises elevation. clearHighlight
 * cancels a pending start, ends the focus set and runs the unfocus set, which drops elevation at
 * start and restores the unselected look at end. Each method ends the other set first.
 */
package com.amazon.tv.jarvisuilibrary.buttons;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.ViewUtil;
import com.amazon.tv.jarvisuilibrary.motion.InterpolatorFactory;
import com.amazon.tv.jarvisuilibrary.util.FocusHelper;

/**
 * Icon with text displayed below
 * Style displayed depends on the highlight state.
 * Derived from ViewGroup to appropriately display localized text.
 */
public class TextIcon extends ConstraintLayout {
    /**
     * Child ids are generated in init so the ConstraintSet can address each child.
     */
    private int mIconId;
    private int mBgIconId;
    private int mTextId;
    private int mHeight;
    private int mWidth;
    /**
     * Layout size of the background image before scaling; it rests at BG_SCALE and grows to
     * BG_FOCUS_SCALE.
     */
    private int mBgHeight;
    private int mBgWidth;
    private ImageView mIcon;
    private ImageView mBackgroundIcon;
    private TextView mTextView;
    // Background color when not selected
    @ColorInt
    private int mUnselectedBackgroundColor;
    // Background color when selected
    @ColorInt
    private int mSelectedBackgroundColor;
    // Icon drawable tint when not selected
    @ColorInt
    private int mUnselectedIconTint;
    // Icon drawable tint when selected
    @ColorInt
    private int mSelectedIconTint;
    @ColorInt
    private int mTextColor;
    /**
     * Set as soon as setHighlight runs, before the delayed animation starts, so a repeat call
     * during the delay does not post a second start.
     */
    private boolean mIsHighlighted;
    private int mFocusedZ;
    /**
     * Delay in milliseconds between setHighlight and the start of the focus animation.
     */
    private static final long FOCUS_ANIMATION_START_DELAY = 66;
    private static final long BG_FOCUS_ANIMATION_DURATION = 233;
    /**
     * Icon scale-up time, shorter than the background's 233 ms, so the focus set finishes when the
     * background finishes.
     */
    private static final long ICON_FOCUS_ANIMATION_DURATION = 166;
    private static final long UNFOCUS_ANIMATION_DURATION = 66;

    /**
     * The background rests slightly enlarged and grows further on focus. For example, a 100 px
     * background shows as 108 px at rest and 120 px when focused.
     */
    private static final float BG_SCALE = 1.08f;
    private static final float BG_FOCUS_SCALE = 1.2f;
    private static final float DEFAULT_SCALE = 1.0f;

    private float mIconFocusedHeight;
    private float mIconFocusedWidth;
    private float mIconUnfocusedHeight;
    private float mIconUnfocusedWidth;

    /**
     * The focus and unfocus sets get their animators and listeners in init and are reused for
     * every highlight change.
     */
    private final AnimatorSet focusAnimatorSet = new AnimatorSet();
    private final AnimatorSet unfocusAnimatorSet = new AnimatorSet();

    /**
     * Kept in a field so removeCallbacks in clearHighlight can cancel exactly this pending post.
     */
    private final Runnable onFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusAnimatorSet.start();
        }
    };

    public TextIcon(Context context) {
        super(context);
        // With null attrs, obtainStyledAttributes yields only defaults, so no src is read and the
        // icon starts without a drawable until setIconDrawable is called.
        init(context, null);
    }

    public TextIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setHighlight() {
        if (!mIsHighlighted) {
            // Ends the unfocus set if it is running, so its end listener resets colors and hides
            // the caption before the focus set later applies the selected look.
            unfocusAnimatorSet.end();
            mIsHighlighted = true;
            postDelayed(onFocusRunnable, FOCUS_ANIMATION_START_DELAY);
        } else {
            // Already highlighted: only the caption is shown again, for example after a caller hid
            // it with setTextVisibility(false).
            setTextVisibility(true);
        }
    }

    public void clearHighlight() {
        if (mIsHighlighted) {
            // Drops a focus start still waiting in the 66 ms delay; otherwise the tile would
            // animate to focused after being cleared.
            removeCallbacks(onFocusRunnable);
            // If the focus set is running, this jumps it to its final values, and its end listener
            // sets the focused elevation. The unfocus start listener then resets elevation to 0,
            // so the order of these two calls matters.
            focusAnimatorSet.end();
            mIsHighlighted = false;
            unfocusAnimatorSet.start();
        }
    }

    public void setTextVisibility(boolean visible) {
        if (visible) {
            mTextView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the caption's space in the layout while it is
            // hidden.
            mTextView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Reached when a child of this group searches for focus; the result is handed to
        // FocusHelper with this tile as the reference view.
        View v =  super.focusSearch(focused, direction);
        return FocusHelper.focusSearchHonoringOverrides(this, direction, v);
    }

    @Override
    public View focusSearch(int direction) {
        View v =  super.focusSearch(direction);
        return FocusHelper.focusSearchHonoringOverrides(this, direction, v);
    }


    private void init(Context context, @Nullable AttributeSet attrs) {

        mHeight = context.getResources().getDimensionPixelSize(R.dimen.text_icon_height);
        mWidth = context.getResources().getDimensionPixelSize(R.dimen.text_icon_width);
        mBgHeight = context.getResources().getDimensionPixelSize(R.dimen.text_icon_bg_height);
        mBgWidth = context.getResources().getDimensionPixelSize(R.dimen.text_icon_bg_width);

        mIconFocusedHeight = context.getResources().getDimensionPixelSize(R.dimen.text_icon_focused_height);
        mIconFocusedWidth = context.getResources().getDimensionPixelSize(R.dimen.text_icon_focused_width);
        mIconUnfocusedHeight = context.getResources().getDimensionPixelSize(R.dimen.text_icon_unfocused_height);
        mIconUnfocusedWidth = context.getResources().getDimensionPixelSize(R.dimen.text_icon_unfocused_width);

        mFocusedZ = context.getResources().getDimensionPixelSize(R.dimen.app_tile_focused_z);

        // An id from XML is kept, and a new one is generated only when none exists, because the
        // ConstraintSet below connects children to the parent by its id.
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        mIconId = generateViewId();
        mBgIconId = generateViewId();
        mTextId = generateViewId();

        mUnselectedBackgroundColor = Color.TRANSPARENT;
        mSelectedBackgroundColor = context.getResources().getColor(R.color.gray_500);
        mUnselectedIconTint = context.getResources().getColor(R.color.gray_200);
        mSelectedIconTint = context.getResources().getColor(R.color.lightest_gray);
        mTextColor = context.getResources().getColor(R.color.lightest_gray);

        // These are ConstraintLayout params giving the tile its fixed width and height; a parent
        // supplying its own params when adding the view replaces them.
        LayoutParams lp = new LayoutParams(mWidth,
                mHeight);
        setLayoutParams(lp);

        // The tile itself takes focus, not its child images or caption.
        setFocusable(true);

        // Keeps children visible outside their own bounds. The background is drawn at 1.08x to
        // 1.2x its size, and the caption sits below the tile's bottom edge.
        setClipChildren(false);

        // 1.set up background icon
        mBackgroundIcon = new ImageView(context);

        LayoutParams bgLp = new LayoutParams(mBgWidth, mBgHeight);
        mBackgroundIcon.setLayoutParams(bgLp);
        // Transparent at rest; the focus start listener swaps in the selected color.
        mBackgroundIcon.setBackgroundColor(mUnselectedBackgroundColor);
        mBackgroundIcon.setScaleX(BG_SCALE);
        mBackgroundIcon.setScaleY(BG_SCALE);

        ViewUtil.setCircleView(getContext(), mBackgroundIcon);
        mBackgroundIcon.setId(mBgIconId);
        addView(mBackgroundIcon);

        // 2.set up icon
        mIcon = new ImageView(context);

        LayoutParams imageLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Add padding to adjust margin spacing directly around drawn circle
        int padding = context.getResources().getDimensionPixelSize(R.dimen.text_icon_padding);
        int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.text_icon_horizontal_padding);
        // Horizontal inset adds both dimensions. For example, a padding of 10 and a horizontal
        // padding of 4 give 14 px left and right and 10 px top and bottom.
        mIcon.setPadding(padding + paddingLeftRight, padding, padding + paddingLeftRight, padding);

        mIcon.setLayoutParams(imageLp);
        // The icon's own background also stays transparent; only the background image receives the
        // selected color.
        mIcon.setBackgroundColor(mUnselectedBackgroundColor);

        ViewUtil.setCircleView(getContext(), mIcon);
        // The tint is a color filter over the drawable, swapped between the two tints by the
        // animation listeners.
        mIcon.setColorFilter(mUnselectedIconTint);

        mIcon.setId(mIconId);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Icon, 0, 0);
        // The drawable is read before recycle returns the array, so it stays usable afterwards.
        Drawable src = ta.getDrawable(R.styleable.Icon_src);
        ta.recycle();
        mIcon.setImageDrawable(src);

        addView(mIcon);

        // 3.set up text
        mTextView = new TextView(context);

        // Fixed caption width independent of the tile width; the START and END constraints below
        // center it under the tile.
        LayoutParams textViewLp = new LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.text_icon_text_width),
                LayoutParams.WRAP_CONTENT);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_icon_text_size));
        mTextView.setLayoutParams(textViewLp);
        mTextView.setGravity(Gravity.CENTER);
        // Hidden until the focus animation starts.
        mTextView.setVisibility(INVISIBLE);
        mTextView.setId(mTextId);
        mTextView.setTypeface(
                Typeface.create(getContext().getResources().getString(R.string.amazon_ember_display_medium), Typeface.NORMAL));
        mTextView.setTextColor(mTextColor);

        addView(mTextView);

        // align the views
        ConstraintSet constraintSet = new ConstraintSet();
        // Copies the current children and their sizes, so applyTo keeps those sizes while adding
        // the connections below.
        constraintSet.clone(this);

        // Constraining all four sides to the parent centers the background in the tile, and the
        // icon below gets the same treatment, so the two overlap.
        constraintSet.connect(mBackgroundIcon.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP);
        constraintSet.connect(mBackgroundIcon.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mBackgroundIcon.getId(), ConstraintSet.START, getId(), ConstraintSet.START);
        constraintSet.connect(mBackgroundIcon.getId(), ConstraintSet.END, getId(), ConstraintSet.END);

        constraintSet.connect(mIcon.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP);
        constraintSet.connect(mIcon.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mIcon.getId(), ConstraintSet.START, getId(), ConstraintSet.START);
        constraintSet.connect(mIcon.getId(), ConstraintSet.END, getId(), ConstraintSet.END);

        // The caption's top is tied to the parent's bottom plus a margin, placing it below the
        // tile and outside its bounds.
        constraintSet.connect(mTextView.getId(), ConstraintSet.TOP, getId(), ConstraintSet.BOTTOM,
                context.getResources().getDimensionPixelSize(R.dimen.text_icon_text_margin_top));
        constraintSet.connect(mTextView.getId(), ConstraintSet.START, getId(), ConstraintSet.START);
        constraintSet.connect(mTextView.getId(), ConstraintSet.END, getId(), ConstraintSet.END);
        // Writes the connections back to the children's layout params; without this call none of
        // the constraints above take effect.
        constraintSet.applyTo(this);

        // The same two interpolator instances are shared by both animator sets.
        final Interpolator linearInterpolator = InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.LINEAR);
        final Interpolator decelerate1Interpolator = InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.DECELERATE_1);

        setUpFocusAnimation(linearInterpolator, decelerate1Interpolator);
        setUpUnfocusAnimation(linearInterpolator, decelerate1Interpolator);
    }

    private void setUpUnfocusAnimation(Interpolator linearInterpolator, Interpolator decelerate1Interpolator) {

        // The icon returns to 1.0, while the background below returns to 1.08, its resting scale
        // from init, rather than 1.0.
        ObjectAnimator iconUnfocusAnimator = ObjectAnimator.ofPropertyValuesHolder(
                mIcon,
                PropertyValuesHolder.ofFloat(SCALE_X, DEFAULT_SCALE),
                PropertyValuesHolder.ofFloat(SCALE_Y, DEFAULT_SCALE));
        iconUnfocusAnimator.setDuration(UNFOCUS_ANIMATION_DURATION);
        iconUnfocusAnimator.setInterpolator(linearInterpolator);

        ObjectAnimator bgUnfocusAnimator = ObjectAnimator.ofPropertyValuesHolder(
                mBackgroundIcon,
                PropertyValuesHolder.ofFloat(SCALE_X, BG_SCALE),
                PropertyValuesHolder.ofFloat(SCALE_Y, BG_SCALE));
        bgUnfocusAnimator.setInterpolator(decelerate1Interpolator);
        // Both unfocus animators last 66 ms, so they finish together.
        bgUnfocusAnimator.setDuration(UNFOCUS_ANIMATION_DURATION);

        unfocusAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Elevation is removed as the shrink begins, so the tile drops straight away.
                setTranslationZ(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The unselected colors and hidden caption are applied only at the end, so the
                // tile keeps its selected look during the 66 ms shrink.
                mBackgroundIcon.setBackgroundColor(mUnselectedBackgroundColor);
                mIcon.setColorFilter(mUnselectedIconTint);
                mTextView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        unfocusAnimatorSet.playTogether(iconUnfocusAnimator, bgUnfocusAnimator);
    }

    private void setUpFocusAnimation(Interpolator linearInterpolator, Interpolator decelerate1Interpolator) {
        // The icon target is a ratio of sizes. For example, a focused width of 60 over an
        // unfocused width of 50 gives scaleX 1.2.
        ObjectAnimator iconOnFocusAnimator = ObjectAnimator.ofPropertyValuesHolder(
                mIcon,
                PropertyValuesHolder.ofFloat(SCALE_X, mIconFocusedWidth / mIconUnfocusedWidth),
                PropertyValuesHolder.ofFloat(SCALE_Y, mIconFocusedHeight / mIconUnfocusedHeight));
        iconOnFocusAnimator.setDuration(ICON_FOCUS_ANIMATION_DURATION);
        iconOnFocusAnimator.setInterpolator(linearInterpolator);

        ObjectAnimator bgOnFocusAnimator = ObjectAnimator.ofPropertyValuesHolder(
                mBackgroundIcon,
                PropertyValuesHolder.ofFloat(SCALE_X, BG_FOCUS_SCALE),
                PropertyValuesHolder.ofFloat(SCALE_Y, BG_FOCUS_SCALE));
        bgOnFocusAnimator.setInterpolator(decelerate1Interpolator);
        // The background takes 233 ms against the icon's 166 ms, so the set ends, and its end
        // listener fires, after 233 ms.
        bgOnFocusAnimator.setDuration(BG_FOCUS_ANIMATION_DURATION);

        focusAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The selected look appears the moment the set starts, right after the 66 ms
                // delay, while the scale-up is still running.
                mTextView.setVisibility(VISIBLE);
                mBackgroundIcon.setBackgroundColor(mSelectedBackgroundColor);
                mIcon.setColorFilter(mSelectedIconTint);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The tile is raised only after both scale-ups finish, about 233 ms after the set
                // starts.
                setTranslationZ(mFocusedZ);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Both animators start together; the set's listener fires once for the pair.
        focusAnimatorSet.playTogether(iconOnFocusAnimator, bgOnFocusAnimator);
    }

    public ImageView getIcon() {
        // Returns the live child view. A color filter set through it is overwritten by the next
        // focus or unfocus animation.
        return mIcon;
    }

    public void setIconDrawable(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setText(String text) {
        // The caption is visible only while the tile is highlighted or after
        // setTextVisibility(true).
        mTextView.setText(text);
    }

}
