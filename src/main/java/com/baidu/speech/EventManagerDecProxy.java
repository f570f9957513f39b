package com.baidu.speech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs several decoders on the same audio: commands go to each of them, their events go to the
 * owner. The first finish ends the session; an error only when every decoder has failed.
 */
public class EventManagerDecProxy extends EventManagerSubModuleBase {
    private static final List<String> COMMANDS = Arrays.asList("start", "stop", "begin", "end", "data", "cancel");
    private final String pref;
    private final ArrayList<EventManagerSubModule> subs;
    private boolean over;
    private int errors;

    public EventManagerDecProxy(String pref, ArrayList<EventManagerSubModule> subs) {
        this.pref = pref;
        this.subs = subs;
        for (EventManagerSubModule sub : subs) {
            sub.setOwner(this);
        }
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        String cmd = name.startsWith(pref + ".") ? name.substring(pref.length() + 1) : name;
        if (COMMANDS.contains(cmd)) {
            if ("start".equals(cmd)) {
                over = false;
                errors = 0;
            }
            for (EventManagerSubModule sub : subs) {
                sub.send(name, params, data, offset, length);
            }
            return;
        }
        if ("finish".equals(cmd) || "error".equals(cmd)) {
            if (over || ("error".equals(cmd) && ++errors < subs.size())) {
                return;
            }
            over = true;
        }
        post(name, params, data, offset, length);
    }
}
