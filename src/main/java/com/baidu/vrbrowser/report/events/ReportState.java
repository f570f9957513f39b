/*
 * Mutable name, id and status record with getters and setters. Status starts at 0, id at 0 and
 * name at null until the setters run.
 */
package com.baidu.vrbrowser.report.events;

public class ReportState {
    private String name;
    private int id;
    private int status = 0;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
