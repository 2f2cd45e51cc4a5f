/*
 * Fills the country-code label from the device locale's country, showing "+86" when no match is
 * found in the cloud country data, and locks the label when that code is "886" or switching is
 * unsupported.
 */
package com.xiaomi.passport.ui.internal

import android.text.TextUtils
import android.widget.TextView
import java.util.Locale

object PhoneNumUIUtil {

    fun updateCountryCodeText(countryCodeText: TextView, countryCodeInfo: PhoneNumUtil.CloudCountryCodeInfo) {
        val locale = Locale.getDefault()
        val country = locale.country
        // An empty locale country falls back to "CN".
        val isoCountry = if (!TextUtils.isEmpty(country)) country else "CN"

        val findCountryPhoneNumData = PhoneNumUtil.findCountryPhoneNumData(isoCountry, countryCodeInfo)
        if (findCountryPhoneNumData == null) {
            countryCodeText.text = "+86"
        } else {
            countryCodeText.text = findCountryPhoneNumData.displayCode
        }

        // the country code can't be changed for 886 or when switching is not supported
        if ((findCountryPhoneNumData != null && "886" == findCountryPhoneNumData.countryCode) || !countryCodeInfo.isSupported) {
            // Removing the drawables and clickability makes the code fixed; otherwise the label
            // stays as configured.
            countryCodeText.setCompoundDrawables(null, null, null, null)
            countryCodeText.isClickable = false
        }
    }
}
