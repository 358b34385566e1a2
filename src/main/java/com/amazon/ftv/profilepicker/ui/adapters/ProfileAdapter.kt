/*
 * Feeds a RecyclerView row of profile buttons, plus an optional add button, from a list of
 * PickerItem values that ListAdapter diffs on each submission. Callers build the list with
 * updateList. They then adjust it with the lock or kids-mode updaters, which start from
 * submittedList and force a full rebind because those flags are not part of item equality. When a
 * view attaches, getViewHolderAnimators fades and slides it in after a delay that grows with its
 * position, and the first item also plays the supplied title animator set. Focus listeners created
 * per holder show and hide an edit icon and report focus and appearance events to
 * ProfilePickerScreenAnalytics, and the companion firstLoaded flag picks which icon animation
 * plays.
 */
package com.amazon.ftv.profilepicker.ui.adapters

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.analytics.ProfilePickerScreenAnalytics
import com.amazon.ftv.profilepicker.ui.profile.ProfileGroup
import com.amazon.ftv.profilepicker.ui.utils.AnimatorUtils
import com.amazon.ftv.profilepicker.ui.utils.AnimatorUtils.Interpolator
import com.amazon.ftv.profilepicker.ui.utils.toStringWithMsaParametersOrEmpty
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.tv.caltrain.images.ImageLoader
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Each click callback receives the PickerItem bound to the clicked holder, which is null if no
 * bind has happened yet. titleAndProfileSettingsAnimatorSet is nested into the entry animator set
 * of the item at position 0 and starts with it.
 */
