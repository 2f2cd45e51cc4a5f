/*
 * Signs requests with HMAC-SHA256 over a fixed set of parameters, and makes the nonce that goes
 * into them. A caller gets a nonce from generateNonce, then passes it with the client id, id, ref
 * and secret to generateSignature. That method sorts the parameters, joins them into a URL-encoded
 * query string and signs it with the secret. The digest comes back as URL-safe Base64.
 */
package com.xiaomi.market.sdk.silentupdate;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SigGenerator {

    private static Random random;

    static {
        random = new SecureRandom();
    }

    public static String generateSignature(String nonce, String appClientId, String id, String ref, String secret) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException {
        // TreeMap orders keys alphabetically, so the signed text is always appClientId, id, nonce,
        // ref in that order, whatever the order of the puts below.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("appClientId", appClientId);
        params.put("nonce", nonce);
        params.put("id", id);
        params.put("ref", ref);

        return signParams(secret, params);
    }

    private static String signParams(String secret, TreeMap<String, String> params) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException {
        StringBuilder queryString = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            String key = p.getKey();
            if (queryString.length() > 0) {
                queryString.append("&");
            }
            // Only values are URL-encoded; keys go in as they are. Any change to encoding,
            // separator or the trailing newline below changes every signature.
            queryString.append(key + "=" + URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        queryString.append("\n");
        byte[] bytes = queryString.toString().getBytes("UTF-8");
        return encodeBase64(hmacSha256(bytes, secret.getBytes("UTF-8")));
    }

    public static String generateNonce() {
        // A random long, which may be negative, then whole minutes since the epoch cast to int; at
        // 1,234,567 ms the suffix is 1234567 / 60000 = 20.
        return random.nextLong() + ":" + ((int) (System.currentTimeMillis() / 60000l));
    }

    private static String encodeBase64(byte[] input) {
        try {
            // URL_SAFE uses - and _ in place of + and /, and NO_WRAP leaves out line breaks, so
            // the result fits in a URL parameter.
            return new String(Base64.encode(input, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    private static byte[] hmacSha256(byte[] input, byte[] key) throws InvalidKeyException,
            NoSuchAlgorithmException {
        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
        // A fresh Mac per call, so concurrent callers share no digest state.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        mac.update(input);
        return mac.doFinal();
    }

    private static class NameValuePair {
    }

}
