/*
 * Mutable pair that ties a device's numeric id to its IP address string; the setters replace each
 * field without checks.
 */
package com.evvidor.rxmedia.data;

public class RxDeviceMap {

    private int dvrId;

    private String ip;

    public RxDeviceMap(int dvrId, String ip) {
        this.dvrId = dvrId;
        this.ip = ip;
    }

    public int getDvrId() {
        return dvrId;
    }

    public void setDvrId(int dvrId) {
        this.dvrId = dvrId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
