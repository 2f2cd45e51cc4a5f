/*
 * Manages the phone input row: shows the delete button only when there is text, optionally
 * reformats the digits as they are typed, and builds a PhoneWrapper from the number plus whichever
 * country-code field is visible. The watcher is attached in init; detachTextWatcher removes it and
 * drops the reference.
 */
package com.xiaomi.passport.ui.internal

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import com.xiaomi.passport.ui.utils.CustomUtils

internal class PhoneViewWrapper(private val sid: String, private val context: Context,
                                val phone: AutoCompleteTextView,
                                private val countryCodeText: TextView,
                                private val countryCodeEditText: EditText,
                                val deletePhone: View) {
    private var passportRepo: PassportRepo = PassportRepoImpl()
    private var textWatcher: TextWatcher? = null

    init {
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val originphone = s?.toString()
                val canOperateDeletePhone = !TextUtils.isEmpty(originphone)
                if (canOperateDeletePhone) {
                    deletePhone.visibility = View.VISIBLE
                } else {
                    deletePhone.visibility = View.GONE
                }

                // Reformatting runs only when the CustomUtils formatPhoneInput flag is on.
                if (TextUtils.isEmpty("$s") || !CustomUtils.formatPhoneInput) {
                    return
                }
                val stringBuilder = StringBuilder()
                // Spaces are stripped and the text rebuilt one character at a time, with
                // formatNumber applied after each append, so spacing is recomputed from scratch
                // rather than patched.
                val strTemp = "$s".replace(" ", "")
                for (i in 0 until strTemp.length) {
                    stringBuilder.append(strTemp[i])
                    // The getter reads the field's current text and country code, so the format
                    // rules come from the number before the rewrite; with an empty field it is
                    // null and nothing is formatted.
                    val phoneWrapper = phoneWrapper
                    phoneWrapper?.formatNumber(stringBuilder)
                }
                // detach while rewriting the text so the watcher isn't triggered again
                phone.removeTextChangedListener(this)
                phone.setText(stringBuilder.toString())
                // Moves the cursor to the end, because setText would otherwise leave it at the
                // start.
                phone.setSelection(phone.text.toString().length)
                phone.addTextChangedListener(this)
            }
        }
        phone.addTextChangedListener(textWatcher)
        // Hidden at start, since the watcher only updates it after a text change.
        deletePhone.visibility = View.GONE
        deletePhone.setOnClickListener {
            // Clearing the field fires the watcher, which hides this button again.
            phone.setText("")
        }
    }

    private fun hasPhoneText(): Boolean {
        return !TextUtils.isEmpty(phone.text.toString())
    }

    fun detachTextWatcher() {
        phone.removeTextChangedListener(textWatcher)
        textWatcher = null
    }

    val phoneWrapper: PhoneWrapper?
        get() {
            if (!hasPhoneText()) {
                // An empty field yields null, so callers must handle having no phone.
                return null
            }
            // Spaces added by formatting are removed, so "138 0013" becomes "1380013".
            val number = phone.text.toString().replace(" ", "")
            // When the label is hidden, the editable country-code field supplies the prefix
            // instead.
            val countryText = if (countryCodeText.visibility == View.GONE) countryCodeEditText else countryCodeText
            // +86 numbers are used without the country code prefix
            return if (!"+86".contentEquals(
                            countryText.text)) {
                // Any other code is prefixed directly, so "+1" and "555 123" give "+1555123".
                PhoneWrapper(countryText.text.toString() + number, sid)
            } else {
                // For "+86" only the bare number is used, with no prefix.
                PhoneWrapper(number, sid)
            }
        }
}
