/*
 * Shows a full-screen dialog that lists avatars in a six-column grid and reports a clicked avatar
 * through the OnItemClickListener given to newInstance. newInstance stores the isKid flag in the
 * arguments bundle, which the view model factory receives together with the repository. The view
 * model's avatar map, flattened across its collections, feeds the adapter. A non-null error from
 * the view model opens an InfoFragment, and confirming that dialog calls back into
 * onConfirmButtonClick, which asks the view model to dismiss the error.
 */
package com.amazon.ftv.profilepicker.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepicker.ui.InfoFragment.OnConfirmButtonClickListener
import com.amazon.ftv.profilepicker.ui.adapters.AvatarPickerAdapter
import com.amazon.ftv.profilepicker.ui.common.SpacingDecoration
import com.amazon.ftv.profilepicker.ui.viewmodels.AvatarPickerViewModel
import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import com.amazon.ftv.profilepickersharedlib.domain.Error
import com.amazon.tv.caltrain.images.ImageLoader

/**
 * Fragment to show the avatars to choose.
 */
class AvatarPickerFragment(
        private val imageLoader: ImageLoader,
        private val profileRepository: ProfileRepository
) : DialogFragment(), OnConfirmButtonClickListener {

    /**
     * Avatar item click listener interface.
     */
    fun interface OnItemClickListener {
        fun onAvatarIconClick(avatar: Avatar)
    }

    private val viewModel: AvatarPickerViewModel by viewModels {
        // Created on first access, which happens in onViewCreated, with the fragment itself and
        // its arguments bundle, holding the isKid flag from newInstance, passed to the factory.
        AvatarPickerViewModel.Factory(profileRepository, this, arguments)
    }

    private lateinit var avatarGrid: RecyclerView
    private lateinit var avatarPickerAdapter: AvatarPickerAdapter
    /**
     * Set only by newInstance; a fragment built directly through its constructor keeps null here
     * and hands null to the adapter.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private lateinit var title: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_NoActionBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.avatar_picker_fragment, container, false)
        title = view.findViewById(R.id.title)
        avatarGrid = view.findViewById(R.id.avatar_list)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter gets whatever listener newInstance stored at this point, possibly null.
        avatarPickerAdapter = AvatarPickerAdapter(imageLoader, onItemClickListener, this)

        val avatarGridLayoutManager = GridLayoutManager(context, AVATAR_NUMBER_PER_ROW)
        avatarGrid.apply {
            adapter = avatarPickerAdapter
            layoutManager = avatarGridLayoutManager
            addItemDecoration(SpacingDecoration(view.resources
                    .getDimensionPixelOffset(R.dimen.avatar_list_spacing)))
        }

        // Collections are merged in the map's iteration order into one flat list and their names
        // are dropped; for example, collections of 3 and 4 avatars give one list of 7.
        viewModel.avatarsByCollectionName.observe(viewLifecycleOwner) { avatarsMap: Map<String, List<Avatar>> ->
            avatarPickerAdapter.submitList(avatarsMap.values.flatten())
        }

        // A null error shows nothing, while a non-null one opens an InfoFragment in the child
        // fragment manager with this fragment as its confirm listener.
        viewModel.error.observe(viewLifecycleOwner) { error: Error? ->
            error?.let {
                val fragment =  InfoFragment.newInstance(error.getTitle(resources),
                        error.getSubtitle(resources), this)
                fragment.show(this.childFragmentManager, InfoFragment::class.java.simpleName)
            }
        }
    }

    override fun onConfirmButtonClick() {
        // Runs when the info dialog's button is pressed or the back key is released there, letting
        // the view model dismiss the error that opened the dialog.
        viewModel.dismissError()
    }

    companion object {
        /**
         * Column count passed to the grid layout manager.
         */
        private const val AVATAR_NUMBER_PER_ROW = 6
        /**
         * Bundle key under which newInstance stores the isKid flag.
         */
        private const val IS_KID = "isKid"

        fun newInstance(
                imageLoader: ImageLoader,
                profileRepository: ProfileRepository,
                isKid: Boolean,
                onItemClickListener: OnItemClickListener): AvatarPickerFragment {
            val args = Bundle()
            args.putBoolean(IS_KID, isKid)
            return AvatarPickerFragment(imageLoader, profileRepository).apply {
                arguments = args
                this.onItemClickListener = onItemClickListener
            }
        }
    }
}
