/*
 * Confirmation dialog for removing a profile: the cancel button dismisses the dialog, while the
 * remove button only notifies the listener passed to newInstance. Views are looked up in
 * onCreateView, then onViewCreated fills in the subtitle and wires both buttons.
 */
package com.amazon.ftv.profilepicker.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.ui.buttons.ShortButton
import com.amazon.ftv.profilepickersharedlib.utils.URLUtils

/**
 * Modal fragment to be shown when the user selects to remove the profile in Profile Picker
 */
class RemoveModalFragment : DialogFragment() {

    interface OnRemoveButtonClickListener {
        fun onRemoveButtonClick()
    }

    private lateinit var cancelButton: ShortButton
    private lateinit var removeButton: ShortButton
    private lateinit var subtitle: TextView
    /**
     * Lateinit, so clicking remove before a listener has been set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onClickListener: OnRemoveButtonClickListener

    companion object {
        fun newInstance(onRemoveButtonClickListener: OnRemoveButtonClickListener): RemoveModalFragment {
            val fragment = RemoveModalFragment()
            fragment.setOnRemoveButtonClickListener(onRemoveButtonClickListener)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Draws the dialog without a frame, using the ModalBlur style.
        setStyle(STYLE_NO_FRAME, R.style.ModalBlur)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.remove_modal_fragment, container, false)

        cancelButton = view.findViewById(R.id.cancel_btn)
        removeButton = view.findViewById(R.id.remove_btn)
        subtitle = view.findViewById(R.id.subtitle)

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setSubtitle()

        with(cancelButton) {
            setOnClickListener {
                dismiss()
            }
        }
        with(removeButton) {
            setOnClickListener {
                // The dialog does not dismiss itself here, so it stays open until something else
                // dismisses it.
                onClickListener.onRemoveButtonClick()
            }
        }
    }

    fun setOnRemoveButtonClickListener(onClickListener: OnRemoveButtonClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Uses the subtitle's text from the layout as a format string with the URL as its argument. If
     * getUrl returns null, the text stays as inflated.
     */
    private fun setSubtitle() {
        URLUtils.getUrl(R.string.remove_profile_subtitle)?.let {
            subtitle.text = subtitle.text.toString().format(it)
        }
    }
}
