package com.amazon.ftv.profilepicker.ui.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.ui.AvatarPickerFragment
import com.amazon.ftv.profilepicker.ui.utils.toStringWithMsaParametersOrEmpty
import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import com.amazon.tv.caltrain.images.ImageLoader

/**
 * Adapter of the [RecyclerView.ViewHolder] that will host the Avatars/Icons for
 * selection
 *
 * @param imageLoader ImageLoader that is used to load the avatar images
 * @param onItemClickListener Provides callbacks for click events on an avatar icon
 * @param dialog The dialog containing the Recycler View
 */
internal class AvatarPickerAdapter(
    private val imageLoader: ImageLoader,
    private val onItemClickListener: AvatarPickerFragment.OnItemClickListener?,
    private val dialog: DialogFragment
) : ListAdapter<Avatar, RecyclerView.ViewHolder>(
    AvatarDiffCallback
) {

    companion object {
        /**
         * Image format for requesting Avatar images.
         */
        private const val AVATAR_IMAGE_FORMAT = "png"
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return AvatarViewHolder.from(parent, imageLoader, onItemClickListener, dialog)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        index: Int
    ) {
        (holder as AvatarViewHolder).bindTo(getItem(index))
    }

    /**
     * A [RecyclerView.ViewHolder] that hosts avatar view
     *
     * @param avatarView the view
     * @param imageLoader ImageLoader that is used to load the avatar images
     * @param avatarViewOnClickListener [View.OnClickListener] to attach to the holder view
     */
    class AvatarViewHolder(
        itemView: View,
        private val avatarView: ImageView,
        private val imageLoader: ImageLoader,
        private val avatarViewOnClickListener: AvatarViewOnClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun from(
                parent: ViewGroup,
                imageLoader: ImageLoader,
                onItemClickListener: AvatarPickerFragment.OnItemClickListener?,
                dialog: DialogFragment
            ): AvatarViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToRoot is false because RecyclerView attaches item views itself; parent is
                // passed only to resolve layout params.
                val avatar = layoutInflater.inflate(R.layout.avatar, parent, false)

                val focusPlate = avatar.findViewById<View>(R.id.focus_plate)

                val avatarView = avatar.findViewById<ImageView>(R.id.avatar)

                // Enlarges the avatar and shows the focus plate while the item is focused
                avatar.onFocusChangeListener =
                    View.OnFocusChangeListener { v, hasFocus ->

                        v.isSelected = hasFocus
                        if (hasFocus) {
                            // The resize runs in a posted task rather than inside the focus
                            // callback, so it happens after focus dispatch finishes; each branch
                            // reads the current dimens when it runs.
                            avatar.post {
                                avatarView.layoutParams.width = v.resources.getDimensionPixelOffset(
                                        R.dimen.profile_avatar_width_selected
                                    )
                                avatarView.layoutParams.height = v.resources.getDimensionPixelOffset(
                                        R.dimen.profile_avatar_height_selected
                                    )
                                focusPlate.visibility = View.VISIBLE
                                // Mutating layoutParams fields in place does not trigger a
                                // relayout, so requestLayout is required for the new size to take
                                // effect.
                                avatar.requestLayout()
                            }
                        } else {
                            avatar.post {
                                avatarView.layoutParams.width = v.resources.getDimensionPixelOffset(
                                        R.dimen.profile_avatar_width
                                    )
                                avatarView.layoutParams.height = v.resources.getDimensionPixelOffset(
                                        R.dimen.profile_avatar_height
                                    )
                                // INVISIBLE rather than GONE keeps the plate's space reserved, so
                                // only the avatar size changes between focus states.
                                focusPlate.visibility = View.INVISIBLE
                                avatar.requestLayout()
                            }
                        }
                    }

                val avatarViewOnClickListener = AvatarViewOnClickListener(onItemClickListener, dialog)
                avatar.setOnClickListener(avatarViewOnClickListener)

                return AvatarViewHolder(avatar, avatarView, imageLoader, avatarViewOnClickListener)
            }
        }

        /**
         * The image is requested and scaled at the selected (larger) width, so one load covers
         * both the focused and unfocused sizes.
         */
        fun bindTo(avatar: Avatar) {
            imageLoader.with(itemView.context)
                .load(avatar.uri.toStringWithMsaParametersOrEmpty(scalePixel, AVATAR_IMAGE_FORMAT))
                .error(fallbackDrawable)
                .override(scalePixel)
                .into(avatarView)

            // The listener is created once per holder and reused across recycling, so every bind
            // must replace its avatar or clicks would report a previously bound item.
            avatarViewOnClickListener.avatar = avatar
        }

        /**
         * The placeholder drawable for the avatar that is used if its image can't be loaded.
         */
        private val fallbackDrawable: Drawable? by lazy {
            // Resolved at most once per holder, on the first failed load that needs it.
            ResourcesCompat.getDrawable(
                itemView.resources,
                R.drawable.ic_profile_avatar_offline_116dp,
                null
            )
        }

        /**
         * Size the avatar image is requested and scaled to, taken from
         * [R.dimen.profile_avatar_width_selected].
         */
        private val scalePixel: Int =
            itemView
                .resources
                .getDimensionPixelOffset(R.dimen.profile_avatar_width_selected)
    }

    /**
     * A [View.OnClickListener] for [Avatar] selection click event.
     *
     * @param onItemClickListener Provides callbacks for click events on an avatar icon
     * @param dialog The dialog containing the Recycler View
     */
    internal class AvatarViewOnClickListener(
        private val onItemClickListener: AvatarPickerFragment.OnItemClickListener?,
        private val dialog: DialogFragment
    ) : View.OnClickListener {

        /**
         * Null until the first bindTo; a click before then only dismisses the dialog.
         */
        var avatar: Avatar? = null

        /**
         * The callback runs before dismiss, and the dialog is dismissed on every click, even when
         * avatar or the listener is null.
         */
        override fun onClick(v: View?) {
            avatar?.let {
                onItemClickListener?.onAvatarIconClick(it)
            }
            dialog.dismiss()
        }
    }

    object AvatarDiffCallback : DiffUtil.ItemCallback<Avatar>() {
        override fun areItemsTheSame(oldItem: Avatar, newItem: Avatar): Boolean {
            // Items are matched by id, so an avatar whose other fields change is updated in place
            // rather than removed and re-added.
            return oldItem.id == newItem.id
        }

        /**
         * Invoked when areItemsTheSame returns true.
         *
         * @see DiffUtil for details
         */
        override fun areContentsTheSame(oldItem: Avatar, newItem: Avatar): Boolean {
            return oldItem == newItem
        }
    }
}
