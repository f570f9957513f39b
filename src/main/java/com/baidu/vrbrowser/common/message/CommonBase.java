/*
 * Declares an empty public class with no fields or methods.
 */
package com.baidu.vrbrowser.common.message;

public class CommonBase {
}
