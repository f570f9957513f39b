package com.baidu.speech;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The local keyword decoder. This build carries no offline keyword model, so a session that
 * reaches dec.stop ends here with "no match" (error 7); behind the proxy the online result wins.
 */
public class EventManagerDec4LocalKws extends EventManagerSubModuleBase {
    private final String pref;
    private boolean working;

    public EventManagerDec4LocalKws(EventContext context, String pref) {
        this.pref = pref;
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ((pref + ".start").equals(name)) {
            working = true;
        } else if ((pref + ".cancel").equals(name)) {
            working = false;
        } else if ((pref + ".stop").equals(name) && working) {
            working = false;
            Map<String, Object> error = new HashMap<String, Object>();
            error.put("error", 7);
            error.put("desc", "#7, No recognition result matched. no local keyword model");
            post(pref + ".error", new JSONObject(error).toString(), null, 0, 0);
        }
    }
}
