/*
 * Holds IO control type codes and playback speed codes, plus plain holder classes for device
 * replies. StFileNotes is the only class with logic: it builds a note from a raw byte record,
 * keeping the date bytes, event and status, and converts the date to epoch milliseconds in GMT.
 * The other holders carry no parsing of their own.
 */
package tw.com.evvidor;

import java.util.Calendar;
import java.util.TimeZone;

public class DefAVIOCtrlKG {
    public static final int IOTYPE_KG_REQ_FWSDKVER          = 0xf1000320;
    public static final int IOTYPE_KG_RESP_FWSDKVER         = 0xf1000321;
    public static final int IOCTRL_KG_PLAY_NEXT             = 0xF0;

    public static final int IOTYPE_KG_RESP_FILELIST         = 0xf1000319;

    /**
     * Forward speeds run 0x00 to 0x03 and the s speeds 0x11 to 0x13, with f1x and s1x sharing
     * 0x00.
     */
    public static final int KG_AVIO_PLAY_SPEED_f1x          = 0x00;
    public static final int KG_AVIO_PLAY_SPEED_f2x          = 0x01;
    public static final int KG_AVIO_PLAY_SPEED_f4x          = 0x02;
    public static final int KG_AVIO_PLAY_SPEED_f8x          = 0x03;
    public static final int KG_AVIO_PLAY_SPEED_s1x          = 0x00;
    public static final int KG_AVIO_PLAY_SPEED_s2x          = 0x11;
    public static final int KG_AVIO_PLAY_SPEED_s4x          = 0x12;
    public static final int KG_AVIO_PLAY_SPEED_s8x          = 0x13;

    public static class StFileNotes {
        byte[] utctime = new byte[8];//Date 8 bytes.
        byte event;
        byte status;
        byte[] reserved = new byte[2];//reserved.
        long  timeSecs;//time stamp mill secs.

        /**
         * Matches the field bytes: 8 date + 1 event + 1 status + 2 reserved + 8 timestamp = 20.
         */
        public static int getTotalSize() {
            return 20;
        }
        /**
         * bytesSrc needs at least 10 bytes. utctime holds the year (2 bytes, little-endian), then
         * month (from 1), day, weekday, hour, minute and second in GMT.
         */
        public static StFileNotes getInstance(byte[] bytesSrc) {
            StFileNotes notes = new StFileNotes();
            System.arraycopy(bytesSrc, 0, notes.utctime, 0, 8);

            notes.event = bytesSrc[8];
            notes.status = bytesSrc[9];

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // The low byte is masked so it adds as 0 to 255; for bytes 0xE8, 0x07 the year is (7
            // << 8) + 232 = 2024.
            short Year = (short)((notes.utctime[1] << 8) + ((notes.utctime[0] & 0xFF)));
            // Month is reduced by one because Calendar months count from 0; utctime[4], the
            // weekday, is skipped since Calendar derives it from the date.
            calendar.set(Year, notes.utctime[2] - 1, notes.utctime[3], notes.utctime[5], notes.utctime[6], notes.utctime[7]);

            notes.timeSecs = calendar.getTimeInMillis();
           return notes;
        }
    }

    public static class RespKGVerTxAVIO {
        long lIOTCAPI;
        long lAVAPI;
        byte[] reserved = new byte[4];
    }

    /**
     * Not static, so an instance can only be created through an enclosing DefAVIOCtrlKG object.
     */
    public class RespAVIoCtrlFileList {
        int channel;    // 通道
        int total;     // 总数
        byte index;    // 索引
        byte endflag;  // 结束标志
        byte count;    // 个数
        byte reserved;
        StFileNotes stNotes;
    }
}