class ProfileAdapter(
    private val imageLoader: ImageLoader,
    private val onItemClickListener: (PickerItem?) -> Unit,
    private val onAddItemClickListener: (PickerItem?) -> Unit,
    private val onEditIconClickListener: (PickerItem?) -> Unit,
    private val profilePickerScreenAnalytics: ProfilePickerScreenAnalytics,
    private val fragmentUUID: String,
    private val titleAndProfileSettingsAnimatorSet: AnimatorSet
) :
    ListAdapter<ProfileAdapter.PickerItem, ProfileAdapter.AbstractViewHolder>(ProfileAdapter.PickerItem.PickerItemDiffCallback) {


    companion object {
        /**
         * Profile count below which an add button is still appended. With 5 profiles the list has
         * 6 items (5 profiles plus add); with 6 profiles it holds only the 6 profile items.
         */
        private const val PROFILE_LIMIT = 6
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder, which
         * throws for any other value.
         */
        private const val ITEM_VIEW_TYPE_PROFILE = 0
        private const val ITEM_VIEW_TYPE_ADD = 1
        /**
         * Base delay of 200 ms, added to every entry animation and to the first-load edit icon
         * animation. Converting milliseconds to milliseconds leaves the value unchanged.
         */
        private val ANIMATION_DELAY_MS = TimeUnit.MILLISECONDS.toMillis(200)
        /**
         * Passed as the row count of the list's CollectionInfo and as the row span of each item's
         * CollectionItemInfo.
         */
        private const val ROW_SPAN_IN_PROFILELIST = 0
        /**
         * Row index of every item in CollectionItemInfo. All items share one row and differ only
         * by column index.
         */
        private const val ROW_INDEX_IN_PROFILELIST = 0
        /**
         * Format passed with scalePixel to toStringWithMsaParametersOrEmpty when building the
         * avatar request.
         */
        private const val AVATAR_IMAGE_FORMAT = "png"
        /**
         * Alpha and translation end points shared by all entry and edit icon animators. A hidden
         * edit icon is reset to START_ALPHA_VALUE.
         */
        private const val START_ALPHA_VALUE = 0f
        private const val END_ALPHA_VALUE = 1f
        private const val END_TRANSLATION_Y = 0f

        // Whether the next edit icon appearance is the first one since the adapter was created
        private var firstLoaded = true

        // Generate the animator set to use for the edit icon when it first appears after first focus
        private fun getFirstLoadEditIconAnimator(target: View): AnimatorSet {
            //The start delay and duration of edit icon animation is different from that of other items
            val opacityAnimator = ObjectAnimator.ofFloat(
                target,
                AnimatorUtils.ANIMATION_PROPERTY_ALPHA,
                START_ALPHA_VALUE,
                END_ALPHA_VALUE
            ).apply {
                // Both animators wait ANIMATION_DELAY_MS plus profile_edit_button_start_delay_ms.
                // With a start-delay resource of d ms, the icon starts moving 200 + d ms after
                // start(); the general animator has no start delay.
                startDelay =
                    ANIMATION_DELAY_MS + target.resources.getInteger(R.integer.profile_edit_button_start_delay_ms)
                // Uses the item opacity duration, whereas the general icon animator uses
                // profile_edit_button_duration_ms.
                duration =
                    target.resources.getInteger(R.integer.profile_screen_item_opacity_duration_ms)
                        .toLong()
                interpolator =
                    Interpolator[Interpolator.InterpolatorType.LINEAR]
            }

            // Slides from the profile_edit_button_translation_y offset back to 0 with
            // deceleration, in parallel with the fade.
            val translationYAnimator = ObjectAnimator.ofFloat(
                target,
                AnimatorUtils.ANIMATION_PROPERTY_TRANSLATION_Y,
                target.resources.getInteger(R.integer.profile_edit_button_translation_y).toFloat(),
                END_TRANSLATION_Y
            ).apply {
                startDelay =
                    ANIMATION_DELAY_MS + target.resources.getInteger(R.integer.profile_edit_button_start_delay_ms)
                duration =
                    target.resources.getInteger(R.integer.profile_screen_item_translation_duration_ms)
                        .toLong()
                interpolator =
                    Interpolator[Interpolator.InterpolatorType.DECELERATE]
            }
            val preEditIconAnimatorSet = AnimatorSet()
            // Played together, so the set ends when its longer child ends, both counted from the
            // shared start delay.
            preEditIconAnimatorSet.playTogether(opacityAnimator, translationYAnimator)

            // The icon is made VISIBLE when the set starts. The focus listeners hide it again and
            // reset its alpha when focus leaves both the group and the icon.
            preEditIconAnimatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    target.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }
            })

            return preEditIconAnimatorSet
        }

        // Generate the animator set to use for the edit icon when it appears after the first focus
        private fun getGeneralEditIconAnimator(target: View): AnimatorSet {
            // Has no start delay, so the icon begins fading as soon as a later profile group gains
            // focus, over profile_edit_button_duration_ms.
            val opacityAnimator =
                ObjectAnimator.ofFloat(target, AnimatorUtils.ANIMATION_PROPERTY_ALPHA, START_ALPHA_VALUE, END_ALPHA_VALUE)
                    .apply {
                        duration =
                            target.resources.getInteger(R.integer.profile_edit_button_duration_ms)
                                .toLong()
                        interpolator =
                            Interpolator[Interpolator.InterpolatorType.LINEAR]
                    }

            val translationYAnimator =
                ObjectAnimator.ofFloat(
                    target,
                    AnimatorUtils.ANIMATION_PROPERTY_TRANSLATION_Y,
                    target.resources.getInteger(R.integer.profile_edit_button_translation_y)
                        .toFloat(), END_TRANSLATION_Y
                ).apply {
                    duration =
                        target.resources.getInteger(R.integer.profile_screen_item_translation_duration_ms)
                            .toLong()
                    interpolator =
                        Interpolator[Interpolator.InterpolatorType.DECELERATE]
                }

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(opacityAnimator, translationYAnimator)

            // Same visibility rule as the first-load set: VISIBLE on start, hidden again only by
            // the focus listeners.
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    target.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }
            })

            return animatorSet
        }

    }

    init {
        // Resets the shared companion flag, so the first profile focused after this adapter is
        // created plays the delayed first-load icon animation. Stable ids let RecyclerView match
        // holders to items through getItemId across the full rebinds done by the update methods.
        firstLoaded = true
        setHasStableIds(true)
    }

    // The list last submitted. currentList lags behind it while a diff runs in the background, so
    // the updates below start from this one and do not put an older list back.
    private var submittedList: List<PickerItem> = emptyList()

    /**
     * Routes the one-argument form through the override below, so every submission, including
     * clear(), records submittedList.
     */
    override fun submitList(list: List<PickerItem>?) = submitList(list, null)

    override fun submitList(list: List<PickerItem>?, commitCallback: Runnable?) {
        // A null list is recorded as empty.
        submittedList = list.orEmpty()
        super.submitList(list, commitCallback)
    }

    override fun getItemId(position: Int): Long {
        // The id is the String hash of the item's id, widened to Long. AddItem has a null id and
        // maps to 0, and two ids with equal String hashes get the same stable id.
        return currentList[position].id?.hashCode()?.toLong() ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        // parent is the RecyclerView. Its delegate is replaced each time a holder is created, and
        // the new one reads itemCount only when a node is built, so the reported size follows the
        // current list.
        val profileListView = parent
        profileListView.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Reports ROW_SPAN_IN_PROFILELIST (0) rows by itemCount columns, not hierarchical.
                // For example, 3 profiles plus the add button give 0 rows and 4 columns.
                info.collectionInfo =
                    AccessibilityNodeInfo.CollectionInfo.obtain(
                        ROW_SPAN_IN_PROFILELIST,
                        itemCount,
                        false
                    )
                // The extras carry the usage hint and orientation text, both taken from string
                // resources, under the two keys below.
                val bundle = info.extras
                bundle.putString(
                    "com.amazon.accessibility.usageHint.remote",
                    profileListView.resources.getString(R.string.profile_list_usage_hint)
                )
                // Copies the host's enabled state onto the node explicitly.
                info.isEnabled = host.isEnabled
                bundle.putString(
                    "com.amazon.accessibility.orientationText",
                    profileListView.resources.getString(R.string.profile_picker_orientation_text)
                )
            }
        }
        // Each holder type wires its click and focus listeners once here; a later bind only
        // changes the item those listeners point at.
        return when (viewType) {
            ITEM_VIEW_TYPE_PROFILE -> ProfileViewHolder.from(
                parent,
                imageLoader,
                onItemClickListener,
                onEditIconClickListener,
                profilePickerScreenAnalytics,
                fragmentUUID
            )
            ITEM_VIEW_TYPE_ADD -> AddViewHolder.from(
                parent,
                onAddItemClickListener,
                profilePickerScreenAnalytics,
                fragmentUUID
            )
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder, position: Int) {
        // A profile holder gets bindTo plus two delegates: one on the item view with the list-wide
        // CollectionInfo, and one on the profile group with its own CollectionItemInfo.
        if (holder is ProfileViewHolder) {
            holder.bindTo(getItem(position))
            holder.itemView.apply {
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                accessibilityDelegate = object : View.AccessibilityDelegate() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfo
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        info.collectionInfo =
                            AccessibilityNodeInfo.CollectionInfo.obtain(
                                ROW_SPAN_IN_PROFILELIST,
                                itemCount,
                                false
                            )
                    }
                }
            }
            holder.profileGroup.apply {
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                accessibilityDelegate = object : View.AccessibilityDelegate() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfo
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        // Captures the position passed to this bind. Row index and row span are 0,
                        // the column index is that position and the column span is itemCount, so
                        // the second of four items reports column 1 with span 4.
                        info.collectionItemInfo =
                            AccessibilityNodeInfo.CollectionItemInfo.obtain(
                                ROW_INDEX_IN_PROFILELIST,
                                ROW_SPAN_IN_PROFILELIST,
                                position,
                                itemCount,
                                false
                            )
                    }
                }
            }
        } else if (holder is AddViewHolder) {
            // The add holder only needs its lock visibility, click item and analytics id
            // refreshed.
            holder.bindTo(getItem(position))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when is exhaustive over the sealed PickerItem, so it needs no else branch; a new
        // subclass would need a branch here.
        return when (getItem(position)) {
            is PickerItem.ProfileItem -> ITEM_VIEW_TYPE_PROFILE
            is PickerItem.AddItem -> ITEM_VIEW_TYPE_ADD
        }
    }

    /**
     * Runs on every attach of a holder's view, including after scrolling or rebinding, and the
     * item's shouldAnimation decides whether the entry animation plays.
     */
    override fun onViewAttachedToWindow(holder: AbstractViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The same adapterPosition is used to look up the item and to scale the start delay.
        val position = holder.adapterPosition
        val item = getItem(position)

        if (item.shouldAnimation) {
            // A new set is built on every attach: alpha goes from 0 to 1 while the view slides
            // from profile_screen_item_translation_y to 0.
            val animatorSet = getViewHolderAnimators(holder, item, position)

            // for the first item, also play the title and profile settings animation
            if (position == 0) {
                // Nesting the title set here ties its start to item 0's delayed start.
                animatorSet.playTogether(titleAndProfileSettingsAnimatorSet)
            }

            // The start time is ANIMATION_DELAY_MS plus position times profile_list_item_delay_ms.
            // With d ms per item, position 0 starts at 200 ms and position 2 at 200 + 2d ms, which
            // staggers the entry from left to right in list order.
            holder.itemView.handler.postDelayed(
                { animatorSet.start() },
                ANIMATION_DELAY_MS + (position.toLong() * holder.itemView.resources.getInteger(R.integer.profile_list_item_delay_ms))
            )

            // Profile items animate only once; the add button animates on every attach
            if (holder !is AddViewHolder) {
                // Clearing the flag on the item object also reaches updateList, which copies
                // shouldAnimation from matching current items, so a profile already shown does not
                // animate again.
                item.shouldAnimation = false
            }
        } else {
            // With no animation, no start listener will reveal the view, so it is shown at full
            // alpha here.
            holder.targetView.visibility = View.VISIBLE
            holder.targetView.alpha = END_ALPHA_VALUE

            if (holder is ProfileViewHolder) {
                // Hands any focus the item view holds to the profile group at once, which the
                // animation start listener would otherwise do.
                switchFocus(holder)
            }
        }
    }

    /**
     * Rebuilds the whole list from profiles as new ProfileItem objects. Each gets fresh analytics
     * UUIDs, a lock when the lock is enabled and the profile is not a kid, and a disabled mask
     * when kids mode is unsupported and the profile is a kid. Only the profile whose id equals
     * requestFocusPid requests focus; a null pid, or one matching no profile, leaves every item
     * without a request.
     */
    fun updateList(
        profiles: List<Profile>,
        requestFocusPid: String?,
        isLockEnabled: Boolean,
        isKidsModeSupported: Boolean,
        shouldForceDataUpdate: Boolean = false,
        callback: () -> Unit
    ) {
        // Transform your list to incorporate an add item
        val profilePickerList = profiles.map {
            // Each item starts as animating, then takes the shouldAnimation of any item in
            // currentList with the same id. Profiles already shown therefore keep their animation
            // off, and only new profiles animate.
            PickerItem.ProfileItem(it).apply {
                shouldShowLock = isLockEnabled && !it.isKid
                isDisabled = !isKidsModeSupported && it.isKid
                if (it.id == requestFocusPid) this.shouldRequestFocus = true
                this.shouldAnimation = true
                this@ProfileAdapter.currentList.forEach{
                    if(//keep the animation state of an item that is already in the list
                        it.id == this.id
                    ) {
                        this.shouldAnimation = it.shouldAnimation
                    }
                }
            }
        }
        // AddItem is a single shared object, so setting shouldShowLock here changes the one
        // instance that every list, old or new, refers to.
        val addItemList =
            if (profiles.size < PROFILE_LIMIT) listOf(PickerItem.AddItem.apply {
                shouldShowLock = isLockEnabled
            }) else listOf()

        // Append the add button while below the profile limit; it shows a lock when
        // the lock is enabled ( see shouldShowLock )
        val pickerList = profilePickerList + addItemList

        // DiffUtils will only calculate the difference and will not re-create those unchanged views(holders)
        submitList(pickerList, Runnable {
            // ProfileItem equality comes only from its profile, so an unchanged profile with new
            // lock or disabled flags counts as the same content and is not rebound.
            // shouldForceDataUpdate rebinds every holder after the commit, and callback runs after
            // the commit in both cases.
            if (shouldForceDataUpdate) notifyDataSetChanged()
            callback.invoke()
        })

    }

    // Applies a new lock state to all items and clears the focus request of every ProfileItem
    fun updateListWithLockStateChange(isLockEnabled: Boolean) {
        // Maps submittedList rather than currentList, so a list still being diffed is the base.
        // apply changes each existing item and returns that same object, so the new list shares
        // its objects with the old one. DiffUtil therefore sees no change, and the
        // notifyDataSetChanged in the commit callback is what shows the new lock state.
        val listWithLockStateChange: List<PickerItem> = submittedList.map {
            when (it) {
                is PickerItem.AddItem -> it.apply {
                    shouldShowLock = isLockEnabled
                }
                is PickerItem.ProfileItem -> it.apply {
                    // The focus request of a bound item is cleared so that the full rebind below
                    // does not pull focus back to it; an item no bind has shown yet (position -1)
                    // keeps its request.
                    shouldRequestFocus = shouldRequestFocus && position < 0
                    // Kid profiles never show the lock; the add item shows it whenever the lock is
                    // enabled.
                    shouldShowLock =
                        isLockEnabled && !isKid
                    isDisabled = isDisabled
                }
            }
        }
        // DiffUtils will only calculate the difference and will not re-create those unchanged views(holders)
        submitList(listWithLockStateChange, Runnable { notifyDataSetChanged() })
    }

    fun updateListWithKidsModeChange(isKidsModeSupported: Boolean) {
        // Follows the same pattern as the lock update: items are changed in place, and a full
        // rebind after the commit shows the new disabled masks. AddItem passes through untouched.
        val listWithKidsModeChange: List<PickerItem> = submittedList.map {
            when (it) {
                is PickerItem.ProfileItem -> it.apply {
                    // Keeps a pending focus request only for items that have not been bound yet,
                    // as in the lock update.
                    shouldRequestFocus = shouldRequestFocus && position < 0
                    shouldShowLock = shouldShowLock
                    // With kids mode unsupported every kid profile becomes disabled; with it
                    // supported every profile is enabled again.
                    isDisabled = !isKidsModeSupported && it.isKid
                }
                else -> it
            }
        }
        // DiffUtils will only calculate the difference and will not re-create those unchanged views(holders)
        submitList(listWithKidsModeChange, Runnable { notifyDataSetChanged() })

    }

    /**
     * Holder for the add button. Its click and focus listeners are created once in from and
     * pointed at the current item by each bindTo.
     */
    class AddViewHolder(
        itemView: View,
        private val pickerItemClickListener: PickerItemClickListener,
        private val addViewHolderOnFocusChangeListener: AddViewHolderOnFocusChangeListener
    ) : AbstractViewHolder(itemView) {
        private val lockBg = itemView.findViewById<View>(R.id.lock_bg_default)
        private val lockIcon = itemView.findViewById<ImageView>(R.id.lock_icon_default)

        /**
         * The entry animation fades and slides the whole add button view.
         */
        override val targetView: View = itemView

        fun bindTo(item: PickerItem) {
            // Clicks report this item. The lock icon and its background are shown or set to GONE
            // together, and focus analytics use the item's iconUuid.
            pickerItemClickListener.pickerItem = item
            lockIcon.visibility = if (item.shouldShowLock) View.VISIBLE else View.GONE
            lockBg.visibility = if (item.shouldShowLock) View.VISIBLE else View.GONE
            addViewHolderOnFocusChangeListener.addViewHolderUuid = item.iconUuid
        }

        companion object {
            fun from(
                parent: ViewGroup,
                onItemClickListener: (PickerItem?) -> Unit,
                profilePickerScreenAnalytics: ProfilePickerScreenAnalytics,
                fragmentUUID: String
            ): AddViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // Inflates without attaching to parent, because RecyclerView adds the view itself.
                val view = layoutInflater.inflate(R.layout.profile_add_button, parent, false)
                val focusPlate = view.findViewById<View>(R.id.focus_plate)
                val textView = view.findViewById<TextView>(R.id.profile_name)
                val addIconBg = view.findViewById<ImageView>(R.id.add_btn_bg)
                // The focus listener keeps the views it resizes and restyles, so one listener is
                // built per inflated view and reused across binds.
                val addViewHolderOnFocusChangeListener =
                    AddViewHolderOnFocusChangeListener(
                        view,
                        focusPlate,
                        textView,
                        addIconBg,
                        fragmentUUID,
                        profilePickerScreenAnalytics
                    )
                view.apply {
                    onFocusChangeListener = addViewHolderOnFocusChangeListener
                }

                // The wrapper's item stays null until bindTo assigns one.
                val wrappedOnItemClickListener = PickerItemClickListener(onItemClickListener)
                view.apply {
                    setOnClickListener(wrappedOnItemClickListener)
                }

                return AddViewHolder(
                    view,
                    wrappedOnItemClickListener,
                    addViewHolderOnFocusChangeListener
                )
            }
        }
    }

    /**
     * Holder for one profile button. itemView is the outer layout, profileGroup takes clicks and,
     * after switchFocus, focus, and the edit icon has its own click and focus listeners.
     */
    class ProfileViewHolder(
        itemView: View,
        val profileGroup: ProfileGroup,
        private val imageLoader: ImageLoader,
        private val onItemClickListener: PickerItemClickListener,
        private val onEditIconClickListener: PickerItemClickListener,
        private val profileGroupOnFocusChangeListener: ProfileGroupOnFocusChangeListener,
        private val editIconOnFocusChangeListener: EditIconOnFocusChangeListener
    ) : AbstractViewHolder(itemView) {
        /**
         * The entry animation targets the profile group rather than itemView.
         */
        override val targetView: ProfileGroup = profileGroup

        /**
         * Loaded on first use, then reused as the image error fallback for every later bind of
         * this holder.
         */
        private val fallbackDrawable: Drawable? by lazy {
            ResourcesCompat.getDrawable(
                itemView.resources,
                R.drawable.ic_profile_avatar_offline_116dp,
                null
            )
        }
        /**
         * Selected avatar width in pixels, used both in the avatar request string and as the
         * loader's override size.
         */
        private val scalePixel =
            itemView.resources.getDimensionPixelOffset(R.dimen.profile_avatar_width_selected)

        fun bindTo(item: PickerItem) {
            // The request passes the avatar URI through toStringWithMsaParametersOrEmpty and falls
            // back to fallbackDrawable on error.
            imageLoader
                .with(profileGroup.context)
                .load(item.avatar.toStringWithMsaParametersOrEmpty(scalePixel, AVATAR_IMAGE_FORMAT))
                .error(fallbackDrawable)
                .override(scalePixel)
                .into(profileGroup.avatarView)
            //Only set the profile name when it differs from the shown one
            if (profileGroup.profileName.text != item.name) profileGroup.profileName.text =
                item.name
            // Both click wrappers and both focus listeners are pointed at this item here, because
            // a reused holder may show a different item each bind.
            onItemClickListener.pickerItem = item
            onEditIconClickListener.pickerItem = item
            profileGroup.showKidBadge(item.isKid)
            profileGroup.showLock(item.shouldShowLock)
            profileGroup.showDisabledMask(item.isDisabled)
            profileGroupOnFocusChangeListener.profileGroupUuid = item.iconUuid
            profileGroupOnFocusChangeListener.editIconUuid = item.editButtonUuid
            editIconOnFocusChangeListener.editIconUuid = item.editButtonUuid
            profileGroupOnFocusChangeListener.position = adapterPosition
            editIconOnFocusChangeListener.position = adapterPosition
            // item.position records the bound position, so the lock and kids-mode updates can tell
            // bound items (0 or more) from never-bound ones (-1).
            item.position = adapterPosition
            // When itemView takes focus here, switchFocus later passes it to profileGroup and
            // makes itemView unfocusable again. That happens when the entry animation starts, or
            // at once on an attach without animation.
            if (item.shouldRequestFocus) {
                if (item.shouldAnimation) {//The item view is made focusable only while the item still animates
                    itemView.isFocusable = true
                }
                itemView.requestFocus()
            }
        }

        companion object {
            fun from(
                parent: ViewGroup,
                imageLoader: ImageLoader,
                onItemClickListener: (PickerItem?) -> Unit,
                onEditIconClickListener: (PickerItem?) -> Unit,
                profilePickerScreenAnalytics: ProfilePickerScreenAnalytics,
                fragmentUUID: String
            ): ProfileViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.profile_button, parent, false)
                val profileGroup = view.findViewById<ProfileGroup>(R.id.profile_group)
                val editIcon = view.findViewById<ImageView>(R.id.edit_icon)
                // Both edit icon animator sets are created once per holder and shared by the two
                // focus listeners, so either listener can cancel a set the other started.
                val firstLoadEditIconAnimator = getFirstLoadEditIconAnimator(editIcon)
                val generalEditIconAnimator = getGeneralEditIconAnimator(editIcon)
                // The group listener reveals the icon when the group gains focus; the icon
                // listener hides it when focus leaves both the icon and the group.
                val profileGroupOnFocusChangeListener = ProfileGroupOnFocusChangeListener(
                    profileGroup,
                    editIcon,
                    fragmentUUID,
                    profilePickerScreenAnalytics,
                    firstLoadEditIconAnimator,
                    generalEditIconAnimator
                )
                profileGroup.apply {
                    onFocusChangeListener = profileGroupOnFocusChangeListener
                }
                val editIconOnFocusChangeListener = EditIconOnFocusChangeListener(
                    profileGroup,
                    editIcon,
                    fragmentUUID,
                    profilePickerScreenAnalytics,
                    firstLoadEditIconAnimator,
                    generalEditIconAnimator
                )
                editIcon.apply {
                    onFocusChangeListener = editIconOnFocusChangeListener
                }
                val wrappedOnItemClickListener = PickerItemClickListener(onItemClickListener)
                profileGroup.apply {
                    setOnClickListener(wrappedOnItemClickListener)
                }
                val wrappedOnEditIconClickListener = PickerItemClickListener(onEditIconClickListener)
                editIcon.apply {
                    setOnClickListener(wrappedOnEditIconClickListener)
                }
                return ProfileViewHolder(
                    view,
                    profileGroup,
                    imageLoader,
                    wrappedOnItemClickListener,
                    wrappedOnEditIconClickListener,
                    profileGroupOnFocusChangeListener,
                    editIconOnFocusChangeListener
                )
            }
        }
    }

    /**
     * Clears all items of this adapter.
     */
    fun clear() {
        // Submits through the one-argument override, so submittedList also becomes empty.
        submitList(emptyList())
    }

    /**
     * Item state is mutable and stored on the item object, not the holder. It survives rebinds and
     * is shared by every list that holds the same object.
     */
    sealed class PickerItem {

        var isDisabled: Boolean = false
        var shouldRequestFocus: Boolean = false
        var shouldShowLock: Boolean = false
        /**
         * Random per instance. Every updateList gives profiles new analytics ids, while AddItem, a
         * single object, keeps its two ids for the life of the process.
         */
        val iconUuid = UUID.randomUUID().toString()
        val editButtonUuid = UUID.randomUUID().toString()
        /**
         * Stays -1 until a ProfileViewHolder binds the item; AddViewHolder never sets it.
         */
        var position: Int = -1
        abstract val id: String?
        abstract val name: String?
        abstract val avatar: Uri?
        abstract val isKid: Boolean

        // whether to animate this item when its view is attached
        var shouldAnimation = true

        /**
         * Only profile is in the data class constructor, so equals, hashCode and therefore
         * areContentsTheSame ignore every flag declared in PickerItem.
         */
        data class ProfileItem(val profile: Profile) : PickerItem() {
            override val id: String = profile.id
            override val name: String = profile.name
            override val avatar: Uri? = profile.avatar.uri
            override val isKid: Boolean = profile.isKid
        }

        /**
         * A singleton: every list shares this one instance and its flags.
         */
        object AddItem : PickerItem() {
            override val id: String? = null
            override val name: String? = null
            override val avatar: Uri? = null
            override val isKid: Boolean = false
        }

        object PickerItemDiffCallback : DiffUtil.ItemCallback<PickerItem>() {
            /**
             * Items match by id. ProfileItem ids are non-null Strings, so AddItem's null id
             * matches only AddItem.
             */
            override fun areItemsTheSame(oldItem: PickerItem, newItem: PickerItem): Boolean =
                oldItem.id == newItem.id

            /**
             * ProfileItems compare by profile. AddItem, an object, equals only itself, so it
             * always has the same contents.
             */
            override fun areContentsTheSame(oldItem: PickerItem, newItem: PickerItem): Boolean =
                oldItem == newItem
        }
    }

    abstract class AbstractViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view that onViewAttachedToWindow animates, or shows directly when the item does not
         * animate.
         */
        abstract val targetView: View
    }

    /*******************************************************************************/
    // View.OnClickListener for the Add button and Profile Button ViewHolder,
    // passing the item bound to the holder (i.e. the AddItem or ProfileItem data)
    // on to the wrapped callback
    /*******************************************************************************/
    class PickerItemClickListener(
        val onItemClickListener: (PickerItem?) -> Unit
    ) :
        View.OnClickListener {
        /**
         * Set by bindTo; the callback receives whatever item is set at click time.
         */
        var pickerItem: PickerItem? = null
        override fun onClick(view: View?) {
            onItemClickListener.invoke(pickerItem)
        }
    }

    class AddViewHolderOnFocusChangeListener(
        private val view: View,
        private val focusPlate: View,
        private val textView: TextView,
        private val addIcon: ImageView,
        private val fragmentUUID: String,
        private val profilePickerScreenAnalytics: ProfilePickerScreenAnalytics
    ) : View.OnFocusChangeListener {

        var addViewHolderUuid: String? = null

        /**
         * Focus switches the add button between selected and default sizes, name margins and
         * typefaces. Only a focus gain is tracked, and only after a bind has set
         * addViewHolderUuid.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            v.isSelected = hasFocus
            if (hasFocus) {
                focusPlate.visibility = View.VISIBLE
                addIcon.layoutParams.width =
                    view.resources.getDimensionPixelOffset(R.dimen.add_button_width_selected)
                addIcon.layoutParams.height =
                    view.resources.getDimensionPixelOffset(R.dimen.add_button_height_selected)
                (textView.layoutParams as ConstraintLayout.LayoutParams).setMargins(
                    0,
                    view.resources.getDimensionPixelOffset(
                        R.dimen.profile_name_selected_margin_top
                    ), 0, 0
                )
                // Requests layout after the margin change so the new margins are applied.
                textView.requestLayout()
                // The typeface is created from a family name stored as a string resource.
                textView.typeface =
                    Typeface.create(
                        view.resources.getString(R.string.amazon_ember_display_medium),
                        Typeface.NORMAL
                    )
                addViewHolderUuid?.let {
                    profilePickerScreenAnalytics.trackFocus(
                        it,
                        OptionName.ADD_PROFILE_BUTTON,
                        fragmentUUID,
                        ProfilePickerScreenAnalytics.DEFAULT_POSITION
                    )
                }
            } else {
                focusPlate.visibility = View.INVISIBLE
                addIcon.layoutParams.width =
                    view.resources.getDimensionPixelOffset(R.dimen.add_button_width)
                addIcon.layoutParams.height =
                    view.resources.getDimensionPixelOffset(R.dimen.add_button_height)
                (textView.layoutParams as ConstraintLayout.LayoutParams).setMargins(
                    0,
                    view.resources.getDimensionPixelOffset(R.dimen.profile_name_margin_top),
                    0,
                    0
                )
                textView.requestLayout()
                textView.typeface =
                    Typeface.create(
                        view.resources.getString(R.string.amazon_ember_display_regular),
                        Typeface.NORMAL
                    )

            }
        }

    }

    /**
     * Reveals and tracks the edit icon when a profile group gains focus, and hides it when focus
     * leaves for somewhere other than the icon.
     */
    class ProfileGroupOnFocusChangeListener(
        private val profileGroup: ProfileGroup,
        private val editIcon: ImageView,
        private val fragmentUUID: String,
        private val profilePickerScreenAnalytics: ProfilePickerScreenAnalytics,
        private val firstLoadEditIconAnimator: AnimatorSet,
        private val generalEditIconAnimator: AnimatorSet
    ) : View.OnFocusChangeListener {

        /**
         * Set on each bind. Tracking is skipped while an id is null, and position stays -1 until
         * the first bind.
         */
        var profileGroupUuid: String? = null
        var editIconUuid: String? = null
        var position: Int = -1

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            profileGroup.isSelected = hasFocus
            if (hasFocus) {
                profileGroup.gainFocus()
                profileGroupUuid?.let {
                    profilePickerScreenAnalytics.trackFocus(
                        it,
                        OptionName.PROFILE_ICON,
                        fragmentUUID,
                        position
                    )
                }
                // Starts an animation only when the icon is not already visible. For example, when
                // focus returns from the edit icon to the group, the icon stays as it is and no
                // new appear event is sent.
                if (editIcon.visibility != View.VISIBLE) {
                    // The first profile to gain focus after an adapter is created uses the delayed
                    // first-load set; every later one, in any holder, uses the general set.
                    if (firstLoaded) {
                        firstLoadEditIconAnimator.start()
                        firstLoaded = false
                    } else {
                        generalEditIconAnimator.start()
                    }
                    editIconUuid?.let {
                        profilePickerScreenAnalytics.trackOptionAppear(
                            it,
                            OptionName.EDIT_PROFILE_BUTTON,
                            fragmentUUID,
                            position
                        )
                    }
                }
            } else {
                // The group is told whether the edit icon currently holds focus.
                profileGroup.loseFocus(editIcon.hasFocus())
                // If the icon does not hold focus, it is hidden, its alpha is reset to 0 and both
                // sets are cancelled, so neither keeps changing the hidden icon.
                if (!editIcon.hasFocus()) {
                    editIcon.visibility = View.INVISIBLE
                    editIcon.alpha = START_ALPHA_VALUE
                    firstLoadEditIconAnimator.cancel()
                    generalEditIconAnimator.cancel()
                }
            }
        }
    }

    class EditIconOnFocusChangeListener(
        private val profileGroup: ProfileGroup,
        private val editIcon: ImageView,
        private val fragmentUUID: String,
        private val profilePickerScreenAnalytics: ProfilePickerScreenAnalytics,
        private val firstLoadEditIconAnimator: AnimatorSet,
        private val generalEditIconAnimator: AnimatorSet
    ) : View.OnFocusChangeListener {

        var editIconUuid: String? = null
        var position: Int = -1

        /**
         * Tracks focus on the icon. When neither the icon nor the group keeps focus, it hides the
         * icon and cancels both sets as the group listener does, then tells the group it lost
         * focus.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            editIcon.isSelected = hasFocus
            if (hasFocus) {
                editIconUuid?.let {
                    profilePickerScreenAnalytics.trackFocus(
                        it, OptionName.EDIT_PROFILE_BUTTON, fragmentUUID, position
                    )
                }
            }

            // When focus moves back to the profile group the icon stays visible, and the group
            // listener does not restart an animation while the icon is VISIBLE.
            if (!hasFocus && !profileGroup.hasFocus()) {
                editIcon.visibility = View.INVISIBLE
                editIcon.alpha = START_ALPHA_VALUE
                firstLoadEditIconAnimator.cancel()
                generalEditIconAnimator.cancel()
                profileGroup.loseFocus(editIcon.hasFocus())
            }
        }
    }

    /**
     * Builds the entry animation for either holder type on each attach. Its start listener makes
     * the view visible and reports an appear event: the profile icon with its position, or the add
     * button at DEFAULT_POSITION. For profiles it also hands focus to the group.
     */
    private fun getViewHolderAnimators(
        holder: AbstractViewHolder,
        item: PickerItem,
        position: Int
    ): AnimatorSet {
        val target = holder.targetView
        val opacityAnimator =
            ObjectAnimator.ofFloat(target, AnimatorUtils.ANIMATION_PROPERTY_ALPHA, START_ALPHA_VALUE, END_ALPHA_VALUE).apply {
                duration =
                    target.resources.getInteger(R.integer.profile_screen_item_opacity_duration_ms)
                        .toLong()
                interpolator =
                    Interpolator[Interpolator.InterpolatorType.LINEAR]
            }

        val translationYAnimator =
            ObjectAnimator.ofFloat(
                target,
                AnimatorUtils.ANIMATION_PROPERTY_TRANSLATION_Y,
                target.resources.getInteger(R.integer.profile_screen_item_translation_y).toFloat(),
                END_TRANSLATION_Y
            ).apply {
                duration =
                    target.resources.getInteger(R.integer.profile_screen_item_translation_duration_ms)
                        .toLong()
                interpolator =
                    Interpolator[Interpolator.InterpolatorType.DECELERATE]
            }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(opacityAnimator, translationYAnimator)

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                target.visibility = View.VISIBLE
                if (holder is ProfileViewHolder) {
                    profilePickerScreenAnalytics.trackOptionAppear(
                        item.iconUuid,
                        OptionName.PROFILE_ICON,
                        fragmentUUID,
                        position
                    )
                    // Runs when the delayed set starts, so an item view that took focus in bindTo
                    // holds it through the delay and passes it on here.
                    switchFocus(holder)
                } else profilePickerScreenAnalytics.trackOptionAppear(
                    item.iconUuid,
                    OptionName.ADD_PROFILE_BUTTON,
                    fragmentUUID,
                    ProfilePickerScreenAnalytics.DEFAULT_POSITION
                )
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

        })
        return animatorSet
    }

    //hands the focus of a focused item view over to its profile group and makes the item view unfocusable
    private fun switchFocus(holder: ProfileViewHolder) {
        // Moves focus only if the item view has it, and always makes the item view unfocusable so
        // it can no longer take focus.
        if (holder.itemView.isFocused) {
            holder.profileGroup.requestFocus()
        }
        holder.itemView.isFocusable = false
    }

}
