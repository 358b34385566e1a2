/*
 * A compound LinearLayout that shows a FormFieldTextView and drives a hidden 1x1 EditText, so the
 * system soft keyboard can edit the displayed value. A click calls startIME, which copies the
 * displayed text into the EditText through updateInputField, makes it focusable and opens the
 * keyboard. The editor actions NEXT and PREVIOUS pass the keyboard to a neighbouring FormField or
 * move focus, and NEXT first reports the typed text to OnProcessInputListener. Subclasses change
 * how the text becomes input by overriding updateInputField, and they put keyboard options into
 * inputField's input extras.
 */
package com.amazon.ftv.profilepicker.ui.inputs

import android.content.Context
import android.graphics.Rect
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.amazon.ftv.profilepicker.R

open class FormField : LinearLayout, TextView.OnEditorActionListener, View.OnClickListener {
    private lateinit var imm: InputMethodManager
    protected lateinit var view: View
    protected lateinit var formFieldTextView: FormFieldTextView
    protected lateinit var inputField: EditText

    private var onProcessInputListener: OnProcessInputListener? = null
    private var nextField: View? = null
    private var backField: View? = null


    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }


    /**
     * The default arguments let the one-argument constructor call this without attrs or a style.
     */
    private fun init(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int? = null) {
        imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val inflater = LayoutInflater.from(context)
        view = inflater.inflate(R.layout.form_field, this)
        formFieldTextView = view.findViewById(R.id.form_field)

        // Index 0 of the FormField styleable supplies the hint; with no attrs the hint stays null.
        val typedArray = if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.FormField, defStyleAttr ?: 0, 0)
        } else null

        val hint = typedArray?.getString(0)
        typedArray?.recycle()

        // The EditText starts non-focusable so D-pad navigation skips it. startIME makes it
        // focusable, and the focus listener turns that off again when it loses focus.
        inputField = EditText(context)
        inputField.apply {
            isFocusableInTouchMode = false
            isFocusable = false
            inputType = InputType.TYPE_CLASS_TEXT
            setOnEditorActionListener(this@FormField)
            onFocusChangeListener = OnFocusChangeListener { _, hasFocus -> if (!hasFocus) isFocusable = false }
        }

        formFieldTextView.hint = hint
        inputField.hint = hint

        // The hint is also the keyboard's label; getInputExtras(true) creates the bundle if it
        // does not exist yet.
        inputField.getInputExtras(true)?.let {
            it.putString(FormFieldInputExtras.KEYBOARD_LABEL, hint)
        }

        val linearLayout = view as ViewGroup
        // The EditText is added as child 1 at 1 by 1 pixels, so it is there for the keyboard but
        // not visible.
        linearLayout.addView(inputField,1, 1)

        setOnClickListener(this)
    }

    /**
     * NEXT restarts the keyboard on a visible FormField neighbour, so the keyboard stays open.
     * Otherwise it hides the keyboard and focuses nextField unless it is null or GONE, falling
     * back to this field. Both handled actions return true; others return false so default
     * handling runs.
     */
    override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                onProcessInputListener?.process(inputField.text.toString())
                if (nextField is FormField && nextField!!.visibility == View.VISIBLE) { // If current form field is followed by another form field then start the keyboard for the upcoming form field
                    (nextField as FormField).startIME(true)
                } else {
                    imm.hideSoftInputFromWindow(textView.windowToken, 0)
                    if (nextField != null && nextField!!.visibility != View.GONE) {
                        nextField!!.requestFocus()
                    } else {
                        requestFocus()
                    }
                }
                return true
            }
            // Mirrors NEXT but never calls onProcessInputListener, so text typed before going back
            // is not reported.
            EditorInfo.IME_ACTION_PREVIOUS -> {
                if (backField is FormField && backField!!.visibility == View.VISIBLE) { // If current form field is preceded by another form field then start the keyboard for the previous form field
                    (backField as FormField).startIME(true)
                } else {
                    imm.hideSoftInputFromWindow(textView.windowToken, 0)
                    if (backField != null && backField!!.visibility != View.GONE) {
                        backField!!.requestFocus()
                    } else {
                        requestFocus()
                    }
                }
                return true
            }
        }
        return false
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // The text view restyles itself for focus.
        formFieldTextView.focusChange(focused)
    }

    override fun onClick(v: View?) {
        startIME(false)
    }

    /**
     * By default the displayed text is copied as is; DatePickerFormField overrides this to write a
     * timestamp instead.
     */
    protected open fun updateInputField() { inputField.setText(formFieldTextView.text) }

    /**
     * updateInputField runs first so the keyboard opens on the current value. restartInput is used
     * when the keyboard is passed from another field, so it reloads this editor and its extras;
     * showSoftInput opens it after a click.
     */
    protected fun startIME(restart: Boolean) {
        /* If restart is true, restart the keyboard */
        updateInputField()
        inputField.isFocusable = true
        inputField.requestFocus()
        if (restart) {
            imm.restartInput(inputField)
        } else {
            imm.showSoftInput(inputField, 0)
        }
    }

    /**
     * Only the display changes; the EditText catches up at the next startIME.
     */
    fun setText(text: String) { formFieldTextView.text = text }
    fun setOnProcessInputListener(listener: OnProcessInputListener?) { onProcessInputListener = listener }
    fun setNextField(field: View?) { nextField = field }
    fun setBackField(field: View?) { backField = field }
    fun setErrorState(isError: Boolean) { formFieldTextView.setErrorState(isError) }

    /**
     * Receives the raw EditText text when NEXT is pressed.
     */
    interface OnProcessInputListener { fun process(value: String) }
}
