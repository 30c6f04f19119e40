package com.talberio.scanner.talberio;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the instance and reads its answer as JSON. Callers run it off the main thread.
 */
public class JSONParser {

    /**
     * The params go URL-encoded in the query string. Returns null when no answer comes or the
     * answer is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        HttpURLConnection c = null;
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            c = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            c.setRequestMethod(method);
            StringBuilder answer = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                answer.append(line).append('\n');
            reader.close();
            return new JSONObject(answer.toString());
        } catch (java.io.IOException | JSONException e) {
            Log.e("JSONParser", "No JSON answer from " + url + ": " + e);
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
