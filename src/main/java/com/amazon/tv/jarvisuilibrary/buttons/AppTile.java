/*
 * Builds a focusable tile whose rounded image fills its bounds, with a notification dot that is
 * inflated only when first needed, from a stub pinned at the top-right corner. The tile's layout
 * size is fixed at the unfocused dimensions, so each animated state is a scale ratio against them.
 * setHighlight raises the tile and grows it to the focused size, scaleAppForSelected grows it to
 * the selected size, and clearHighlight returns it to scale 1 at ground level. Both focus searches
 * pass the default result through FocusHelper before returning it.
 */
package com.amazon.tv.jarvisuilibrary.buttons;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.ViewUtil;
import com.amazon.tv.jarvisuilibrary.motion.InterpolatorFactory;
import com.amazon.tv.jarvisuilibrary.util.FocusHelper;

/**
 * Class that represents an App tile with a rounded image and an optional notification dot.
 */
public class AppTile extends FrameLayout {
    private static final int NAVBAR_SCALE_DURATION_MS = 533;
    private static final int BUTTON_SCALE_DURATION_MS = 333;

    /**
     * Dimension resources in pixels. The unfocused pair is the tile's layout size and the divisor
     * of every scale ratio below.
     */
    private float mFocusedHeight;
    private float mFocusedWidth;
    private float mUnfocusedHeight;
    private float mUnfocusedWidth;
    private float mSelectedHeight;
    private float mSelectedWidth;
    /**
     * Translation Z in pixels applied while highlighted, which lifts the tile so it casts a shadow
     * and draws above siblings that are not raised.
     */
    private int mFocusedZ;

    private ImageView mImageView;

    /**
     * The stub holds the dot's layout until the dot is first shown, and mNotifView stays null
     * until then.
     */
    private ViewStub mNotifStub;
    private View mNotifView;

    public AppTile(Context context) {
        super(context);
        init(context);
    }

    public AppTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        mFocusedHeight = context.getResources().getDimensionPixelSize(R.dimen.app_tile_focused_height);
        mFocusedWidth = context.getResources().getDimensionPixelSize(R.dimen.app_tile_focused_width);
        mSelectedHeight = context.getResources().getDimensionPixelSize(R.dimen.app_tile_selected_height);
        mSelectedWidth = context.getResources().getDimensionPixelSize(R.dimen.app_tile_selected_width);
        mUnfocusedHeight = context.getResources().getDimensionPixelSize(R.dimen.app_tile_unfocused_height);
        mUnfocusedWidth = context.getResources().getDimensionPixelSize(R.dimen.app_tile_unfocused_width);
        mFocusedZ = context.getResources().getDimensionPixelSize(R.dimen.app_tile_focused_z);

        // Scale 1.0 equals this size, which is why every animation divides by the unfocused width
        // and height.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( (int) mUnfocusedWidth,  (int) mUnfocusedHeight);
        setLayoutParams(lp);

        setFocusable(true);
        // Lets the notification dot be drawn in full instead of clipped, since its negative
        // margins push it past the tile's edges.
        setClipChildren(false);

        // The outline is a rounded rect matching the current size, so the shadow cast by
        // translation Z follows the rounded corners. The radius is read again on each call.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float curveRadius = context.getResources().getDimension(R.dimen.image_corner_radius);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), curveRadius );
            }
        });

        mImageView = new ImageView(context);
        ViewUtil.roundViewCorner(context, mImageView);
        ViewGroup.LayoutParams imageLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageLp);
        addView(mImageView);

        mNotifStub = new ViewStub(context);
        LayoutParams notifLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        notifLp.gravity = Gravity.TOP | Gravity.END;
        // Negative half of the dot's height and width puts the dot's centre on the tile's
        // top-right corner.
        notifLp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.notification_dot_height) / -2;
        notifLp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.notification_dot_width) / -2;
        mNotifStub.setLayoutParams(notifLp);
        mNotifStub.setLayoutResource(R.layout.app_tile_notification);

        addView(mNotifStub);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    @SuppressWarnings("unused")
    public void showNotification() {
        // ViewStub.inflate replaces the stub and can be called only once, so the inflated view is
        // cached and reused on later calls.
        if (null == mNotifView) {
            mNotifView = mNotifStub.inflate();
        }
        mNotifView.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unused")
    public void clearNotification() {
        // Before the first show there is no dot to hide. INVISIBLE keeps the dot's layout space.
        if (null != mNotifView) {
            mNotifView.setVisibility(View.INVISIBLE);
        }
    }

    public void setHighlight() {
        setTranslationZ(mFocusedZ);
        // For example, an unfocused width of 200 px and a focused width of 240 px give scaleX 1.2.
        // A ViewPropertyAnimator starts on its own in the next frame, even without start().
        animate().scaleX(mFocusedWidth / mUnfocusedWidth)
                 .scaleY(mFocusedHeight / mUnfocusedHeight)
                 .setDuration(BUTTON_SCALE_DURATION_MS)
                 .setInterpolator(InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.DECELERATE));
        invalidate();
    }
    public void scaleAppForSelected() {
        animate().scaleX(mSelectedWidth / mUnfocusedWidth)
                .scaleY(mSelectedHeight / mUnfocusedHeight)
                .setDuration(NAVBAR_SCALE_DURATION_MS)
                .setInterpolator(InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.ACCELERATE_DECELERATE));
        invalidate();
    }

    public void clearHighlight() {
        setTranslationZ(0);
        // Scale 1.0 restores the unfocused layout size. No duration or interpolator is set here,
        // so the view's animator keeps those from its last use.
        animate().scaleX(1.0f)
                .scaleY(1.0f);
        invalidate();
    }

    public boolean isShowingNotification() {
        // Returns false until showNotification has inflated the dot, and again after
        // clearNotification.
        return mNotifView != null && mNotifView.getVisibility() == View.VISIBLE;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View view = super.focusSearch(focused, direction);
        // FocusHelper receives this tile, the direction and the default result, and its return
        // value replaces that result.
        return FocusHelper.focusSearchHonoringOverrides(this, direction, view);
    }

    @Override
    public View focusSearch(int direction) {
        View view = super.focusSearch(direction);
        // Same routing as above, for the search that has no focused view.
        return FocusHelper.focusSearchHonoringOverrides(this, direction, view);
    }

    public AnimatorSet createOnClickAnimationSet() {
        // Hands ViewUtil the same focused-size ratios that setHighlight animates to.
        return ViewUtil.createClickAnimationSet(this,
                mFocusedWidth / mUnfocusedWidth,
                mFocusedHeight / mUnfocusedHeight);
    }
}
