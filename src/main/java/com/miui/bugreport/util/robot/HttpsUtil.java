/*
 * Builds TLS pieces that trust one certificate authority, read from the app's "kefu.crt" asset,
 * plus a hostname verifier that defers to the platform default. createSSLSocketFactory parses the
 * certificate, puts it alone in an empty key store and starts a TLS context with a trust manager
 * over that store, so only chains that end at that certificate are accepted. Each nested holder
 * class builds one instance in a static initializer that runs when the holder is first used. A
 * failure there is printed and leaves the field null.
 */
package com.miui.bugreport.util.robot;

import android.content.res.AssetManager;

import com.miui.bugreport.BugreportApp;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpsUtil {

    /**
     * Holder class: the factory is built only once, when this class is first touched, and not when
     * HttpsUtil itself loads.
     */
    private static class MakeSSLSocketFactory {
        private static SSLSocketFactory socketFactory;

        static {
            try {
                socketFactory = createSSLSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class MakeHostnameVerifier {
        private static HostnameVerifier hostnameVerifier;

        static {
            try {
                hostnameVerifier = createHostnameVerifier();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static SSLSocketFactory createSSLSocketFactory() throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        AssetManager assetManager = BugreportApp.getInstance().getAssets();
        // Needs the application instance to exist already. The stream is closed in finally even if
        // parsing the certificate fails.
        BufferedInputStream inputStream = new BufferedInputStream(assetManager.open("kefu.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(inputStream);
            Log.info("HttpsUtil", "ca=" + ((X509Certificate)ca).getSubjectDN());
        } finally {
            inputStream.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream creates an empty store, which must happen before any entry
        // can be set.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /**
     * The default verifier is looked up on every check, so a later change to HttpsURLConnection's
     * default also applies here.
     */
    public static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        };
    }

}
