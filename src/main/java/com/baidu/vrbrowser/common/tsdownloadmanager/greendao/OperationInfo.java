/*
 * Plain data holder for one row of the OperationInfo table, which OperationInfoDao fills from a
 * cursor and binds into SQL statements field by field.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager.greendao;

import java.util.Date;

/**
 * Entity mapped to table OperationInfo.
 */
public class OperationInfo {

    /**
     * Null until the row is inserted. The DAO leaves the key unbound for a null id, and after the
     * insert it writes the SQLite row id back through setId.
     */
    private Long id;
    private int opType;
    /**
     * Stored as 1 or 0 in an INTEGER column; on reading, any non-zero value becomes true.
     */
    private boolean downloadIn4G;
    private int showedCountDaily;
    private int countDailyTotal;
    private int showedCountTotal;
    private int countTotal;
    private int intervalNumber;
    private int lastStartNumber;
    /**
     * The three Date fields are stored as epoch milliseconds. startTime, endTime and pullTime must
     * be non-null before an insert or update, because the DAO calls getTime() on each of them.
     */
    private java.util.Date startTime;
    private java.util.Date endTime;
    private int priority;
    private int relativeDay;
    /**
     * Must be non-null when the row is written, since its column is TEXT NOT NULL and the DAO
     * binds it unconditionally.
     */
    private String rule;
    /**
     * The only nullable column apart from the key; a null here is stored as SQL NULL and read back
     * as null.
     */
    private String config;
    /**
     * The two status shorts are widened to long on write and read back with getShort.
     */
    private short resStatus;
    private short opStatus;
    private java.util.Date pullTime;

    public OperationInfo() {
    }

    public OperationInfo(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order 0 to 17 that OperationInfoDao.readEntity passes in,
     * so a new field needs a new parameter in the same position as its column.
     */
    public OperationInfo(Long id, int opType, boolean downloadIn4G, int showedCountDaily, int countDailyTotal, int showedCountTotal, int countTotal, int intervalNumber, int lastStartNumber, java.util.Date startTime, java.util.Date endTime, int priority, int relativeDay, String rule, String config, short resStatus, short opStatus, java.util.Date pullTime) {
        this.id = id;
        this.opType = opType;
        this.downloadIn4G = downloadIn4G;
        this.showedCountDaily = showedCountDaily;
        this.countDailyTotal = countDailyTotal;
        this.showedCountTotal = showedCountTotal;
        this.countTotal = countTotal;
        this.intervalNumber = intervalNumber;
        this.lastStartNumber = lastStartNumber;
        this.startTime = startTime;
        this.endTime = endTime;
        this.priority = priority;
        this.relativeDay = relativeDay;
        this.rule = rule;
        this.config = config;
        this.resStatus = resStatus;
        this.opStatus = opStatus;
        this.pullTime = pullTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public boolean getDownloadIn4G() {
        return downloadIn4G;
    }

    public void setDownloadIn4G(boolean downloadIn4G) {
        this.downloadIn4G = downloadIn4G;
    }

    public int getShowedCountDaily() {
        return showedCountDaily;
    }

    public void setShowedCountDaily(int showedCountDaily) {
        this.showedCountDaily = showedCountDaily;
    }

    public int getCountDailyTotal() {
        return countDailyTotal;
    }

    public void setCountDailyTotal(int countDailyTotal) {
        this.countDailyTotal = countDailyTotal;
    }

    public int getShowedCountTotal() {
        return showedCountTotal;
    }

    public void setShowedCountTotal(int showedCountTotal) {
        this.showedCountTotal = showedCountTotal;
    }

    public int getCountTotal() {
        return countTotal;
    }

    public void setCountTotal(int countTotal) {
        this.countTotal = countTotal;
    }

    public int getIntervalNumber() {
        return intervalNumber;
    }

    public void setIntervalNumber(int intervalNumber) {
        this.intervalNumber = intervalNumber;
    }

    public int getLastStartNumber() {
        return lastStartNumber;
    }

    public void setLastStartNumber(int lastStartNumber) {
        this.lastStartNumber = lastStartNumber;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this entity's start time.
     */
    public java.util.Date getStartTime() {
        return startTime;
    }

    public void setStartTime(java.util.Date startTime) {
        this.startTime = startTime;
    }

    public java.util.Date getEndTime() {
        return endTime;
    }

    public void setEndTime(java.util.Date endTime) {
        this.endTime = endTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRelativeDay() {
        return relativeDay;
    }

    public void setRelativeDay(int relativeDay) {
        this.relativeDay = relativeDay;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * May return null; see the config field.
     */
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public short getResStatus() {
        return resStatus;
    }

    public void setResStatus(short resStatus) {
        this.resStatus = resStatus;
    }

    public short getOpStatus() {
        return opStatus;
    }

    public void setOpStatus(short opStatus) {
        this.opStatus = opStatus;
    }

    /**
     * Like the other Date getters, this returns the held reference and not a copy.
     */
    public java.util.Date getPullTime() {
        return pullTime;
    }

    /**
     * Passing null here makes the next insert or update through the DAO fail when it reads the
     * time.
     */
    public void setPullTime(java.util.Date pullTime) {
        this.pullTime = pullTime;
    }
}
