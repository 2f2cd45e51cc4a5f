// Stand-in for the passport SDK's PhoneNumUtil (outside SDK, not served by any registry): the
// SIM's number and the country codes the server supports.
package com.xiaomi.passport.ui.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.List;

public class PhoneNumUtil {
    private static final String PREFS = "passport_country_code";

    /**
     * The number of the default SIM, null when it cannot be read (no SIM, no permission).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNum() {
        Context context = currentApplication();
        if (context == null
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        return telephonyManager == null ? null : telephonyManager.getLine1Number();
    }

    /**
     * Remembers the country code the server gave for the phone number.
     */
    public static void saveCountryCode(Context context, String countryCode, String phone) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(phone), countryCode).apply();
    }

    /**
     * The entry of countryCodeInfo for the ISO country (e.g. "CN"), null when it has none.
     */
    public static CountryPhoneNumData findCountryPhoneNumData(String isoCountry, CloudCountryCodeInfo countryCodeInfo) {
        if (countryCodeInfo.countries == null) {
            return null;
        }
        for (CountryPhoneNumData data : countryCodeInfo.countries) {
            if (isoCountry.equalsIgnoreCase(data.isoCountry)) {
                return data;
            }
        }
        return null;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The countries the server supports for phone sign-in.
     */
    public static class CloudCountryCodeInfo {
        /**
         * Whether the user may switch the country code.
         */
        public final boolean isSupported;
        public final List<CountryPhoneNumData> countries;

        public CloudCountryCodeInfo(boolean isSupported, List<CountryPhoneNumData> countries) {
            this.isSupported = isSupported;
            this.countries = countries;
        }
    }

    /**
     * A country's calling code, e.g. "CN", "86", "+86".
     */
    public static class CountryPhoneNumData {
        public final String isoCountry;
        public final String countryCode;
        public final String displayCode;

        public CountryPhoneNumData(String isoCountry, String countryCode, String displayCode) {
            this.isoCountry = isoCountry;
            this.countryCode = countryCode;
            this.displayCode = displayCode;
        }
    }
}
