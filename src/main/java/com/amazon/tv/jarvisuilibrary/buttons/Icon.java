/*
 * Builds a focusable icon button: a full-size image view with a tint and a background colour,
 * shaped as a circle or a rounded square, plus a notification dot inflated only when first needed,
 * from a stub at the top-right. init reads the sizes, the colours and the XML src and shape,
 * applies the shape, then adds the image and the stub in that order. setHighlight sets
 * mIsHighlighted, lifts the view, switches to the selected background and tint unless the image is
 * static, and scales toward the focused size; clearHighlight undoes each step. setHasStaticImage
 * and setUnselectedBackgroundColor read that flag so the colours shown match the current state.
 */
package com.amazon.tv.jarvisuilibrary.buttons;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.ViewUtil;
import com.amazon.tv.jarvisuilibrary.motion.InterpolatorFactory;
import com.amazon.tv.jarvisuilibrary.util.FocusHelper;

/**
 * Button class
 */
public class Icon extends FrameLayout {

    /**
     * The ordinals are the values of the XML shape attribute: 0 selects CIRCLE and 1 selects
     * SQUARE.
     */
    public enum Shape {
        CIRCLE,
        SQUARE
    }

    private static final int NAVBAR_SCALE_DURATION_MS = 533;
    private static final int BUTTON_SCALE_DURATION_MS = 333;

    /**
     * Sizes in pixels. The unfocused pair is the layout size and the divisor of each scale ratio,
     * so scale 1.0 is the unfocused size.
     */
    private float mFocusedHeight;
    private float mFocusedWidth;
    private float mUnfocusedHeight;
    private float mUnfocusedWidth;
    private float mSelectedHeight;
    private float mSelectedWidth;
    private int mFocusedZ;

    /**
     * The unselected tint and background apply while the icon is not highlighted and the selected
     * pair while it is highlighted. Neither applies while mHasStaticImage is true.
     */
    @ColorInt
    private int mUnselectedIconTint;
    @ColorInt
    private int mSelectedIconTint;
    @ColorInt
    private int mUnselectedBackgroundColor;
    @ColorInt
    private int mSelectedBackgroundColor;

    private ImageView mImageView;

    private ViewStub mNotifStub;
    private View mNotifView;

    /**
     * Tracks whether setHighlight or clearHighlight ran last, so the colour setters can apply the
     * matching pair without a focus change.
     */
    private boolean mIsHighlighted;
    /**
     * When true, the image keeps its own colours, with a transparent background and no colour
     * filter.
     */
    private boolean mHasStaticImage = false;

    private Shape mShape;
    /**
     * init reads this before any setter can run, so padding starts enabled.
     */
    private boolean mEnablePadding = true;

    public Icon(Context context) {
        super(context);
        init(context, null);
    }

    public Icon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Icon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public Icon(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    @SuppressWarnings("unused")
    public void showNotification() {
        if (null == mNotifView) {
            // Inflating replaces the stub and works only once, so the resulting view is cached.
            mNotifView = mNotifStub.inflate();
        }
        mNotifView.setVisibility(View.VISIBLE);
    }

    public void scaleIconForSelected() {
        // Runs longer (533 ms) and on an accelerate-decelerate curve, unlike the 333 ms
        // decelerating focus animation.
        animate().scaleX(mSelectedWidth / mUnfocusedWidth)
                .scaleY(mSelectedHeight / mUnfocusedHeight)
                .setDuration(NAVBAR_SCALE_DURATION_MS)
                .setInterpolator(InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.ACCELERATE_DECELERATE));
        invalidate();
    }

    @SuppressWarnings("unused")
    public void clearNotification() {
        if (null != mNotifView) {
            mNotifView.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("unused")
    public void setEnablePadding(boolean enablePadding) {
        mEnablePadding = enablePadding;
        // Stores the flag and applies it at once. Calling enablePadding alone changes the padding
        // without updating the flag.
        enablePadding(mEnablePadding);
    }

    public void setHighlight() {
        mIsHighlighted = true;
        setTranslationZ(mFocusedZ);
        // A static image keeps its own colours, so only the lift and the scale change.
        if (!mHasStaticImage) {
            mImageView.setBackgroundColor(mSelectedBackgroundColor);
            mImageView.setColorFilter(mSelectedIconTint);
        }
        // For example, an unfocused width of 100 px and a focused width of 120 px give scale 1.2,
        // animated over 333 ms.
        animate().scaleX(mFocusedWidth / mUnfocusedWidth)
                .scaleY(mFocusedHeight / mUnfocusedHeight)
                .setDuration(BUTTON_SCALE_DURATION_MS)
                .setInterpolator(InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.DECELERATE))
                .start();
    }

    public void clearHighlight() {
        mIsHighlighted = false;
        setTranslationZ(0);
        if (!mHasStaticImage) {
            mImageView.setBackgroundColor(mUnselectedBackgroundColor);
            mImageView.setColorFilter(mUnselectedIconTint);
        }
        // Scale returns to 1.0, the unfocused layout size. Duration and interpolator carry over
        // from the animator's last use.
        animate().scaleX(1.0f)
                .scaleY(1.0f)
                .start();
    }

    public boolean isShowingNotification() {
        return mNotifView != null && mNotifView.getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unused")
    public void setShape(Shape shape) {
        mShape = shape;
        // A null shape is treated as CIRCLE and stored as CIRCLE, so getShape returns CIRCLE
        // rather than null.
        if (mShape == null || mShape == Shape.CIRCLE) {
            ViewUtil.setCircleView(getContext(), mImageView);
            mShape = Shape.CIRCLE;
        } else {
            ViewUtil.roundViewCorner(getContext(), mImageView);
            // the stub does not exist yet while init() applies the XML shape
            if (mNotifStub != null) {
                // The square shape centres the dot on the corner with negative half-size margins.
                // The existing layout params are edited in place.
                LayoutParams notifLp = (LayoutParams) mNotifStub.getLayoutParams();
                notifLp.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.notification_dot_height) / -2;
                notifLp.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.notification_dot_width) / -2;
            }
        }
        invalidate();
    }

