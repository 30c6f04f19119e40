/*
 * Signs requests to the API and checks an app's configuration. hashMac computes an HMAC-SHA256 of
 * a string keyed by the secret and hex-encodes it through toHexString; updateConfig uses it to
 * sign a validate_app request to an instance and returns the status the server reports.
 */
package com.talberio.scanner.talberio;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Formatter;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class talberio_library {

    // signature constants
    public static final String HASH_ALGORITHM = "HmacSHA256";

    /**
     * Each byte becomes two lowercase hex digits, so a 32-byte HMAC gives 64 characters; %02x
     * prints a negative byte as unsigned, e.g. -1 as "ff".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes)
            formatter.format("%02x", b);
        return sb.toString();
    }

    // HMAC-SHA256 algo
    public static String hashMac(String data, String app_secret) throws java.security.SignatureException {
        try {
            // Key and data are encoded with the platform default charset, which is UTF-8 on
            // Android.
            Key signingKey = new SecretKeySpec(app_secret.getBytes(), HASH_ALGORITHM);
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes());
            return toHexString(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            // Both failures are rethrown as SignatureException, the only checked exception callers
            // need to handle.
            throw new SignatureException("error building signature, no such algorithm in device " + HASH_ALGORITHM);
        } catch (InvalidKeyException e) {
            throw new SignatureException("error building signature, invalid key " + HASH_ALGORITHM);
        }
    }


    //------------------- app configuration check: the status of the instance's validate_app ------------------
    public static String updateConfig(final String app_id, final String auth, final String app_instance){
        JSONObject json = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("method", "validate_app");
            params.put("app_id", app_id);
            params.put("app_hash", hashMac(app_id, auth));
            json = new JSONParser().makeHttpRequest("https://" + app_instance + "/api.php", "GET", params);
        } catch (SignatureException e) {
            // A signing failure is only logged and leaves json null, so the caller gets
            // "Connection error" then too; a response without a status key yields an empty string
            // from optString.
            e.printStackTrace();
        }
        // No answer gives "Connection error", as splash_screen reports it.
        return json == null ? "Connection error" : json.optString("status");
    }

}
