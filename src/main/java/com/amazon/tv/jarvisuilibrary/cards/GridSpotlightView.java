/*
 * Draws an elliptical glow filling the view. On its first draw it renders a circle with a
 * center-to-edge radial gradient into an off-screen bitmap of the measured size, squashed along
 * the shorter side, and every later draw reuses that bitmap. Both colors are read from resources
 * once, at construction.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.tv.jarvisuilibrary.R;

/**
 * Draws a radial gradient spotlight from the center color to the edge color,
 * stretched to the measured size of the view.
 */
public class GridSpotlightView extends View {

    private static final int NO_DEFINED_STYLE = 0;

    private int mCenterColor;
    private int mEdgeColor;
    private Bitmap mSpotlight;
    private boolean mPrepared;

    public GridSpotlightView(Context context) {
        super(context);
        init(null, NO_DEFINED_STYLE, context);
    }

    public GridSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, NO_DEFINED_STYLE, context);
    }

    public GridSpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    public GridSpotlightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleRes, context);
    }

    private void init(AttributeSet attrs, int defStyle, Context context) {
        // The bitmap is built once; later size changes do not rebuild it because this flag stays
        // true.
        mPrepared = false;
        mCenterColor = this.getResources().getColor(R.color.spotlight_card_center_color);
        mEdgeColor = this.getResources().getColor(R.color.spotlight_card_edge_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        prepare();

        if (mSpotlight != null) {
            // The bitmap matches the measured size, so it is drawn at the origin unscaled.
            canvas.drawBitmap(mSpotlight, 0f, 0f, null);
        }
    }

    /**
     * Defer prepare until next draw attempt as we need the draw size defined.
     */
    private void prepare() {
        if (!mPrepared) {
            mPrepared = true;

            final int measuredWidth   = this.getMeasuredWidth();
            final int measuredHeight  = this.getMeasuredHeight();
            // Half of the shorter side; halfRectMax below is half of the longer side.
            final int halfRectMin     = measuredWidth > measuredHeight ? measuredHeight / 2 : measuredWidth / 2;
            final int halfRectMax     = measuredWidth > measuredHeight ? measuredWidth / 2  : measuredHeight / 2;
            float scaleY              = 1.0F;
            float scaleX              = 1.0F;

            // For 400 x 200, min is 100 and max is 200; 100 differs from 400 / 2, so scaleY = 0.5.
            // A square takes this first branch with scaleX = 1.
            if (halfRectMin == (measuredWidth / 2)) {
                scaleX = halfRectMin / (float) halfRectMax;
            } else {
                scaleY = halfRectMin / (float) halfRectMax;
            }

            // Needs a nonzero measured width and height, as createBitmap rejects zero sizes.
            mSpotlight  = Bitmap.createBitmap(measuredWidth,
                                              measuredHeight,
                                              Bitmap.Config.ARGB_8888);

            Canvas circleCanvas = new Canvas(mSpotlight);
            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            int[] gradientColors = new int[] { mCenterColor, mEdgeColor };
            // The circle is centered at (max, max) with radius max, so before scaling it fills a
            // square on the longer side.
            Shader circleShader = new RadialGradient(halfRectMax, halfRectMax, halfRectMax,
                    gradientColors,
                    null,
                    Shader.TileMode.MIRROR);
            circlePaint.setShader(circleShader);
            // Scaling before drawing squashes the circle so the glow exactly fills the view, e.g.
            // 400 x 400 down to 400 x 200.
            circleCanvas.scale(scaleX, scaleY);
            circleCanvas.drawCircle(halfRectMax, halfRectMax, halfRectMax, circlePaint);
        }
    }
}