    public Shape getShape() {
        return mShape;
    }

    @SuppressWarnings("unused")
    public void setHasStaticImage(boolean hasStaticImage) {
        mHasStaticImage = hasStaticImage;
        // A static image drops the tint and the background. Otherwise the pair matching
        // mIsHighlighted is restored; while highlighted, for example, the selected background and
        // selected tint are used.
        if (hasStaticImage) {
            mImageView.setBackgroundColor(Color.TRANSPARENT);
            mImageView.setColorFilter(null);
        } else {
            int bgColor = mIsHighlighted ? mSelectedBackgroundColor : mUnselectedBackgroundColor;
            int iconTint = mIsHighlighted ? mSelectedIconTint : mUnselectedIconTint;
            mImageView.setBackgroundColor(bgColor);
            mImageView.setColorFilter(iconTint);
        }
    }

    @SuppressWarnings("unused")
    public void setUnselectedBackgroundColor(@NonNull @ColorInt int color) {
        // The stored colour takes effect at the next clearHighlight or setHasStaticImage(false)
        // when it is not applied below.
        mUnselectedBackgroundColor = color;
        // The colour is applied to the image view at once unless it shows the selected or the
        // static image's background.
        if (!mIsHighlighted && !mHasStaticImage) {
            mImageView.setBackgroundColor(mUnselectedBackgroundColor);
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // FocusHelper gets this view, the direction and the default result, and its return value
        // is used instead of the default.
        View view = super.focusSearch(focused, direction);
        return FocusHelper.focusSearchHonoringOverrides(this, direction, view);
    }

    @Override
    public View focusSearch(int direction) {
        View view = super.focusSearch(direction);
        return FocusHelper.focusSearchHonoringOverrides(this, direction, view);
    }

    public void enablePadding(boolean enable) {
        if (enable) {
            // The same icon_padding value on all four sides insets the drawable, while the
            // background colour still fills the whole image view.
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.icon_padding);
            mImageView.setPadding(padding, padding, padding, padding);
        } else {
            mImageView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Runs after the field initializers, so mEnablePadding is true and mHasStaticImage is false
     * throughout. The focused Z reuses the app tile's dimension.
     */
    private void init(final Context context, @Nullable AttributeSet attrs) {
        mFocusedHeight = context.getResources().getDimensionPixelSize(R.dimen.icon_focused_height);
        mFocusedWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_focused_width);
        mSelectedHeight = context.getResources().getDimensionPixelSize(R.dimen.icon_selected_height);
        mSelectedWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_selected_width);
        mUnfocusedHeight = context.getResources().getDimensionPixelSize(R.dimen.icon_unfocused_height);
        mUnfocusedWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_unfocused_width);
        mFocusedZ = context.getResources().getDimensionPixelSize(R.dimen.app_tile_focused_z);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( (int) mUnfocusedWidth,  (int) mUnfocusedHeight);
        setLayoutParams(lp);

        setFocusable(true);
        setClipChildren(false);

        // A transparent default background means an icon that is not highlighted shows only its
        // tinted drawable.
        mUnselectedBackgroundColor = Color.TRANSPARENT;
        mSelectedBackgroundColor = context.getResources().getColor(R.color.darkest_gray);

        mUnselectedIconTint = context.getResources().getColor(R.color.gray_200);
        mSelectedIconTint = context.getResources().getColor(R.color.lightest_gray);

        mImageView = new ImageView(context);
        ViewGroup.LayoutParams imageLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageLp);
        if (!mHasStaticImage) {
            mImageView.setBackgroundColor(mUnselectedBackgroundColor);
        }
        // Clips the image and its background to the image view's outline, so both take whatever
        // shape that outline has.
        mImageView.setClipToOutline(true);

        enablePadding(mEnablePadding);

        mImageView.setColorFilter(mUnselectedIconTint);

        // With null attrs, as from the one-argument constructor, no src is found and the shape
        // falls back to CIRCLE's ordinal.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Icon, 0, 0);
        Drawable src = ta.getDrawable(R.styleable.Icon_src);
        mImageView.setImageDrawable(src);
        Shape shape = Shape.values()[ta.getInt(R.styleable.Icon_shape, Shape.CIRCLE.ordinal())];
        // The shape is applied before either child is added. The stub's margins are chosen below
        // from the resulting mShape.
        setShape(shape);
        ta.recycle();

        addView(mImageView);

        mNotifStub = new ViewStub(context);
        LayoutParams notifLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        notifLp.gravity = Gravity.TOP | Gravity.END;
        // With a 16 px dot, a circle gets 2 px margins, which inset the dot from the corner. A
        // square gets −8 px, which centres the dot on the corner, where setClipChildren(false)
        // keeps it visible.
        if (mShape == Shape.CIRCLE) {
            notifLp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.notification_dot_height) / 8;
            notifLp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.notification_dot_width) / 8;
        } else {
            notifLp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.notification_dot_height) / -2;
            notifLp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.notification_dot_width) / -2;
        }
        mNotifStub.setLayoutParams(notifLp);
        mNotifStub.setLayoutResource(R.layout.app_tile_notification);

        addView(mNotifStub);
    }

    public AnimatorSet createOnClickAnimationSet() {
        // Uses the same focused-size ratios that setHighlight animates to.
        return ViewUtil.createClickAnimationSet(this,
                mFocusedWidth / mUnfocusedWidth,
                mFocusedHeight / mUnfocusedHeight);
    }
}
