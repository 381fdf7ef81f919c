/*
 * Plain record of one found recording: type, size, device and channel, plus start and end times
 * split into hour, minute and second; the constructor sets every field to zero.
 */
package com.evvidor.rxmedia.data;

public class SearchChannelObject {
    public int type;
    public int fileSize;
    public int dvrId;
    public int channel;
    public int startHour;
    public int startMin;
    public int startSec;
    public int endHour;
    public int endMin;
    public int endSec;

    public SearchChannelObject() {
        super();
        type = 0;
        fileSize = 0;
        dvrId = 0;
        channel = 0;
        startHour = 0;
        startMin = 0;
        startSec = 0;
        endHour = 0;
        endMin = 0;
        endSec = 0;
    }
}
