/*
 * Card view that layers a main image, three fixed badge text views, and on-demand corner image
 * badges, a progress bar and a gradient overlay on top of the bordered frame layout it extends.
 * The optional parts are ViewStubs in the inflated layout, and each has two ids. The stub id finds
 * the view only until the first inflate, because a ViewStub takes itself out of the hierarchy when
 * inflated. After that, every method looks the view up by its inflated id. A progress-bar drawable
 * id can be set before the bar exists; it is applied when showProgressBar first inflates the bar.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public class BadgedView extends BorderedFrameLayout {

    private static final String TAG = BadgedView.class.getSimpleName();

    /**
     * Null only if the inflated layout has no main_image view; callers use it without a check.
     */
    private ImageView mMainImageView;
    private Map<BadgedViewTextPosition, TextView> mBadgeTextViews;
    /**
     * Last drawable id asked for, not necessarily the one the bar shows. It starts at 0, so an
     * early setProgressBarDrawable(0) only logs.
     */
    @DrawableRes
    private int mProgressBarDrawableId;
    private ProgressBar mProgressBar;
    private ImageView mGradient;

    public BadgedView(@NonNull final Context context) {
        super(context);
        init(context);
    }

    public BadgedView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BadgedView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layout must be inflated into this view before the findViewById calls, or they return
     * null. The text-view map is filled once here and never changes, so getBadgeTextView is a
     * plain lookup.
     */
    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.jarvis_badged_view, this);
        mMainImageView = (ImageView) findViewById(R.id.main_image);
        mBadgeTextViews = new HashMap<>();
        mBadgeTextViews.put(BadgedViewTextPosition.TOP_LEFT, (TextView) findViewById(BadgedViewTextPosition.TOP_LEFT.getTextViewResourceId()));
        mBadgeTextViews.put(BadgedViewTextPosition.TOP_LEFT_SECOND, (TextView) findViewById(BadgedViewTextPosition.TOP_LEFT_SECOND.getTextViewResourceId()));
        mBadgeTextViews.put(BadgedViewTextPosition.BOTTOM_LEFT, (TextView) findViewById(BadgedViewTextPosition.BOTTOM_LEFT.getTextViewResourceId()));
        ViewUtil.roundViewCorner(getContext(), this);
    }

    /**
     * A null drawable is ignored, so this call cannot clear the current image.
     */
    public void setMainImage(@Nullable final Drawable drawable) {
        if(drawable != null) {
            mMainImageView.setImageDrawable(drawable);
        }
    }

    @NonNull
    public ImageView getMainImageView() {
        return mMainImageView;
    }

    @Nullable
    public Drawable getMainImage(){
        return mMainImageView != null ? mMainImageView.getDrawable() : null;
    }

    @Nullable
    public ImageView getBadgeView(@NonNull final BadgeViewPosition badgeViewPosition) {
        ImageView badgeView = null;
        if (badgeViewPosition != null) {
            int inflatedResourceId = badgeViewPosition.getInflatedResourceId();
            View badge = findViewById(inflatedResourceId);
            if ((badge instanceof ImageView)) {
                badge.setVisibility(View.VISIBLE);
                badgeView = (ImageView) badge;
            } else {
                int stubResourceId = badgeViewPosition.getStubResourceId();
                ViewStub stub = (ViewStub) findViewById(stubResourceId);
                View inflated = stub.inflate();
                if (inflated instanceof ImageView) {
                    badgeView = (ImageView) inflated;
                }
            }
        }

        return badgeView;
    }

    @NonNull
    public TextView getBadgeTextView(@NonNull final BadgedViewTextPosition badgedViewTextPosition) {
        return mBadgeTextViews.get(badgedViewTextPosition);
    }

    @Nullable
    public Drawable getBadgeDrawable(@NonNull final BadgeViewPosition badgeViewPosition) {
        Drawable drawable = null;
        if (badgeViewPosition != null) {
            final int resourceId = badgeViewPosition.getInflatedResourceId();
            final View badgeView = findViewById(resourceId);
            if(badgeView instanceof ImageView){
                drawable = ((ImageView)badgeView).getDrawable();
            }
        }

        return drawable;
    }

    /**
     * Two cases. While the stub is still in place, a null drawable does nothing, which keeps the
     * badge uninflated; a non-null one inflates it and sets the image. Once inflated, the drawable
     * is set even when null, and visibility follows it: for example, setBadge(TOP_LEFT, null)
     * clears the image and hides the badge, and a later non-null call shows it again.
     */
    public void setBadge(@NonNull final BadgeViewPosition badgeViewPosition, @Nullable final Drawable drawable) {
        if (badgeViewPosition != null) {
            int resourceId = badgeViewPosition.getStubResourceId();
            View viewStub = findViewById(resourceId);
            if (viewStub instanceof ViewStub) {
                if (drawable != null) {
                    View inflated =  ((ViewStub) viewStub).inflate();
                    if(inflated instanceof ImageView){
                        ((ImageView)inflated).setImageDrawable(drawable);
                    }
                }
            } else {
                resourceId = badgeViewPosition.getInflatedResourceId();
                final View inflatedBadge = findViewById(resourceId);
                if(inflatedBadge instanceof ImageView){
                    ((ImageView)inflatedBadge).setImageDrawable(drawable);
                }

                if (drawable == null) {
                    inflatedBadge.setVisibility(View.GONE);
                } else {
                    inflatedBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * No effect until showProgressBar has created the bar.
     */
    public void setProgress(final int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * The id is stored even when the bar does not exist yet, so inflateProgressBar can apply it
     * later. Ids of 0 or below remove the progress drawable instead of loading one.
     */
    public void setProgressBarDrawable(@DrawableRes final int drawableId) {
        if (mProgressBarDrawableId == drawableId) {
            Log.d(TAG, "Progressbar drawable ID same as the last ID loaded. Drawable ID: " + drawableId + ". Return.");
        } else {
            mProgressBarDrawableId = drawableId;
            if (mProgressBar != null) {
                if (drawableId > 0) {
                    mProgressBar.setProgressDrawable(getResources().getDrawable(drawableId));
                } else {
                    mProgressBar.setProgressDrawable(null);
                }
            }
        }
    }

    /**
     * Example: setProgressBarDrawable(id) before any bar exists stores id. showProgressBar then
     * inflates the bar and resets the stored id to 0, so the setProgressBarDrawable(id) call below
     * sees a changed id and loads the drawable. On later calls the bar already exists, and the
     * same id is skipped as already applied.
     */
    private void inflateProgressBar() {
        final int drawableId = mProgressBarDrawableId;
        if (mProgressBar == null) {
            View stub = findViewById(R.id.progress_bar_stub);
            View inflated = null;
            // The stub is present only before the first inflate. Otherwise the bar is reached
            // through its inflated id.
            if (stub instanceof ViewStub) {
                inflated = ((ViewStub) stub).inflate();
            } else {
                inflated = findViewById(R.id.progress_bar_inflated);
            }

            mProgressBar = (ProgressBar) inflated;
            // A new bar lacks the drawable recorded before it existed, so the call below must not
            // take the id as already applied.
            mProgressBarDrawableId = 0;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        setProgressBarDrawable(drawableId);
    }

    public enum BadgeViewPosition {
        TOP_LEFT(R.id.badge_stub_top_left, R.id.badge_top_left_inflated),
        TOP_RIGHT(R.id.badge_stub_top_right, R.id.badge_top_right_inflated),
        BOTTOM_RIGHT(R.id.badge_stub_bottom_right, R.id.badge_bottom_right_inflated),
        BOTTOM_LEFT(R.id.badge_stub_bottom_left, R.id.badge_bottom_left_inflated),
        BOTTOM_LEFT_SECOND(R.id.badge_stub_bottom_left_second, R.id.badge_bottom_left_second_inflated),;

        private final int mResourceId;
        private final int mInflatedResourceId;

        BadgeViewPosition(final int resourceId, final int inflatedResourceId) {
            mResourceId = resourceId;
            mInflatedResourceId = inflatedResourceId;

        }

        public int getStubResourceId() {
            return mResourceId;
        }

        public int getInflatedResourceId() {
            return mInflatedResourceId;
        }
    }

    public enum BadgedViewTextPosition {
        TOP_LEFT(R.id.badge_top_left_text_view),
        TOP_LEFT_SECOND(R.id.badge_top_left_second_text_view),
        BOTTOM_LEFT(R.id.badge_bottom_left_text_view);

        @IdRes
        private final int mResourceId;

        BadgedViewTextPosition(@IdRes final int resourceId) {
            mResourceId = resourceId;
        }

        @IdRes
        public int getTextViewResourceId() {
            return mResourceId;
        }
    }

    /**
     * Inflates the overlay on first use and caches it, so hideGradient and showGradient after that
     * only toggle visibility.
     */
    public void showGradient() {
        if (mGradient == null) {
            View gradientStub = findViewById(R.id.gradient_stub);
            View inflatedGradient = null;
            if (gradientStub instanceof ViewStub) {
                inflatedGradient = ((ViewStub) gradientStub).inflate();
            } else {
                inflatedGradient = findViewById(R.id.gradient_stub_inflated);
            }
            mGradient = (ImageView) inflatedGradient;
        }
        mGradient.setVisibility(View.VISIBLE);
    }

    public void hideGradient() {
        if (mGradient != null) {
            mGradient.setVisibility(View.GONE);
        }
    }

    /**
     * Must go through inflateProgressBar first, because mProgressBar is null until then.
     */
    public void showProgressBar(final boolean isIndeterminate) {
        inflateProgressBar();
        mProgressBar.setIndeterminate(isIndeterminate);
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Nullable
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }
}
