/*
 * Inflates a profile tile into this ConstraintLayout and restyles it for focus and for status
 * flags. Every constructor runs init, which inflates the layout and caches the child views, so
 * every other method relies on it having run. gainFocus and loseFocus switch the avatar size, name
 * width, margins and typeface between selected and default dimension resources, calling
 * requestLayout so the changes apply. showLock, showKidBadge and showDisabledMask only toggle
 * visibility, independent of focus.
 */
package com.amazon.ftv.profilepicker.ui.profile

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.amazon.ftv.profilepicker.R

/**
 * class used to hold the layout for Profile elements. This gives the ability to resize and restyle
 * its elements upon focus change
 */
class ProfileGroup : ConstraintLayout {
    /**
     * Public for reading; only init assigns it, so it is valid once construction finishes.
     */
    lateinit var profileName: TextView
        private set

    private lateinit var view: View
    private lateinit var focusPlate: View
    lateinit var avatarView: ImageView
        private set
    private lateinit var kidBadge: ImageView
    private lateinit var kidTextView: TextView
    private lateinit var lockBg: View
    private lateinit var lockIcon: ImageView
    private lateinit var disabledMask: ImageView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // With this as the root and attaching on, inflate returns the root, so view is this
        // ProfileGroup and the lookups below search its inflated children.
        view = LayoutInflater.from(context).inflate(R.layout.profile_group, this)
        profileName = view.findViewById(R.id.profile_name)
        focusPlate = view.findViewById(R.id.focus_plate)
        avatarView = view.findViewById(R.id.avatar)
        kidBadge = view.findViewById(R.id.kids_badge)
        kidTextView = view.findViewById(R.id.kids_text)
        lockBg = view.findViewById(R.id.lock_bg_default)
        lockIcon = view.findViewById(R.id.lock_icon_default)
        disabledMask = view.findViewById(R.id.disabled_mask)
    }

    /**
     * Uses the selected dimension resources; loseFocus(false) restores the default ones.
     */
    fun gainFocus() {
        focusPlate.visibility = View.VISIBLE
        avatarView.layoutParams.width = view.resources.getDimensionPixelOffset(R.dimen.profile_avatar_width_selected)
        avatarView.layoutParams.height = view.resources.getDimensionPixelOffset(R.dimen.profile_avatar_height_selected)
        avatarView.requestLayout()
        // No requestLayout here; the width change takes effect through the
        // profileName.requestLayout call at the end of this method.
        profileName.layoutParams.width = view.resources.getDimensionPixelOffset(R.dimen.profile_name_selected_width)
        // The cast to ConstraintLayout.LayoutParams works only while kids_text sits inside a
        // ConstraintLayout; otherwise it throws ClassCastException.
        val kidTextViewLayoutParams : LayoutParams = kidTextView.layoutParams as LayoutParams
        kidTextViewLayoutParams.setMargins(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.kid_badge_text_focused_margin_bottom))

        kidTextView.requestLayout()
        val profileNameLayoutParams : LayoutParams = profileName.layoutParams as LayoutParams
        profileNameLayoutParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.profile_name_selected_margin_top), 0, 0)
        // The typeface family is named by a string resource, so changing the font needs no code
        // change.
        profileName.typeface = Typeface.create(view.resources.getString(R.string.amazon_ember_display_medium), Typeface.NORMAL)
        profileName.requestLayout()
    }

    /**
     * When editIconHasFocus is true, only the focus plate is hidden and the tile keeps its
     * enlarged, focused sizing and typeface.
     */
    fun loseFocus(editIconHasFocus: Boolean) {
        // INVISIBLE rather than GONE keeps the plate's space, so the surrounding layout does not
        // shift when focus moves.
        focusPlate.visibility = View.INVISIBLE
        if (!editIconHasFocus) {
            avatarView.layoutParams.width = view.resources.getDimensionPixelOffset(R.dimen.profile_avatar_width)
            avatarView.layoutParams.height = view.resources.getDimensionPixelOffset(R.dimen.profile_avatar_height)
            avatarView.requestLayout()
            profileName.layoutParams.width = view.resources.getDimensionPixelOffset(R.dimen.profile_name_width)
            val kidTextViewLayoutParams : LayoutParams = kidTextView.layoutParams as LayoutParams
            kidTextViewLayoutParams.setMargins(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.kid_badge_text_margin_bottom))
            kidTextView.requestLayout()
            val profileNameLayoutParams : LayoutParams = profileName.layoutParams as LayoutParams
            profileNameLayoutParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.profile_name_margin_top), 0, 0)
            profileName.typeface = Typeface.create(view.resources.getString(R.string.amazon_ember_display_regular), Typeface.NORMAL)
            profileName.requestLayout()
        }
    }

    fun showLock(shouldShowLock: Boolean) {
        // GONE removes the lock views from layout, so nothing keeps space for them when hidden.
        val lockVisibility = if (shouldShowLock) View.VISIBLE else View.GONE

        lockBg.visibility = lockVisibility
        lockIcon.visibility = lockVisibility
    }

    fun showKidBadge(isKid: Boolean) {
        // The badge image and its text share one visibility so they always appear together.
        val kidBadgeVisibility = if (isKid) View.VISIBLE else View.GONE

        kidBadge.visibility = kidBadgeVisibility
        kidTextView.visibility = kidBadgeVisibility
    }

    fun showDisabledMask(isDisabled: Boolean) {
        val disabledMaskVisibility = if (isDisabled) View.VISIBLE else View.GONE
        disabledMask.visibility = disabledMaskVisibility
    }
}
