/*
 * Holds the header of a heartbeat packet as plain mutable fields, each with one getter and one
 * setter and no checks. The same type is the header of the outgoing RequestPacket and the incoming
 * ResponsePacket, so a field added or renamed here changes both directions.
 */
package com.baidu.vrbrowser.heartbeat.model;

/**
 * 请求头
 */

public class RequestHeader {

    /**
     * Numeric fields start at 0, and guid and session start at null, until a setter runs. The
     * setters accept any value, including negatives and null.
     */
    private int serviceid;  // 服务id
    private int protover; // 协议版本号
    private int seq; //包序号
    private String guid; //设备唯一标识
    /**
     * softver is the only long field; every other number here is an int.
     */
    private long softver; //软件版本号
    private String session; //会话
    private int softid; //软件id
    private int errcode; //错误码
    private int os_major; //os主版本号
    private int os_minor; //os次版本号

    /**
     * 供应商id
     */
    private int supply_id;

    /**
     * 定制id
     */
    private int custom_id;

    public int getServiceid() {
        return serviceid;
    }

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public int getProtover() {
        return protover;
    }

    public void setProtover(int protover) {
        this.protover = protover;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getSoftver() {
        return softver;
    }

    public void setSoftver(long softver) {
        this.softver = softver;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getSoftid() {
        return softid;
    }

    public void setSoftid(int softid) {
        this.softid = softid;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    /**
     * Accessor names keep the underscores of their fields, as in getOs_major for os_major;
     * supply_id and custom_id follow the same pattern.
     */
    public int getOs_major() {
        return os_major;
    }

    public void setOs_major(int os_major) {
        this.os_major = os_major;
    }

    public int getOs_minor() {
        return os_minor;
    }

    public void setOs_minor(int os_minor) {
        this.os_minor = os_minor;
    }

    public int getSupply_id() {
        return supply_id;
    }

    public void setSupply_id(int supply_id) {
        this.supply_id = supply_id;
    }

    public int getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(int custom_id) {
        this.custom_id = custom_id;
    }
}
