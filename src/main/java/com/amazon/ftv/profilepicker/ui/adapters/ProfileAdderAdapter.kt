/*
 * Shows a vertical list of profile entries: one create entry first, then one import entry per
 * given profile, each import entry possibly marked unusable. addCreateEntryAndSubmitList builds
 * the items, and redrawList rebuilds them from the last submitted list when kids-mode support
 * changes. DiffUtil then decides which rows rebind. Each row's view holder owns a click listener
 * and a focus listener. Binding copies the item's state and adapter position into these listeners,
 * so clicks and focus scrolling act on whichever item the recycled view currently shows.
 */
package com.amazon.ftv.profilepicker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepickersharedlib.domain.Profile

class ProfileAdderAdapter(
    private val onImportItemClickListener: (profile: Profile) -> Unit,
    private val onCreateItemClickListener: () -> Unit,
    private val onDisabledItemClickListener: (foreignActorDisabled: Boolean, tooManyKidsDisabled: Boolean, kidsModeNotSupported: Boolean) -> Unit,
    private val layoutManager: LinearLayoutManager,
    private val context: Context
) : ListAdapter<ProfileAdderAdapter.ProfileItem, RecyclerView.ViewHolder>(ProfileItem.ProfileItemDiffCallback) {

    companion object {
        private const val ITEM_VIEW_TYPE_CREATE = 0
        private const val ITEM_VIEW_TYPE_IMPORT = 1
        private const val ROW_SPAN_IN_PROFILELIST = 0
    }

    /**
     * Rows in the list. Only ImportItem carries a profile, and only ImportItem can be disabled for
     * kids mode.
     */
    sealed class ProfileItem {
        abstract val profile: Profile?
        abstract val isDisabledForNotSupportingKidsMode: Boolean

        data class ImportItem(
            override val profile: Profile,
            override val isDisabledForNotSupportingKidsMode: Boolean
        ) : ProfileItem()

        @Suppress("detekt.UnusedPrivateMember")
        data class CreateItem(
            override val isDisabledForNotSupportingKidsMode: Boolean = false
        ) : ProfileItem() {
            override val profile: Profile? = null
        }

        /**
         * Row identity is the profile id. CreateItem always has a null profile, so any two create
         * entries count as the same row and are diffed as one.
         */
        object ProfileItemDiffCallback : DiffUtil.ItemCallback<ProfileItem>() {
            override fun areItemsTheSame(oldItem: ProfileItem, newItem: ProfileItem): Boolean {
                return oldItem.profile?.id == newItem.profile?.id
            }

            /**
             * Data-class equality, so a changed kids-mode flag or a changed profile makes DiffUtil
             * rebind the row.
             */
            override fun areContentsTheSame(oldItem: ProfileItem, newItem: ProfileItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    // The list last submitted. currentList lags behind it while a diff runs in the background, so a
    // redraw starts from this one and does not put an older list back.
    private var submittedList: List<ProfileItem> = emptyList()

    /**
     * Sends the one-argument form through the two-argument override, so every submission path
     * records submittedList.
     */
    override fun submitList(list: List<ProfileItem>?) = submitList(list, null)

    /**
     * A null list is recorded as empty, matching what ListAdapter shows for null.
     */
    override fun submitList(list: List<ProfileItem>?, commitCallback: Runnable?) {
        submittedList = list.orEmpty()
        super.submitList(list, commitCallback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Set again for each new holder, replacing the previous delegate on the same parent.
        // itemCount is read when the node info is built, so it reports the count at that moment.
        parent.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setCollectionInfo(
                    AccessibilityNodeInfo.CollectionInfo.obtain(
                        ROW_SPAN_IN_PROFILELIST,
                        itemCount,
                        false
                    )
                )

                // Adds a platform-specific extra that carries the localized usage hint for
                // remote-control navigation.
                info.extras.putString(
                    "com.amazon.accessibility.usageHint.remote",
                    parent.resources.getString(R.string.add_profile_list_usage_hint)
                )
                // Makes the node's enabled state follow the host view's state.
                info.isEnabled = host.isEnabled
            }
        }
        // Only the two constants from getItemViewType reach here. Any other value throws.
        return when (viewType) {
            ITEM_VIEW_TYPE_CREATE -> CreateViewHolder.from(
                parent,
                onCreateItemClickListener,
                layoutManager,
                context
            )
            ITEM_VIEW_TYPE_IMPORT -> ImportViewHolder.from(
                parent,
                onImportItemClickListener,
                onDisabledItemClickListener,
                layoutManager,
                context
            )
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only import rows get item data and per-item accessibility info. The create row shows a
        // fixed layout.
        if (holder is ImportViewHolder) {
            val profileItem = getItem(position)
            holder.bind(profileItem)
            // Captures position at bind time. After items move, the reported index stays stale
            // until the row is rebound.
            holder.itemView.accessibilityDelegate = object : View.AccessibilityDelegate() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                    super.onInitializeAccessibilityNodeInfo(host, info)

                    info.setCollectionItemInfo(
                        AccessibilityNodeInfo.CollectionItemInfo.obtain(
                            position,
                            ROW_SPAN_IN_PROFILELIST,
                            position,
                            itemCount,
                            false
                        )
                    )
                }
            }
        }
        (holder as ViewHolder).updateOnFocusChangeListenerPosition()
    }

    /**
     * The sealed class makes this when exhaustive without an else branch.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is ProfileItem.CreateItem -> ITEM_VIEW_TYPE_CREATE
        is ProfileItem.ImportItem -> ITEM_VIEW_TYPE_IMPORT
    }

    /**
     * The create entry is always at index 0. An import entry is disabled only when its profile is
     * a kid and kids mode is unsupported. For example, isKid = true and isKidsModeSupported =
     * false gives true.
     */
    fun addCreateEntryAndSubmitList(list: List<Profile>, isKidsModeSupported: Boolean) {
        val items = listOf(ProfileItem.CreateItem())
            .plus(list.map { ProfileItem.ImportItem(it, it.isKid && !isKidsModeSupported) })

        submitList(items)
    }

    /**
     * Starts from submittedList rather than currentList, so a diff still in progress cannot bring
     * back older items. Only the kids-mode flag is recomputed. The foreign-actor and too-many-kids
     * flags come from the profile itself.
     */
    fun redrawList(isKidsModeSupported: Boolean) {
        submitList(
            submittedList.map {
                when (it) {
                    is ProfileItem.CreateItem -> it
                    is ProfileItem.ImportItem -> {
                        ProfileItem.ImportItem(it.profile, it.profile.isKid && !isKidsModeSupported)
                    }
                }
            }
        )
    }

    /**
     * Common base for both row types. onBindViewHolder casts every holder to it.
     */
    abstract class ViewHolder(
        itemView: View,
        private val itemViewOnFocusChangeListener: ItemViewOnFocusChangeListener
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Copies the holder's current adapter position into the focus listener, so a focus scroll
         * targets where this view now sits in the list.
         */
        fun updateOnFocusChangeListenerPosition() {
            itemViewOnFocusChangeListener.adapterPosition = adapterPosition
        }
    }

    class CreateViewHolder(
        itemView: View,
        itemViewOnFocusChangeListener: ItemViewOnFocusChangeListener
    ) : ViewHolder(itemView, itemViewOnFocusChangeListener) {

        companion object {
            /**
             * Inflates without attaching, because RecyclerView attaches the view itself. Each
             * created view gets its own focus listener.
             */
            fun from(
                parent: ViewGroup,
                onItemClickListener: () -> Unit,
                layoutManager: LinearLayoutManager,
                context: Context
            ): CreateViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater
                    .inflate(R.layout.profile_adder_create_new_profile, parent, false)

                view.setOnClickListener { onItemClickListener() }

                val onFocusChangeListener = ItemViewOnFocusChangeListener(layoutManager, context)
                view.onFocusChangeListener = onFocusChangeListener

                return CreateViewHolder(view, onFocusChangeListener)
            }
        }
    }

    class ImportViewHolder(
        itemView: View,
        private val importViewClickListener: ImportViewClickListener,
        private val itemViewOnFocusChangeListener: ItemViewOnFocusChangeListener
    ) : ViewHolder(itemView, itemViewOnFocusChangeListener) {
        /**
         * Looked up once per holder and reused on every bind.
         */
        private val textView: TextView = itemView.findViewById(R.id.name)
        private val instructionView: TextView = itemView.findViewById(R.id.instruction)

        companion object {
            // Creates one click listener and one focus listener per view. bind later mutates them,
            // rather than replacing them, for each new item.
            fun from(
                parent: ViewGroup,
                onItemClickListener: (profile: Profile) -> Unit,
                onDisabledItemClickListener: (foreignActorDisabled: Boolean, tooManyKidsDisabled: Boolean, kidsModeNotSupported: Boolean) -> Unit,
                layoutManager: LinearLayoutManager,
                context: Context
            ): RecyclerView.ViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater
                    .inflate(R.layout.profile_adder_import_profile, parent, false)

                val importViewClickListener = ImportViewClickListener(onItemClickListener, onDisabledItemClickListener)
                view.setOnClickListener(importViewClickListener)

                val itemViewOnFocusChangeListener = ItemViewOnFocusChangeListener(layoutManager, context)
                view.onFocusChangeListener = itemViewOnFocusChangeListener

                return ImportViewHolder(
                    view,
                    importViewClickListener,
                    itemViewOnFocusChangeListener
                )
            }
        }

        /**
         * Pushes the item's three disabled flags into the click listener first, so a click routes
         * correctly for the newly shown item. A missing profile counts as not disabled.
         */
        fun bind(item: ProfileItem) {
            importViewClickListener.profile = item.profile
            val isDisabledForForeignActor = item.profile?.isDisabledForForeignActor ?: false
            val isDisabledForTooManyKids = item.profile?.isDisabledForTooManyKids ?: false
            val isDisabledForNotSupportingKidsMode = item.isDisabledForNotSupportingKidsMode

            importViewClickListener.isDisabledForForeignActor = isDisabledForForeignActor
            importViewClickListener.isDisabledForTooManyKids = isDisabledForTooManyKids
            importViewClickListener.isDisabledForNotSupportingKidsMode = isDisabledForNotSupportingKidsMode

            val profileName = item.profile?.name
            // Kid profiles get the localized kid label appended in parentheses. For example, a kid
            // named Sam shows as "Sam (<kid_profile string>)".
            val profileDisplayName = if (item.profile?.isKid == true) {
                "$profileName (${itemView.resources.getString(R.string.kid_profile)})"
            } else {
                profileName
            }
            // Assigns text only when it differs, so a rebind with the same name leaves the view
            // untouched.
            if (textView.text != profileDisplayName) {
                textView.text = profileDisplayName
            }

            // Chooses between the foreign and native instruction strings based on the profile's
            // isForeign flag.
            val profileInstruction: String = if (item.profile?.isForeign == true) {
                instructionView.resources.getString(R.string.profile_instruction_foreign)
            } else {
                instructionView.resources.getString(R.string.profile_instruction_native)
            }
            if (instructionView.text != profileInstruction) {
                instructionView.text = profileInstruction
            }

            // Disabled when any of the three flags is set. Only the two text views change state;
            // the row itself stays clickable and focusable, so its clicks reach the disabled
            // callback.
            val isEnabled = !(isDisabledForForeignActor || isDisabledForTooManyKids || isDisabledForNotSupportingKidsMode)
            textView.isEnabled = isEnabled
            instructionView.isEnabled = isEnabled
        }
    }

    /**
     * Holds per-row state that bind overwrites each time the view is reused.
     */
    class ImportViewClickListener(
        val onItemClickListener: (profile: Profile) -> Unit,
        val onDisabledItemClickListener: (foreignActorDisabled: Boolean, tooManyKidsDisabled: Boolean, kidsModeNotSupported: Boolean) -> Unit
    ) : View.OnClickListener {
        /**
         * Stays null until the first bind.
         */
        var profile: Profile? = null
        var isDisabledForForeignActor: Boolean = false
        var isDisabledForTooManyKids: Boolean = false
        var isDisabledForNotSupportingKidsMode: Boolean = false

        override fun onClick(v: View?) {
            // If any flag is set, all three flags go to the disabled callback so the caller can
            // tell which reasons apply.
            if (isDisabledForForeignActor || isDisabledForTooManyKids || isDisabledForNotSupportingKidsMode) {
                onDisabledItemClickListener(isDisabledForForeignActor, isDisabledForTooManyKids, isDisabledForNotSupportingKidsMode)
            } else {
                // The profile is handed on as it is, even before a bind has set it
                @Suppress("UNCHECKED_CAST")
                val listener = onItemClickListener as (Profile?) -> Unit
                listener(profile)
            }
        }
    }

    /**
     * Marks the focused row as selected and scrolls the list so that row sits at the top.
     */
    class ItemViewOnFocusChangeListener(
        private val layoutManager: LinearLayoutManager,
        private val context: Context
    ) : View.OnFocusChangeListener {
        /**
         * Starts at -1 and is set by updateOnFocusChangeListenerPosition on each bind.
         */
        var adapterPosition: Int = -1

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Selection follows focus, so the row's selected state changes with focus gain and
            // loss.
            v.isSelected = hasFocus

            if (hasFocus) {
                // Builds a new scroller on each focus gain, because a smooth scroller is started
                // once per scroll. SNAP_TO_START aligns the target row with the top edge instead
                // of scrolling only as far as needed to bring it into view.
                val smoothScroller = object : LinearSmoothScroller(context) {
                    override fun getVerticalSnapPreference() = SNAP_TO_START
                }
                smoothScroller.targetPosition = adapterPosition
                layoutManager.startSmoothScroll(smoothScroller)
            }
        }
    }
}
