package com.amazon.tv.jarvisuilibrary.cards;

import androidx.annotation.FloatRange;

/**
 * An interface to be used by FrameLayouts or ImageViews in order to conform to the library's
 * contract for focus and click animations.
 *
 * @see com.amazon.tv.jarvisuilibrary.cards.BorderedImageView
 */
public interface IBorderedView {
    /**
     * As an interface field, this is implicitly public static final and shared by every
     * implementer. Its type carries no unit, so all users must agree on one.
     */
    int DEFAULT_ANIMATION_IDLE_DURATION = 5000;

    /**
     * Set the selection level of the border.
     * @param selectionLevel a value ranging from 0 to 1.
     */
    void setSelectionLevel(@FloatRange(from=0, to=1) float selectionLevel);

    /**
     * Set the click level of the border.
     * @param clickLevel a value ranging from 0 to 1.
     */
    void setClickLevel(@FloatRange(from=0, to=1) float clickLevel);

    /**
     * Set the border style of this bordered view.
     * @param style the border style value.
     */
    void setBorderStyle(int style);

    /**
     * Get the current border style of this view.
     * @return the value representing the current border style.
     */
    int getBorderStyle();

    /**
     * Set an object to this view.
     * @param key A value defined by AAPT usually in ids.xml.
     * @param value the object value to associate with the key.
     */
    void setTag(int key, Object value);

    /**
     * Get an object from this view.
     * @param key A value defined by AAPT usually in ids.xml.
     * @return the associated object.
     */
    Object getTag(int key);

}
