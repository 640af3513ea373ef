package com.lorrelix.puick.lock

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The clipboard lock's password field: digits, hidden; selected marks a wrong password. */
class PwdLayout(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    private var onInputChanged: (() -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onInputChanged?.invoke()
            }
        })
    }

    fun getPassword(): String = text?.toString() ?: ""

    fun setOnInputChanged(listener: () -> Unit) {
        onInputChanged = listener
    }

    fun clear() {
        setText("")
    }
}
