/*
 * Wraps one final message string in a small holder object.
 */
package com.baidu.vrbrowser.common.message;

public class MessageHolder {

    public final String message;

    public MessageHolder(String message) {
        super();
        this.message = message;
    }
}
