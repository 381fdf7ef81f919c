// Stand-in for the TUTK P2P SDK's com.tutk.IOTC.AVIOCTRLDEFs: the IO-control structures that the
// program builds and parses, laid out byte for byte as the callers read and write them (all
// numbers little-endian).
package com.tutk.IOTC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AVIOCTRLDEFs {

	/** A date and time, UTC: year (2 bytes), month, day, weekday, hour, minute, second. */
	public static class STimeDay {
		static final int SIZE = 8;

		public short year;
		public byte month;
		public byte day;
		byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		public STimeDay(byte[] data) {
			year = Packet.byteArrayToShort_Little(data, 0);
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}

		public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
			byte[] result = new byte[SIZE];
			result[0] = (byte) year;
			result[1] = (byte) (year >>> 8);
			result[2] = (byte) month;
			result[3] = (byte) day;
			result[4] = (byte) wday;
			result[5] = (byte) hour;
			result[6] = (byte) minute;
			result[7] = (byte) second;
			return result;
		}

		/** The same fields for the instant lTimeMillis, in UTC. */
		static byte[] parseContent(long lTimeMillis) {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(lTimeMillis);
			return parseContent(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK),
					calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		}

		public byte[] toByteArray() {
			return parseContent(year, month, day, wday, hour, minute, second);
		}

		public long getTimeInMillis() {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.clear();
			calendar.set(year, month - 1, day, hour, minute, second);
			return calendar.getTimeInMillis();
		}

		/** "yyyy-MM-dd HH:mm:ss" in the local time zone. */
		public String getLocalTime() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(getTimeInMillis()));
		}
	}

	/** One recorded event of a list reply: time (8), event, status, 2 reserved. */
	public static class SAvEvent {
		public static int getTotalSize() {
			return STimeDay.SIZE + 4;
		}
	}

	/** Frame information: codec (2), flags (1), camera index (1), online count (1), 7 reserved, timestamp (4). */
	public static class SFrameInfo {
		public static byte[] parseContent(short codec_id, byte flags, byte cam_index, byte onlineNum, int timestamp) {
			byte[] result = new byte[16];
			result[0] = (byte) codec_id;
			result[1] = (byte) (codec_id >>> 8);
			result[2] = flags;
			result[3] = cam_index;
			result[4] = onlineNum;
			System.arraycopy(Packet.intToByteArray_Little(timestamp), 0, result, 12, 4);
			return result;
		}
	}

	/** Channel (4), 4 reserved. */
	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			byte[] result = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			return result;
		}
	}

	/** Channel (4), quality (1), 3 reserved. */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			byte[] result = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			result[4] = quality;
			return result;
		}
	}

	/** Channel (4), start time (8), end time (8), event (1), status (1), 2 reserved. */
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseConent(int channel, long lStartTime, long lEndTime, byte event, byte status) {
			byte[] result = new byte[24];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			System.arraycopy(STimeDay.parseContent(lStartTime), 0, result, 4, STimeDay.SIZE);
			System.arraycopy(STimeDay.parseContent(lEndTime), 0, result, 12, STimeDay.SIZE);
			result[20] = event;
			result[21] = status;
			return result;
		}
	}

	/** Channel (4), command (4), parameter (4), time (8), 4 reserved. */
	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int channel, int command, int param, byte[] time) {
			byte[] result = new byte[24];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(command), 0, result, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(param), 0, result, 8, 4);
			if (time != null) {
				System.arraycopy(time, 0, result, 12, Math.min(time.length, STimeDay.SIZE));
			}
			return result;
		}
	}

	/** Control, speed, point, limit, aux, channel, 2 reserved. */
	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
			return new byte[] { control, speed, point, limit, aux, channel, 0, 0 };
		}
	}
}
