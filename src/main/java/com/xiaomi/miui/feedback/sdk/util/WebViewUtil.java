/*
 * Creates the WebView provider instance through reflection on framework internals and stores it in
 * WebViewFactory's static cache, but only when the cloud service is not installed. performHook
 * first returns if a provider already exists. It then looks up the provider class with a method
 * whose name depends on API level. It builds the provider from a new WebViewDelegate, using a
 * constructor below API 26 or the framework's static factory method from 26 on, and writes it back
 * to the cached field.
 */
package com.xiaomi.miui.feedback.sdk.util;

import android.os.Build;

import com.xiaomi.miui.feedback.sdk.BaseConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewUtil {

    public static void hookWebView() {
        if (!BaseConstants.cloudServiceInstalled) {
            performHook();
        }
    }

    private static void performHook() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class WebViewFactoryClass = Class.forName("android.webkit.WebViewFactory");

            Field sProviderInstanceField = WebViewFactoryClass.getDeclaredField("sProviderInstance");
            sProviderInstanceField.setAccessible(true);
            // The field is static, so get takes null as its object.
            Object sProviderInstance = sProviderInstanceField.get(null);
            // A provider created earlier is left untouched.
            if (sProviderInstance != null) {
                Log.warning("WebViewUtil", "sProviderInstance isn't null.");
                return;
            }

            Method getProviderClassMethod = null;
            if (sdkInt > 22) {
                // Android 6.0 and higher
                getProviderClassMethod = WebViewFactoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                // Android 5.1
                getProviderClassMethod = WebViewFactoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Log.warning("WebViewUtil", "Don't need to Hook WebView.");
                return;
            }

            getProviderClassMethod.setAccessible(true);
            // The method is static, so the argument passed to invoke is ignored; it returns the
            // provider Class.
            Object target = getProviderClassMethod.invoke(WebViewFactoryClass);
            Class aClass = (Class) target;
            Class mWebViewDelegateClass = Class.forName("android.webkit.WebViewDelegate");
            // WebViewDelegate's no-argument constructor is not public, so access must be forced
            // before newInstance.
            Constructor mWebViewDelegateConstructor = mWebViewDelegateClass.getDeclaredConstructor();
            mWebViewDelegateConstructor.setAccessible(true);
            if (sdkInt < 26) {// below 8.0
                // getConstructor finds only a public constructor taking a WebViewDelegate; if
                // there is none it throws, and the catch below handles that.
                Constructor declaredConstructor = aClass.getConstructor(mWebViewDelegateClass);
                if (declaredConstructor != null) {
                    declaredConstructor.setAccessible(true);
                    sProviderInstance = declaredConstructor.newInstance(mWebViewDelegateConstructor.newInstance());
                }
            } else {
                Field field = WebViewFactoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                field.setAccessible(true);
                String providerName = (String) field.get(null);

                // The factory method name comes from a framework constant, with "create" used when
                // that constant is null.
                providerName = providerName == null ? "create" : providerName;
                Method staticFactory = aClass.getMethod(providerName, mWebViewDelegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, mWebViewDelegateConstructor.newInstance());
                }
            }

            if (sProviderInstance != null) {
                // For a static field the first argument to set is ignored, so this writes the new
                // provider into the cached static field.
                sProviderInstanceField.set("sProviderInstance", sProviderInstance);
                Log.debug("WebViewUtil", "Hook success!");
            } else {
                Log.warning("WebViewUtil", "Hook failed!");
            }
        } catch (Exception e) {
            // Any reflection failure, such as a field or method missing on a given build, is
            // logged, and the static field keeps its earlier value.
            Log.warning("WebViewUtil", "Hook failed!", e);
        }
    }

}
