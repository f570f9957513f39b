/*
 * Takes a UTF-8 JSON array of contact objects, joins each one's "name" value into a
 * comma-separated string and sends it as the words of a slot named "contacts". Sending opens a
 * fresh "slot" event manager, registers a listener and posts a "slot.start" event whose JSON body
 * carries the name and words.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUploader {
    private static final String TAG = "DataUploader";
    private Context context;

    public ContactUploader(Context context) {

        this.context = context;
    }

    /**
     * No-op; the credentials are not used.
     */
    public void setCredentials(String apikey, String secretkey) {
    }

    public void uploadContacts(byte[] json) throws JSONException, UnsupportedEncodingException {

        final String contactsJsonString = new String(json, "UTF-8");
        JSONArray contactsJsonArray = new JSONArray(contactsJsonString);
        StringBuilder names = new StringBuilder();
        for (int i = 0, size = contactsJsonArray.length(); i < size; ++i) {
            JSONObject contact = contactsJsonArray.getJSONObject(i);

            // JSONObject.get throws JSONException when a contact has no "name", which aborts the
            // whole upload before anything is sent.
            Object name = contact.get("name");

            // Every name, including the last, is followed by a comma, so two contacts give "A,B,".
            names.append(name).append(",");
        }

        sendSlot("contacts", names.toString());
    }

    private void sendSlot(String name, String offlineWords) {
        
        EventListener eventListerner = new EventListener() {

            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                // The finish event is matched but nothing is done with it.
                if ("slot.finish".equals(name)) {

                }
            }
        };
        // A new manager and listener are created on every call.
        EventManager eventManager = EventManagerFactory.create(context, "slot");
        eventManager.registerListener(eventListerner);

        Map<String, String> params = new HashMap<String, String>();

        params.put("name", name);
        params.put("words", offlineWords);

        JSONObject paramsJsonObj = new JSONObject(params);

        String json = paramsJsonObj.toString();

        // All parameters travel in the JSON string; no binary payload is sent.
        eventManager.send("slot.start", json, null, 0, 0);
    }
}
