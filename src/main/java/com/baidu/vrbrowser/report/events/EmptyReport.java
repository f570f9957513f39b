/*
 * Declares one nested type with no fields, so its instances carry no data beyond their class.
 */
package com.baidu.vrbrowser.report.events;

public class EmptyReport {
    public static class EmptyReportItem {
    }
}
