/*
 * Declares a type with no fields or methods, so its instances carry no data.
 */
package com.baidu.vrbrowser.service.event;

public class EmptyUnityEvent {
}
