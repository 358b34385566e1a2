/*
 * Shows a frameless dialog with a title, a subtitle and a confirm button, the two texts passed in
 * the arguments bundle by newInstance. Pressing the button notifies the optional
 * OnConfirmButtonClickListener and then dismisses the dialog. Releasing the back key only notifies
 * the listener and leaves closing to the dialog's own handling. show skips showing when the given
 * fragment manager is already destroyed and logs instead.
 */
package com.amazon.ftv.profilepicker.ui

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.ui.buttons.ShortButton

class InfoFragment : DialogFragment() {

    /**
     * Listener for confirm button click.
     */
    fun interface OnConfirmButtonClickListener {
        fun onConfirmButtonClick()
    }

    /**
     * Read lazily on first use in onViewCreated, so arguments must be set by then or the non-null
     * assertion throws; a missing key gives null.
     */
    private val title: String? by lazy { arguments!!.getString(TITLE) }
    private val subtitle: String? by lazy { arguments!!.getString(SUBTITLE) }

    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var gotItButton: ShortButton

    /**
     * Set only by newInstance; when null, the button still dismisses the dialog and back still
     * closes it, with no notification.
     */
    private var onClickListener: OnConfirmButtonClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ModalBlur)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.info_fragment, container, false)
        titleView = view.findViewById(R.id.title)
        subtitleView = view.findViewById(R.id.subtitle)
        gotItButton = view.findViewById(R.id.got_it_btn)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null title or subtitle leaves that view's text as the layout defines it.
        title?.let { titleView.text = it }
        subtitle?.let { subtitleView.text = it }
        gotItButton.setOnClickListener {
            onClickListener?.onConfirmButtonClick()
            // The listener is notified before dismiss runs.
            dismiss()
        }

        // Notify the listener when the dialog is closed with the back key.
        // Only the key's release is taken, so one press notifies the listener once.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                onClickListener?.onConfirmButtonClick()
            }
            // Returning false leaves the key unconsumed, so the dialog still handles back itself
            // after the listener is told.
            return@setOnKeyListener false
        }
    }

    /**
     * Show the fragment to a certain fragment manager.
     *
     * @param manager The fragment manager to show the dialog.
     * @param tag The tag of the dialog to show.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // On a destroyed manager the base show is never called, so the dialog does not appear and
        // only an error is logged.
        if (!manager.isDestroyed) {
            super.show(manager, tag)
        } else {
            Log.e(TAG, "FragmentManager has been destroyed!")
        }
    }

    companion object {
        private const val TITLE = "title"
        private const val SUBTITLE = "subtitle"

        private val TAG = InfoFragment::class.java.simpleName

        fun newInstance(title: String?, subtitle: String?,
                        onConfirmButtonClickListener: OnConfirmButtonClickListener?): InfoFragment {
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(SUBTITLE, subtitle)
            return InfoFragment().apply {
                arguments = args
                // The listener is kept on the instance, not in the bundle.
                onClickListener = onConfirmButtonClickListener
            }
        }
    }
}
