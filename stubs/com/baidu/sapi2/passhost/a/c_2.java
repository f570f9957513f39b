package com.baidu.sapi2.passhost.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sign-in SDK's event centre (kept under its renamed name c_2). No plug-in
 * listens here, so each event is only kept: {@link #events} holds {id, args} in order.
 */
public class c_2 {
    public static final List<Object[]> events = new ArrayList<>();

    /** 发出事件 id，参数为 args */
    public static void a(int id, Object[] args) {
        events.add(new Object[]{id, args});
    }
}
