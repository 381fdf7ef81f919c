/*
 * Converts device parameter replies between packed byte buffers and Java objects, in both
 * directions. Each reply starts with a 16-byte header, which getRxParamHeader reads for its type,
 * result and content size. The to... parsers and the wrapper constructors skip that header and
 * read fields at fixed offsets. The toByteArray serializers build header-less bodies with the same
 * layout, so each parser offset is the body offset plus 16. Entry lists are walked by each entry's
 * own leading size field, capped by a fixed-length array, with numAvailable counting the filled
 * slots.
 */
package com.evvidor.rxmedia.data;

import com.evvidor.llyr.ByteArrayConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants, static conversion methods and nested types, so callers never need an
 * instance of it.
 */
public class StructureOfRxParam {
	/**
	 * 无此功能
	 */
	public static final int RxSetParamFailNoFunction = 0x4B01;
	/**
	 * 无Jni接口
	 */
	public static final int RxSetParamFailNoJniRx = 0x4B02;
	/**
	 * 需要指定编码器ID编号
	 */
	public static final int RxSetParamFailNoDvrId = 0x4B03;
	/**
	 * SDK不支持
	 */
	public static final int RxSetParamFailNoStructure = 0x4B04;
	/**
	 * 发送失败
	 */
	public static final int RxSetParamFailSend = 0x4B05;
	/**
	 * 服务繁忙
	 */
	public static final int RxSetParamFailHandle = 0x4B06;
	/**
	 * 服务繁忙
	 */
	public static final int RxSetParamFailRunning = 0x4B07;
	/**
	 * 编码器JAR未更新
	 */
	public static final int RxSetParamFailJar = 0x4B08;

	/**
	 * Parameter kind indexes, grouped in bands of ten with a second digit for variants.
	 * RxParamSimpleIndex assigns the two firmware-upgrade values; no other method in this class
	 * picks an index.
	 */
	public static final int IdxRxParamWifi = 100;
	public static final int IdxRxParamWifi1 = 101;
	public static final int IdxRxParamAlarmMotion = 111;
	public static final int IdxRxParamAlarmSensor = 112;
	public static final int IdxRxParamEmail = 120;
	public static final int IdxRxParamFtp = 130;
	public static final int IdxRxParamFtp1 = 131;
	public static final int IdxRxParamFtp2 = 132;
	public static final int IdxRxParamUser = 140;
	public static final int IdxRxParamUser1 = 141;
	public static final int IdxRxParamStorage = 150;
	public static final int IdxRxParamFormatHdd = 151;
	public static final int IdxRxParamTime = 160;
	public static final int IdxRxParamDevice = 170;
	public static final int IdxRxParam50or60 = 180;
	public static final int IdxRxParamLight = 182;
	public static final int IdxRxParamSensorPtzPoint = 181;
	public static final int IdxRxParamSoundRecord = 190;
	public static final int IdxRxParamRecordParam = 200;
	public static final int IdxRxParamMaintain = 210;
	public static final int IdxRxParamVoice = 221;
	public static final int IdxRxParamStreamset = 222;
	public static final int IdxRxParamCameraset = 223;
	public static final int IdxRxParamSysbaseinfo = 224;
	public static final int IdxRxParamNetworkbaseset = 225;
	public static final int IdxRxParamFWUpgradeCheck = 230;
	public static final int IdxRxParamFWUpgradeNow = 231;

	/**
	 * Every parser skips this many bytes before the body. A field written at body offset n is read
	 * back at n + 16, so the RxWifiCurrent SSID written at 40 is read at 56.
	 */
	private static final int HeaderSize = 16;

	/**
	 * Filled by getRxParamHeader from the first 12 header bytes. content is private and is not
	 * assigned anywhere here, so only type, result and sizeContent carry data.
	 */
	public static class RxParamHeader {
		private int content;
		public int type;
		public int result;
		public int sizeContent;
	}

	/**
	 * Pairs a parameter index with a request body. Until one of the two methods runs, getIndex
	 * returns 0 and getByteArray returns null.
	 */
	public static class RxParamSimpleIndex {
		private int index;
		private byte[] array;
		public int getIndex() { return index;}
		public byte[] getByteArray() { return array; }
		/**
		 * Both firmware methods build a fresh zeroed 136-byte RxFWUpgradeRsp body and differ only
		 * in the index they store.
		 */
		public void fwUpgradeCheck() {
			index = IdxRxParamFWUpgradeCheck;
			array = new RxFWUpgradeRsp().toByteArray();
		}
		public void fwUpgradeNow() {
			index = IdxRxParamFWUpgradeNow;
			array = new RxFWUpgradeRsp().toByteArray();
		}
	}

	public static class RxFWUpgradeRpt {
		/**
		 * Starts as four zero bytes, so status and progress read 0 before fromByteArray is called.
		 */
		byte[] raw = new byte[4];

		public void fromByteArray(byte[] value) {
			// Throws if value is shorter than the 16-byte header. A value of exactly 16 bytes
			// leaves an empty body that neither getter can index, so a report needs at least 18
			// bytes.
			raw = new byte[value.length-HeaderSize];
			System.arraycopy(value, HeaderSize, raw, 0, raw.length);
		}

		public byte[] toByteArray() {
			return raw;
		}

		/**
		 * Bytes are signed in Java, so a stored 0xC8 comes back as -56, not 200.
		 */
		public byte status() {
			return raw[1];
		}

		public byte progress() {
			return raw[0];
		}

		/**
		 * Builds a JSON object with the keys status (byte 1) and progress (byte 0). If put throws
		 * JSONException, the method returns the initial empty string instead of propagating the
		 * error.
		 */
		public String toJSON() {
			String json = "";
			try {
				JSONObject jsonRsp = new JSONObject();
				jsonRsp.put("status",  raw[1]);
				jsonRsp.put("progress", raw[0]);
				json = jsonRsp.toString();
			} catch (JSONException e) {}
			return json;
		}
	}

	/**
	 * The 136-byte body is an int flag at 0, an int file size at 4 and a 128-byte text field at 8
	 * (4 + 4 + 128 = 136).
	 */
	public static class RxFWUpgradeRsp {
		byte[] raw;
		public RxFWUpgradeRsp() {
			raw = new byte[136];
		}
		/**
		 * Keeps everything after the 16-byte header, so the getters below need at least 136 bytes
		 * after it. Input shorter than the header makes the array size negative and throws.
		 */
		public RxFWUpgradeRsp(byte[] value) {
			raw = new byte[value.length-HeaderSize];
			System.arraycopy(value, HeaderSize, raw, 0, raw.length);
		}
		public byte[] toByteArray() {
			return raw;
		}
		/**
		 * Only an exact 1 counts as new; 0, 2 or any other value returns false.
		 */
		public boolean isNew() {
			int nNew = ByteArrayConverter.le2int(raw, 0);
			return (nNew == 1);
		}
		public int fileSize() {
			return ByteArrayConverter.le2int(raw, 4);
		}
		public String version() {
			return ByteArrayConverter.substring(raw, 8, 128);
		}

		/**
		 * Writes 1 or 0 as an int at offset 0, the only two values the matching getter
		 * distinguishes.
		 */
		public void isNew(boolean value) {
			if (value) {
				ByteArrayConverter.int2le(raw, 0, 1);
			} else {
				ByteArrayConverter.int2le(raw, 0, 0);
			}
		}
		public void fileSize(int value) {
			ByteArrayConverter.int2le(raw, 4, value);
		}
		public void version(String value) {
			ByteArrayConverter.fillstring(raw, 8, 128, value);
		}
	}

	/**
	 * Serialized by toByteArray(RxFormatHdd) into 20 bytes. Only the two bitmaps are written, and
	 * Reserved is not part of the output.
	 */
	public static class RxFormatHdd {
		public int HddBitmap;
		public int ChannelBitmap;
		byte Reserved;
	}

	public static class RxSoundRecord {
		/**
		 * Fixed 25-byte body. The constructor copies exactly 25 bytes after the header, so the
		 * input needs at least 41 bytes, and any bytes beyond that are dropped.
		 */
		byte[] raw = new byte[25];

		public RxSoundRecord(byte[] array) {
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		/**
		 * Any nonzero byte 10 reads as enabled, while the setter writes only 1 or 0.
		 */
		public boolean getSoundRecordEnable() {
			return (raw[10] != 0);
		}
		public void setSoundRecordEnable(boolean isEnable) {
			if (isEnable) {
				raw[10] = 1;
			} else {
				raw[10] = 0;
			}
		}
		/**
		 * Returns the backing array itself, so a later setter call also changes an array a caller
		 * already holds.
		 */
		public byte[] toByteArray() {
			return raw;
		}
	}

	public static class RxRecordParam {
		/**
		 * Sized from the input, so whatever follows the header is kept. The flag accessors need at
		 * least 20 body bytes to reach byte 19.
		 */
		byte[] raw;

		public RxRecordParam(byte[] array) {
			raw = new byte[array.length-HeaderSize];
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		public boolean getRecordWithAudio() {
			// Nonzero means enabled; the setter writes only 1 or 0.
			return (raw[19] != 0);
		}
		public void setRecordWithAudio(boolean isEnable) {
			if (isEnable) {
				raw[19] = 1;
			} else {
				raw[19] = 0;
			}
		}
		public byte[] toByteArray() {
			return raw;
		}
	}

	public static class RxMaintain {
		/**
		 * Fixed 272-byte body with no field accessors, carried through unchanged. The input must
		 * be at least 288 bytes, header included.
		 */
		byte[] raw = new byte[272];
		public RxMaintain(byte[] array) {
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		public byte[] toByteArray() {
			return raw;
		}
	}

	public static class RxLight {
		/**
		 * Fixed 24-byte body, so the input needs at least 40 bytes. The on/off flag is byte 4.
		 */
		byte[] raw = new byte[24];

		public RxLight(byte[] array) {
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		public boolean getLight() {
			return (raw[4] != 0);
		}
		public void setLight(boolean v) {
			if (v) {
				raw[4] = 1;
			} else {
				raw[4] = 0;
			}
		}
		public byte[] toByteArray() {
			return raw;
		}
	}

	public static class RxSensorPtzPoint {
		/**
		 * 36-byte body: a 32-byte sensor id at 0 followed by a 4-byte preset value at 32.
		 */
		byte[] raw = new byte[36];

		/**
		 * Starts from a zeroed body, so presetPoint() reads 0 until presetPoint(int) is called.
		 */
		public RxSensorPtzPoint(String sensorId) {
			this.sensorId(sensorId);
		}
		public RxSensorPtzPoint(byte[] array) {
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		public String sensorId() {
			return ByteArrayConverter.substring(raw, 0, 32);
		}
		public void sensorId(String v) {
			ByteArrayConverter.fillstring(raw, 0, 32, v);
		}
		/**
		 * Copies the first four bytes returned by int2le(v) into bytes 32 to 35, where
		 * presetPoint() reads them back with le2int.
		 */
		public void presetPoint(int v) {
			System.arraycopy(ByteArrayConverter.int2le(v), 0, raw, 32, 4);
		}
		public int presetPoint() {
			return ByteArrayConverter.le2int(raw, 32);
		}
		public byte[] toByteArray() {
			return raw;
		}
	}

	public static class RxStreamset {
		/**
		 * Fixed 124-byte body, so the input needs at least 140 bytes. Longer replies are truncated
		 * to 124 bytes.
		 */
		byte[] raw = new byte[124];

		public RxStreamset(byte[] array) {
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		public byte[] toByteArray() {
			return raw;
		}
	}

	public static class RxCameraset {
		/**
		 * Unlike the fixed-size wrappers, keeps every byte after the header whatever its length.
		 */
		byte[] raw;

		public RxCameraset(byte[] array) {
			raw = new byte[array.length-HeaderSize];
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		public byte[] toByteArray() {
			return raw;
		}
	}

	public static class RxSysbaseinfo {
		byte[] raw;

		public RxSysbaseinfo(byte[] array) {
			raw = new byte[array.length-HeaderSize];
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		public byte[] toByteArray() {
			return raw;
		}
	}

	public static class RxVoice {
		/**
		 * Fixed 24-byte body, so the input needs at least 40 bytes. The line-out volume is the
		 * signed byte at offset 6.
		 */
		byte[] raw = new byte[24];

		public RxVoice(byte[] array) {
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		public byte[] toByteArray() {
			return raw;
		}
		public byte getVolumeLineout() {
			return raw[6];
		}
		public void setVolumeLineout(byte v) {
			raw[6] = v;
		}
	}

	public static class RxNetworkbaseinfo {
		byte[] raw;

		public RxNetworkbaseinfo(byte[] array) {
			raw = new byte[array.length-HeaderSize];
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		public byte[] toByteArray() {
			return raw;
		}
	}

	public static class RxLiving {
		/**
		 * raw stays null until set runs. Until then getFlickerCtrl returns 2 and setFlickerCtrl
		 * does nothing.
		 */
		byte[] raw;

		public void set(byte[] array) {
			raw = new byte[array.length-HeaderSize];
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
		}
		/**
		 * Reading or writing offset 59 requires a body of at least 60 bytes, which means 76 bytes
		 * passed to set.
		 */
		public byte getFlickerCtrl() {
			return ((raw != null) ? raw[59] : 2);
		}
		public void setFlickerCtrl(byte v) {
			if (raw != null) {
				raw[59] = v;
			}
		}
		public byte[] get() {
			return raw;
		}
	}

	public static class RxLanDevice {
		private int[] bytecounts = {
				16,
				36,
				16,
				16,
				16,
				16,
				4,
				4,
				4,
				28,
				8,
				36,
				4,
				36,
				36,
				4,
				1,
				1,
				38,
				128
		};

		/**
		 * Holds the body after set. The four strings below cache parsed text so each getter parses
		 * raw at most once.
		 */
		private byte[] raw;
		private String ip;
		private String devicename;
		private String macaddress;
		private String p2p;

		// 'array' includes the header; removeHeader is not used
		public void set(byte[] array, boolean removeHeader) {
			// Clears the cached ip and p2p, so getIP and getP2P reparse them from the new body.
			raw = new byte[array.length-HeaderSize];
			System.arraycopy(array, HeaderSize, raw, 0, raw.length);
			ip = null;
			p2p = null;
		}

		/**
		 * Parses the first 16 body bytes on first use and caches the text. Before set it returns
		 * an empty string without caching it.
		 */
		public String getIP() {
			if (ip != null) {
				return ip;
			}
			if (raw == null) {
				return "";
			}
			ip = ByteArrayConverter.substring(raw, 0, 16);
			return ip;
		}

		/**
		 * Reads the 36 bytes at body offset 204. The raw check comes first, so an empty string is
		 * returned while no body is set.
		 */
		public String getDevicename() {
			if (raw == null) {
				return "";
			}
			if (devicename == null) {
				devicename = ByteArrayConverter.substring(raw, 204, 36);
			}
			return devicename;
		}

		/**
		 * Reads the 36 bytes right after the device name, at body offset 240.
		 */
		public String getMacAddress() {
			if (raw == null) {
				return "";
			}
			if (macaddress == null) {
				macaddress = ByteArrayConverter.substring(raw, 204+36,36);
			}
			return macaddress;
		}

		/**
		 * Reads 38 bytes at body offset 282 and caches them like getIP.
		 */
		public String getP2P() {
			if (p2p != null) {
				return p2p;
			}
			if (raw == null) {
				return "";
			}
			p2p = ByteArrayConverter.substring(raw, 282, 38);
			return p2p;
		}
	}

	/**
	 * Reads three ints at header offsets 0, 4 and 8, so array must hold at least 12 bytes. Bytes
	 * 12 to 15 of the header are not read.
	 */
	public static final RxParamHeader getRxParamHeader(byte[] array) {
		RxParamHeader ret = new RxParamHeader();
		ret.type = ByteArrayConverter.le2int(array, 0);
		ret.result = ByteArrayConverter.le2int(array, 4);
		ret.sizeContent = ByteArrayConverter.le2int(array, 8);
		return ret;
	}

	/**
	 * toRxWifi always allocates 32 slots; only the first numAvailable are non-null.
	 */
	public static class RxWifi {
		public RxWifiCurrent used;
		public int numAvailable;
		public RxWifiAvailable[] available;
	}

	/**
	 * 72 bytes on the wire: size at 0, three flag bytes at 4 to 6, an unwritten byte at 7, then
	 * two 32-byte strings at 8 and 40.
	 */
	public static class RxWifiCurrent {
		public int StructSize;
		public byte Switch;
		public byte EncryptType;
		public byte AuthMode;
		byte reserved;
		public String Pwd;
		public String SSID;
	}

	/**
	 * Always 68 bytes: size, channel mask, a 6-byte address plus 2 zero bytes, a 32-byte SSID, a
	 * 16-byte protocol field and four single bytes at 64 to 67.
	 */
	public static class RxWifiAvailable {
		public int StructSize;
		public int ChannelMask;
		public byte[] MacAddr;
		public String SSID;
		public String Protocol;
		public byte EncryptType;
		public byte AuthMode;
		public byte SignalQuality;
		public byte Frequency;
	}

	/**
	 * Four ints, 16 bytes per rectangle. The fields are package-private and are filled only by
	 * toRxAlarmMotion.
	 */
	public static class RxRect {
		int x;
		int y;
		int w;
		int h;
	}

	/**
	 * Serialized into a 312-byte body. MotionNum, Rect and Sensitivities are parsed out of
	 * RegionSetting3531's 200 bytes, and only RegionSetting3531 is written back, so changes made
	 * through those three fields are not sent.
	 */
	public static class RxAlarmMotion {
		public int StructSize;
		public int ChannelMask;
		public byte Sensitivity;
		public byte ChnSwitch;
		public byte SendEmail;
		public byte BuzzerMooTime;
		public int RecordChannel;
		public byte RecordDelayTime;
		public byte Record;
		public byte ShowMessage;
		public byte FullScreen;
		public byte[] RegionSetting;
		public byte MbRow;
		public byte MbCol;
		public byte AlarmOut;
		public byte AlarmOutTime;
		public byte[] AlarmOutManager;		// 16 bytes
		public byte[] RegionSetting3531;	// 200 bytes
		public byte[] MotionNum;			// 4
		public RxRect[] Rect;				// 4
		public byte[] Sensitivities;		// 4
		public byte FtpLink;
		public byte PushSwitch;
		public byte WirelessAlarmSensor;
		public byte LlluminationRing;
		public byte AudioAlert;
		public byte AudioSelect;
		public byte AlarmDurationTime;				// 1 byte
		public byte[] Reservel;						// 33 bytes
	}

	/**
	 * Serialized into 56 bytes: 20 bytes of fields followed by 36 zero bytes. Reservel is never
	 * filled by the parser.
	 */
	public static class RxAlarmSensor {
		public int StructSize;
		public int ChannelMask;
		public byte WirelessAlarmSensor;
		public byte Record;
		public byte RecordDelayTime;
		public byte SendEmail;
		public byte FtpLink;
		public byte PushSwitch;
		public byte IlluminationRing;
		public byte AudioAlert;
		public byte AudioSelect;
		public byte AlarmDurationTime;				// 1 byte
		public byte RecordTime;
		public byte SensorOutTime;
		public byte[] Reservel;						// 38 bytes
	}

	/**
	 * Serialized into 228 bytes: a 4-byte size, six 36-byte strings, a 4-byte port and four 1-byte
	 * switches.
	 */
	public static class RxEmail {
		public int StructSize;
		public String SMTP;
		public String SendEmail;
		public String SendEmailPW;
		public String RecvEmail1;
		public String RecvEmail2;
		public String RecvEmail3;
		public int Port;
		public byte EmailSwitch;		// 1 byte
		public byte SSLSwitch;			// 1
		public byte intervaltime;		// 1
		public byte kgCheck;			// 1
	}

	/**
	 * toRxFtp allocates 8 slots for available. toByteArray(RxFtp) writes only available[0], which
	 * must exist.
	 */
	public static class RxFtp {
		public RxFtpCurrent current;
		public int numAvailable;
		public RxFtpAvailable[] available;
	}

	/**
	 * UseFtp is followed by three unused bytes, so SendFileSize starts 8 bytes after FtpPort
	 * rather than 5.
	 */
	public static class RxFtpCurrent {
		public int StructSize;
		public String	FtpIpAddr;			// 0x10
		public String	FtpLoginName;		// 0x40
		public String	FtpLoginPwd;		// 0x40
		public int		FtpPort;			// 0x04
		public byte		UseFtp;				// 0x01
		public int		SendFileSize;		// 0x04
		public String	FilePath;			// 0x60
		public String	FtpServer;			// 0x20
	}

	/**
	 * Always 12 bytes: two ints followed by four single bytes.
	 */
	public static class RxFtpAvailable {
		public int StructSize;
		public int ChannelMask;
		public byte TimeMode;
		public byte ReqTypeMask;
		public byte RecType;
		public byte Reserve;
	}

	/**
	 * Up to 8 entries; the parser leaves the slots past numAvailable null.
	 */
	public static class RxUser {
		public RxUserCurrent current;
		public int numAvailable;
		public RxUserAvailable[] available;
	}

	/**
	 * Occupies the first 48 body bytes: three ints and a 36-byte name.
	 */
	public static class RxUserCurrent {
		public int StructSize;
		public int MaxUerNum;
		public int DeviceID;
		public String DeviceName;
	}

	/**
	 * Each entry is at least 144 bytes: the short strings at 8 to 33, flags at 34 to 36, rights at
	 * 40 to 67, and the 32-byte strings at 80 and 112.
	 */
	public static class RxUserAvailable {
		public int StructSize;		// 结构长度
		public int UserMask;
		public String Password;		// 密码
		public String Password2;
		public String UserName;		// 用户名
		public byte HaveSwitch;		// 用户使能
		public byte HaveUser;
		public byte UserStatus;
		public RxUsersRight UserRights;
		public String c32Password;	// 32字节的长密码
		public String c32Password2; // 32字节的备份密码
	}

	/**
	 * Shallow copy. Strings are immutable, but UserRights is the same object, so changing the
	 * copy's rights also changes the source's.
	 */
	public static RxUserAvailable getCopy(RxUserAvailable p) {
		RxUserAvailable ret = new RxUserAvailable();
		ret.StructSize = p.StructSize;
		ret.UserMask = p.UserMask;
		ret.Password = p.Password;
		ret.Password2 = p.Password2;
		ret.UserName = p.UserName;
		ret.HaveSwitch = p.HaveSwitch;
		ret.HaveUser = p.HaveUser;
		ret.UserStatus = p.UserStatus;
		ret.UserRights = p.UserRights;
		ret.c32Password = p.c32Password;
		ret.c32Password2 = p.c32Password2;
		return ret;
	}

	/**
	 * Stream flags are booleans here. The parser treats any nonzero byte as true, and the
	 * serializer writes 1 or 0.
	 */
	public static class RxUsersRight {
		public int UserSetRight;
		// 预览通道
		public int PreviewChannel;
		// 回放通道
		public int PlayBackChannel;
		// 下载通道
		public int BackupChannel;
		// 云台控制通道
		public int PtzControlChannel;
		public byte UserPreview;
		public byte UserPlayBack;
		public byte UserBackup;
		public byte UserPtzControl;
		public boolean MainStream;
		public boolean SbuStream;
		public boolean MobileStream;
		public byte Reser; 				// 保留
		public byte[] Reserved;
	}

	/**
	 * Up to 8 disk entries. current.sourceClone is null if toRxStorage returned early.
	 */
	public static class RxHdd {
		public RxHddCurrent current;
		public int numAvailable;
		public RxHddAvailable[] available;
	}

	/**
	 * sourceClone holds the whole current-settings struct as received. Serializing returns those
	 * same bytes with only OverWrite at offset 4 replaced.
	 */
	public static class RxHddCurrent {
		public int StructSize;
		public byte OverWrite;
		byte[] sourceClone;
	}

	/**
	 * Each entry is at least 40 bytes: two ints, then four 8-byte values at 8, 16, 24 and 32.
	 */
	public static class RxHddAvailable {
		public int StructSize;
		public int HddMask;
		public long HddState;
		public long HddTotalSize;
		public long HddFreeSize;
		public long HddFreeRecord;
	}

	/**
	 * Serialized into an 80-byte body. The parser reads each field at its body offset plus 16.
	 */
	public static class RxTime {
		public int StructSize;
		public RxDST DstSet;
		public RxNTP NtpSet;
		public byte Language;
		public byte VideoFormat;
		public byte AutoLogout;
		public byte AllFlickerCtrl;
		public byte DateMode;
		public byte TimeMode;
		public byte LastLanguage;
		public byte ShowWizard;

		public int LanguageMask;
	}

	/**
	 * Wire layout: size (4), time (8), 13 flag bytes padded to 16, then four ints (16).
	 */
	public static class RxDST {
		public int StructSize;
		public RxDateTime time;
		public byte TimeMode;
		public byte DateMode;
		public byte Dst;

		public byte Offset;
		public byte DstMode;
		public byte StartMonth;

		public byte StartWeek;
		public byte StartWeekDay;
		public byte EndMonth;

		public byte EndWeek;
		public byte EndWeekDay;
		public byte StartSecond;

		public byte EndSecond;
		public int StartDate;
		public int StartHour;
		public int EndDate;

		public int EndHour;
	}

	/**
	 * 8 bytes: a 2-byte year followed by six single bytes.
	 */
	public static class RxDateTime {
		public short Year;
		public byte Month;
		public byte Day;
		public byte Hour;

		public byte Minute;
		public byte Second;
		public byte Reserved;
	}

	/**
	 * 20 bytes. The byte at offset 11 (reserver) is neither read nor written by the methods here.
	 */
	public static class RxNTP {
		public int StructSize;
		public int NtpIPAddr;
		public byte UseNtp;
		public byte TimeZone;
		public byte NtpSerFlag;
		public byte reserver;
		public int NtpPort;
		public int SyncPeriod;
	}

	/**
	 * Reads the same offsets as the first part of toRxWifi; byte 23 is skipped.
	 */
	public static RxWifiCurrent toRxWifiCurrent(byte[] value) {
		RxWifiCurrent out = new RxWifiCurrent();
		out.StructSize = ByteArrayConverter.le2int(value, 16);
		out.Switch = value[20];
		out.EncryptType = value[21];
		out.AuthMode = value[22];
		out.Pwd = ByteArrayConverter.substring(value, 24, 32);
		out.SSID = ByteArrayConverter.substring(value, 56, 32);
		return out;
	}

	/**
	 * Parses the current network, then walks the entries after it. The walk stops at end of data,
	 * at 32 entries, at a size other than 68, or at an empty SSID. For example, a 292-byte value
	 * holds 88 + 3 × 68 bytes and yields three entries before pos reaches 292.
	 */
	public static RxWifi toRxWifi(byte[] value) {
		RxWifi out = new RxWifi();
		out.used = new RxWifiCurrent();
		out.available = new RxWifiAvailable[32];

		out.used.StructSize = ByteArrayConverter.le2int(value, 16);
		out.used.Switch = value[20];
		out.used.EncryptType = value[21];
		out.used.AuthMode = value[22];
		out.used.Pwd = ByteArrayConverter.substring(value, 24, 32);
		out.used.SSID = ByteArrayConverter.substring(value, 56, 32);

		// 88 = 16-byte header + 72-byte current-network struct, so the list starts right after
		// that struct.
		final int headSize = 88;
		int pos = headSize;
		out.numAvailable = 0;
		while ((value.length > pos) && (out.numAvailable < out.available.length)) {
			RxWifiAvailable available = new RxWifiAvailable();
			available.StructSize = ByteArrayConverter.le2int(value, pos);
			// Only 68 is accepted, because the offsets below and toByteArray(RxWifiAvailable)
			// assume that fixed length.
			if (available.StructSize != 68) {
				break;
			}
			available.ChannelMask = ByteArrayConverter.le2int(value, pos+4);
			available.MacAddr = new byte[6];
			System.arraycopy(value, pos+8, available.MacAddr, 0, 6);
			available.SSID = ByteArrayConverter.substring(value, pos+16, 32);
			// An entry with an empty SSID ends the list and is not stored.
			if (available.SSID.isEmpty()) {
				break;
			}
			available.Protocol = ByteArrayConverter.substring(value, pos+48, 16);
			available.EncryptType = value[pos+64];
			available.AuthMode = value[pos+65];
			available.SignalQuality = value[pos+66];
			available.Frequency = value[pos+67];

			// Advances by the entry's own size, which the check above has pinned to 68.
			pos += available.StructSize;
			out.available[out.numAvailable++] = available;
		}
		return out;
	}

	/**
	 * Every offset is the body offset plus 16; RegionSetting at 36 here, for example, is written
	 * at 20 by toByteArray(RxAlarmMotion).
	 */
	public static RxAlarmMotion toRxAlarmMotion(byte[] value) {
		RxAlarmMotion out = new RxAlarmMotion();
		out.StructSize = ByteArrayConverter.le2int(value, 16);
		out.ChannelMask = ByteArrayConverter.le2int(value, 20);
		out.Sensitivity = value[24];
		out.ChnSwitch = value[25];
		out.SendEmail = value[26];
		out.BuzzerMooTime = value[27];

		out.RecordChannel = ByteArrayConverter.le2int(value, 28);
		out.RecordDelayTime = value[32];
		out.Record = value[33];
		out.ShowMessage = value[34];
		out.FullScreen = value[35];
		out.RegionSetting = ByteArrayConverter.subarray(value, 36, 32);

		out.MbRow = value[68];
		out.MbCol = value[69];
		out.AlarmOut = value[70];
		out.AlarmOutTime = value[71];
		out.AlarmOutManager = ByteArrayConverter.subarray(value, 72, 16); // BYTE	AlarmOutManager[16];

		// The 200-byte block spans 88 to 287. The next lines parse MotionNum, Rect and
		// Sensitivities from inside that same block.
		out.RegionSetting3531 = ByteArrayConverter.subarray(value, 88, 200);

		out.MotionNum = ByteArrayConverter.subarray(value, 88, 4); // BYTE MotionNum[4];
		out.Rect = new RxRect[4];

		// Rectangle i starts at 92 + 16i, so the loop leaves pos at 156. Sensitivities then takes
		// bytes 156 to 159, still inside the 200-byte block.
		int pos = 92;
		for (int i = 0; i < out.Rect.length; i++) {
			out.Rect[i] = new RxRect();

			out.Rect[i].x = ByteArrayConverter.le2int(value, pos);
			out.Rect[i].y = ByteArrayConverter.le2int(value, pos+4);
			out.Rect[i].w = ByteArrayConverter.le2int(value, pos+8);
			out.Rect[i].h = ByteArrayConverter.le2int(value, pos+12);
			pos = pos+16;
		}
		out.Sensitivities = ByteArrayConverter.subarray(value, pos, 4);
		// 288 = 88 + 200, the first byte after RegionSetting3531; it maps to body offset 272 in
		// the serializer.
		out.FtpLink = value[288];
		out.PushSwitch = value[289];
		out.WirelessAlarmSensor = value[290];
		out.LlluminationRing = value[291];
		out.AudioAlert = value[292];
		out.AudioSelect = value[293];
		out.AlarmDurationTime = value[294];
		// The reserved bytes are not kept; toByteArray(RxAlarmMotion) zero-fills them instead.
		out.Reservel = null;

		return out;
	}

	// value INCLUDES ITS HEADER
	public static RxAlarmSensor toRxAlarmSensor(byte[] value) {
		RxAlarmSensor out = new RxAlarmSensor();
		out.StructSize = ByteArrayConverter.le2int(value, 16);
		out.ChannelMask = ByteArrayConverter.le2int(value, 20);
		out.WirelessAlarmSensor = value[24];
		out.Record = value[25];
		out.RecordDelayTime = value[26];
		out.SendEmail = value[27];
		out.FtpLink = value[28];
		out.PushSwitch = value[29];
		out.IlluminationRing = value[30];
		out.AudioAlert = value[31];
		out.AudioSelect = value[32];
		out.AlarmDurationTime = value[33];
		out.RecordTime = value[34];
		out.SensorOutTime = value[35];
		out.Reservel = null;

		return out;
	}

	/**
	 * The six strings span 20 to 235, Port sits at 236 and the switches at 240 to 243. value needs
	 * 244 bytes, which is 16 + 228, the serialized length.
	 */
	public static RxEmail toRxEmail(byte[] value) {
		RxEmail out = new RxEmail();
		out.StructSize = ByteArrayConverter.le2int(value, 16);

		int pos = 20;
		out.SMTP = ByteArrayConverter.substring(value, pos, 36);
		pos = pos+36;
		out.SendEmail = ByteArrayConverter.substring(value, pos, 36);
		pos = pos+36;
		out.SendEmailPW = ByteArrayConverter.substring(value, pos, 36);
		pos = pos+36;
		out.RecvEmail1 = ByteArrayConverter.substring(value, pos, 36);
		pos = pos+36;
		out.RecvEmail2 = ByteArrayConverter.substring(value, pos, 36);
		pos = pos+36;
		out.RecvEmail3 = ByteArrayConverter.substring(value, pos, 36);
		pos = pos+36;

		out.Port = ByteArrayConverter.le2int(value, pos);
		out.EmailSwitch = value[pos+4];
		out.SSLSwitch = value[pos+5];
		out.intervaltime = value[pos+6];
		out.kgCheck = value[pos+7];

		return out;
	}

	/**
	 * Parses the fixed current struct, then up to 8 twelve-byte schedule entries.
	 */
	public static RxFtp toRxFtp(byte[] value) {
		RxFtp out = new RxFtp();
		out.current = new RxFtpCurrent();

		int pos = HeaderSize;
		out.current.StructSize = ByteArrayConverter.le2int(value, pos);
		out.current.FtpIpAddr = ByteArrayConverter.substring(value, pos+4, 16);
		out.current.FtpLoginName = ByteArrayConverter.substring(value, pos+4+16, 64);
		out.current.FtpLoginPwd = ByteArrayConverter.substring(value, pos+4+64+16, 64);
		// pos becomes 16 + 4 + 16 + 128 = 164, the offset of FtpPort.
		pos = pos+4+64*2+16;
		out.current.FtpPort = ByteArrayConverter.le2int(value, pos);
		out.current.UseFtp = value[pos+4];		// 4: port.size
		// UseFtp at pos+4 is followed by three unused bytes, so SendFileSize sits at pos+8.
		out.current.SendFileSize = ByteArrayConverter.le2int(value, pos+8); // 4: useftp.size + padding
		out.current.FilePath = ByteArrayConverter.substring(value, pos+8+4, 96);
		out.current.FtpServer = ByteArrayConverter.substring(value, pos+8+4+96, 32);
		// pos becomes 164 + 204 = 368; this matches the serializer, whose single entry starts at
		// body offset 352.
		pos = pos+8+4+96+32+64;		// 64 bytes skipped

		out.numAvailable = 0;
		out.available = new RxFtpAvailable[8];
		while ((value.length > pos) && (out.numAvailable < out.available.length)) {
			RxFtpAvailable available = new RxFtpAvailable();
			available.StructSize = ByteArrayConverter.le2int(value, pos);
			// Stops at the first entry whose size is not 12, so later entries are not examined.
			if (available.StructSize != 12) {
				break;
			}
			available.ChannelMask = ByteArrayConverter.le2int(value, pos+4);
			available.TimeMode = value[pos+8];
			available.ReqTypeMask = value[pos+9];
			available.RecType = value[pos+10];
			available.Reserve = value[pos+11];

			pos += available.StructSize;
			out.available[out.numAvailable++] = available;
		}

		return out;
	}

	/**
	 * Parses a 48-byte current struct, then user entries, each at least 144 bytes.
	 */
	public static RxUser toRxUser(byte[] value) {
		RxUser out = new RxUser();
		out.current = new RxUserCurrent();
		out.numAvailable = 0;
		out.available = new RxUserAvailable[8];

		// 4 + 4 + 4 + 36 = 48, the size of the current struct.
		final int headSize = 48;
		int pos = HeaderSize;
		out.current.StructSize = ByteArrayConverter.le2int(value, pos);
		out.current.MaxUerNum = ByteArrayConverter.le2int(value, pos+4);
		out.current.DeviceID = ByteArrayConverter.le2int(value, pos+8);
		out.current.DeviceName = ByteArrayConverter.substring(value, pos+12, 36);
		pos = HeaderSize + headSize;
		while ((value.length > pos) && (out.numAvailable < out.available.length)) {
			RxUserAvailable available = new RxUserAvailable();
			available.StructSize = ByteArrayConverter.le2int(value, pos);
			// Requires the whole entry to lie inside value. Entries larger than 144 bytes are
			// accepted, and pos skips their extra bytes.
			if (available.StructSize < 144 || available.StructSize > value.length - pos) {
				break;
			}
			available.UserMask = ByteArrayConverter.le2int(value, pos+4);
			available.Password = ByteArrayConverter.substring(value, pos+8, 8);
			available.Password2 = ByteArrayConverter.substring(value, pos+16, 8);
			available.UserName = ByteArrayConverter.substring(value, pos+24, 10);
			available.HaveSwitch = value[pos+34];
			available.HaveUser = value[pos+35];
			available.UserStatus = value[pos+36];

			// UserRights
			available.UserRights = new RxUsersRight();
			available.UserRights.UserSetRight = ByteArrayConverter.le2int(value, pos+40);
			available.UserRights.PreviewChannel = ByteArrayConverter.le2int(value, pos+44);
			available.UserRights.PlayBackChannel = ByteArrayConverter.le2int(value, pos+48);
			available.UserRights.BackupChannel = ByteArrayConverter.le2int(value, pos+52);
			available.UserRights.PtzControlChannel = ByteArrayConverter.le2int(value, pos+56);
			available.UserRights.UserPreview = value[pos+60];
			available.UserRights.UserPlayBack = value[pos+61];
			available.UserRights.UserBackup = value[pos+62];
			available.UserRights.UserPtzControl = value[pos+63];
			available.UserRights.MainStream = (value[pos+64] != 0);
			available.UserRights.SbuStream = (value[pos+65] != 0);
			available.UserRights.MobileStream = (value[pos+66] != 0);
			available.UserRights.Reser = value[pos+67];

			// Bytes 68 to 79 of each entry are not read.
			available.c32Password = ByteArrayConverter.substring(value, pos+80, 32);
			available.c32Password2 = ByteArrayConverter.substring(value, pos+112, 32);

			pos += available.StructSize;
			out.available[out.numAvailable++] = available;
		}
		return out;
	}

	/**
	 * Reads the current struct by its own size, then entries of at least 40 bytes each, up to 8.
	 */
	public static RxHdd toRxStorage(byte[] value) {
		RxHdd out = new RxHdd();
		out.current = new RxHddCurrent();
		out.numAvailable = 0;
		out.available = new RxHddAvailable[8];

		int pos = HeaderSize;
		out.current.StructSize = ByteArrayConverter.le2int(value, pos);
		out.current.OverWrite = value[pos+4];
		// A zero, negative or overlong size returns with no entries and sourceClone null.
		// toByteArray(RxHddCurrent) needs sourceClone, so only call it after this check has
		// passed.
		if (out.current.StructSize <= 0 || out.current.StructSize > value.length - pos) {
			return out;
		}
		// Keeps a copy of the raw current struct so it can be sent back with only OverWrite
		// changed.
		out.current.sourceClone = ByteArrayConverter.subarray(value, pos, out.current.StructSize);

		pos += out.current.StructSize;
		while ((value.length > pos) && (out.numAvailable < out.available.length)) {
			RxHddAvailable available = new RxHddAvailable();
			available.StructSize = ByteArrayConverter.le2int(value, pos);
			// A short or overrunning size stops the walk; entries already parsed are kept.
			if (available.StructSize < 40 || available.StructSize > value.length - pos) {
				break;
			}
			available.HddMask = ByteArrayConverter.le2int(value, pos+4);
			available.HddState = ByteArrayConverter.le2long(value, pos+8);
			available.HddTotalSize = ByteArrayConverter.le2long(value, pos+16);
			available.HddFreeSize = ByteArrayConverter.le2long(value, pos+24);
			available.HddFreeRecord = ByteArrayConverter.le2long(value, pos+32);

			pos += available.StructSize;
			out.available[out.numAvailable++] = available;
		}

		return out;
	}

	/**
	 * Offsets run from 16: size 16, DST size 20, date-time 24, flags 32, DST ints 48, NTP 64,
	 * language block 84. value therefore needs at least 96 bytes.
	 */
	public static RxTime toRxTime(byte[] value) {
		RxTime out = new RxTime();

		int pos = HeaderSize;
		out.StructSize = ByteArrayConverter.le2int(value, pos);

		pos += 4;
		out.DstSet = new RxDST();
		out.DstSet.StructSize = ByteArrayConverter.le2int(value, pos);

		pos += 4;
		out.DstSet.time = new RxDateTime();
		out.DstSet.time.Year = ByteArrayConverter.le2short(value, pos);
		out.DstSet.time.Month = value[pos+2];
		out.DstSet.time.Day = value[pos+3];
		out.DstSet.time.Hour = value[pos+4];
		out.DstSet.time.Minute = value[pos+5];
		out.DstSet.time.Second = value[pos+6];
		out.DstSet.time.Reserved = value[pos+7];

		// 8 = a 2-byte year plus six single bytes, which moves pos from 24 to 32.
		pos += 2 + 6;
		out.DstSet.TimeMode = value[pos];
		out.DstSet.DateMode = value[pos+1];
		out.DstSet.Dst = value[pos+2];
		out.DstSet.Offset = value[pos+3];
		out.DstSet.DstMode = value[pos+4];
		out.DstSet.StartMonth = value[pos+5];
		out.DstSet.StartWeek = value[pos+6];
		out.DstSet.StartWeekDay = value[pos+7];
		out.DstSet.EndMonth = value[pos+8];
		out.DstSet.EndWeek = value[pos+9];
		out.DstSet.EndWeekDay = value[pos+10];
		out.DstSet.StartSecond = value[pos+11];
		out.DstSet.EndSecond = value[pos+12];

		// The 13 flag bytes sit in a 16-byte block, so the four ints start at 48.
		pos += 16;
		out.DstSet.StartDate = ByteArrayConverter.le2int(value, pos);
		out.DstSet.StartHour = ByteArrayConverter.le2int(value, pos+4);
		out.DstSet.EndDate = ByteArrayConverter.le2int(value, pos+8);
		out.DstSet.EndHour = ByteArrayConverter.le2int(value, pos+12);

		pos += 4 * 4;
		out.NtpSet = new RxNTP();
		out.NtpSet.StructSize = ByteArrayConverter.le2int(value, pos);
		out.NtpSet.NtpIPAddr = ByteArrayConverter.le2int(value, pos+4);
		out.NtpSet.UseNtp = value[pos+8];
		out.NtpSet.TimeZone = value[pos+9];
		out.NtpSet.NtpSerFlag = value[pos+10];
		out.NtpSet.NtpPort = ByteArrayConverter.le2int(value, pos+12);
		out.NtpSet.SyncPeriod = ByteArrayConverter.le2int(value, pos+16);

		// The NTP block is 20 bytes: size, address, four bytes, port and sync period.
		pos += 4 * 5;
		out.LanguageMask = ByteArrayConverter.le2int(value, pos);
		out.Language = value[pos+4];
		out.VideoFormat = value[pos+5];
		out.AutoLogout = value[pos+6];
		out.AllFlickerCtrl = value[pos+7];
		out.DateMode = value[pos+8];
		out.TimeMode = value[pos+9];
		out.LastLanguage = value[pos+10];
		out.ShowWizard = value[pos+11];

		return out;
	}

	/**
	 * Strips the header through set, so the result's raw is non-null unless set throws.
	 */
	public static RxLiving toRxLiving(byte[] value) {
		RxLiving out = new RxLiving();

		out.set(value);

		return out;
	}

	/**
	 * 72-byte body. Byte 7 stays zero because reserved is not written.
	 */
	public static byte[] toByteArray (RxWifiCurrent value) {
		byte[] out = new byte[72];
		ByteArrayConverter.int2le(out, 0, value.StructSize);
		out[4] = value.Switch;
		out[5] = value.EncryptType;
		out[6] = value.AuthMode;
		ByteArrayConverter.fillstring(out, 8, 32, value.Pwd);
		ByteArrayConverter.fillstring(out, 40, 32, value.SSID);

		return out;
	}

	/**
	 * MacAddr must hold at least 6 bytes or arraycopy throws.
	 */
	public static byte[] toByteArray (RxWifiAvailable value) {
		byte[] out = new byte[68];
		ByteArrayConverter.int2le(out, 0, value.StructSize);
		ByteArrayConverter.int2le(out, 4, value.ChannelMask);
		System.arraycopy(value.MacAddr, 0, out, 8, 6);
		// Bytes 14 and 15 pad the 6-byte address to 8 so the SSID starts at 16.
		out[14] = out[15] = 0;
		ByteArrayConverter.fillstring(out, 16, 32, value.SSID);
		ByteArrayConverter.fillstring(out, 48, 16, value.Protocol);
		out[64] = value.EncryptType;
		out[65] = value.AuthMode;
		out[66] = value.SignalQuality;
		out[67] = value.Frequency;

		return out;
	}

	/**
	 * 312-byte body. RegionSetting, AlarmOutManager and RegionSetting3531 must hold at least 32,
	 * 16 and 200 bytes, or arraycopy throws.
	 */
	public static byte[] toByteArray (RxAlarmMotion value) {
		byte[] out = new byte[312];
		ByteArrayConverter.int2le(out, 0, value.StructSize);
		ByteArrayConverter.int2le(out, 4, value.ChannelMask);
		out[8] = value.Sensitivity;
		out[9] = value.ChnSwitch;
		out[10] = value.SendEmail;
		out[11] = value.BuzzerMooTime;
		ByteArrayConverter.int2le(out, 12, value.RecordChannel);
		out[16] = value.RecordDelayTime;
		out[17] = value.Record;
		out[18] = value.ShowMessage;
		out[19] = value.FullScreen;

		System.arraycopy(value.RegionSetting, 0, out, 20, 32);
		out[52] = value.MbRow;
		out[53] = value.MbCol;
		out[54] = value.AlarmOut;
		out[55] = value.AlarmOutTime;

		System.arraycopy(value.AlarmOutManager, 0, out, 56, 16);
		System.arraycopy(value.RegionSetting3531, 0, out, 72, 200);
		out[272] = value.FtpLink;
		out[273] = value.PushSwitch;
		out[274] = value.WirelessAlarmSensor;
		out[275] = value.LlluminationRing;
		out[276] = value.AudioAlert;
		out[277] = value.AudioSelect;
		out[278] = value.AlarmDurationTime; 	// 1 byte

		// Zeroes bytes 279 to 311 (279 + 33 = 312), the end of the body.
		ByteArrayConverter.fill(out, (byte)0, 279, 33);	// skip 33 reserved

		return out;
	}

	/**
	 * 56-byte body: 20 bytes of fields, then 36 zero bytes.
	 */
	public static byte[] toByteArray(RxAlarmSensor value) {
		byte[] out = new byte[56];
		ByteArrayConverter.int2le(out, 0, value.StructSize);
		ByteArrayConverter.int2le(out, 4, value.ChannelMask);
		out[8] = value.WirelessAlarmSensor;
		out[9] = value.Record;
		out[10] = value.RecordDelayTime;
		out[11] = value.SendEmail;							// 4

		out[12] = value.FtpLink;
		out[13] = value.PushSwitch;
		out[14] = value.IlluminationRing;
		out[15] = value.AudioAlert;							// 4

		out[16] = value.AudioSelect;
		out[17] = value.AlarmDurationTime; 					// 1 byte
		out[18] = value.RecordTime;
		out[19] = value.SensorOutTime;

		ByteArrayConverter.fill(out, (byte)0, 20, 36);	// skip 36 reserved

		return out;
	}

	public static byte[] toByteArray(RxEmail value) {
		final int MaxLength = 36;
		// RawLength is 6 × 36 + 8 = 224, so size becomes 228.
		final int RawLength = MaxLength+MaxLength+MaxLength+MaxLength+MaxLength+MaxLength+4/*port*/+4; // sufix: EmailSwitch, SSLSwitch, intervaltime, kgCheck
		final int size = 4/*StructSize*/ + RawLength;
		byte[] out = new byte[size];
		int pos = 0;
		ByteArrayConverter.int2le(out, pos, value.StructSize);

		pos = 4;
		ByteArrayConverter.fillstring(out, pos, MaxLength, value.SMTP);
		pos += MaxLength;
		ByteArrayConverter.fillstring(out, pos, MaxLength, value.SendEmail);
		pos += MaxLength;
		ByteArrayConverter.fillstring(out, pos, MaxLength, value.SendEmailPW);
		pos += MaxLength;
		ByteArrayConverter.fillstring(out, pos, MaxLength, value.RecvEmail1);
		pos += MaxLength;
		ByteArrayConverter.fillstring(out, pos, MaxLength, value.RecvEmail2);
		pos += MaxLength;
		ByteArrayConverter.fillstring(out, pos, MaxLength, value.RecvEmail3);
		pos += MaxLength;

		ByteArrayConverter.int2le(out, pos, value.Port);
		out[pos+4] = value.EmailSwitch;
		out[pos+5] = value.SSLSwitch;
		out[pos+6] = value.intervaltime;
		out[pos+7] = value.kgCheck;

		return out;
	}

	/**
	 * 364-byte body: the current struct, 64 skipped bytes, and one 12-byte entry.
	 */
	public static byte[] toByteArray(RxFtp value) {
		byte[] out = new byte[364];
		int pos = 0;
		ByteArrayConverter.int2le(out, pos, value.current.StructSize);

		pos += 4;
		ByteArrayConverter.fillstring(out, pos, 16, value.current.FtpIpAddr);

		pos += 16;
		ByteArrayConverter.fillstring(out, pos, 64, value.current.FtpLoginName);
		ByteArrayConverter.fillstring(out, pos+64, 64, value.current.FtpLoginPwd);

		pos += 64*2;
		ByteArrayConverter.int2le(out, pos, value.current.FtpPort);
		out[pos+4] = value.current.UseFtp;
		ByteArrayConverter.int2le(out, pos+8, value.current.SendFileSize);
		ByteArrayConverter.fillstring(out, pos+8+4, 96, value.current.FilePath);
		ByteArrayConverter.fillstring(out, pos+8+4+96, 32, value.current.FtpServer);

		// Available: only 1 item
		pos += 8+4+96+32+64;		// 64 bytes skipped
		ByteArrayConverter.int2le(out, pos, value.available[0].StructSize);
		ByteArrayConverter.int2le(out, pos+4, value.available[0].ChannelMask);
		out[pos+8] = value.available[0].TimeMode;
		out[pos+9] = value.available[0].ReqTypeMask;
		out[pos+10] = value.available[0].RecType;

		return out;
	}

	/**
	 * The body is 48 bytes plus 144 per user; two users give 336 bytes. Entries are written at a
	 * fixed 144-byte stride whatever their StructSize says.
	 */
	public static byte[] toByteArray(RxUser value) {
		byte[] out;
		int pos;

		out = new byte[48+value.numAvailable*144];

		pos = 0;
		ByteArrayConverter.int2le(out, pos, value.current.StructSize);
		pos += 4;
		ByteArrayConverter.int2le(out, pos, value.current.MaxUerNum);
		pos += 4;
		ByteArrayConverter.int2le(out, pos, value.current.DeviceID);
		pos += 4;
		ByteArrayConverter.fillstring(out, pos, 36, value.current.DeviceName);
		pos += 36;

		// Both bounds agree because out holds exactly numAvailable entries. available must have
		// that many non-null slots, each with UserRights set.
		for (int i = 0; (pos < out.length) && (i < value.numAvailable); i++, pos += 144) {
			ByteArrayConverter.int2le(out, pos, value.available[i].StructSize);
			ByteArrayConverter.int2le(out, pos+4, value.available[i].UserMask);
			ByteArrayConverter.fillstring(out, pos+8, 8, value.available[i].Password);
			ByteArrayConverter.fillstring(out, pos+16, 8, value.available[i].Password2);
			ByteArrayConverter.fillstring(out, pos+24, 10, value.available[i].UserName);
			out[pos+34] = value.available[i].HaveSwitch;
			out[pos+35] = value.available[i].HaveUser;
			out[pos+36] = value.available[i].UserStatus;


			ByteArrayConverter.int2le(out, pos+40, value.available[i].UserRights.UserSetRight);
			ByteArrayConverter.int2le(out, pos+44, value.available[i].UserRights.PreviewChannel);
			ByteArrayConverter.int2le(out, pos+48, value.available[i].UserRights.PlayBackChannel);
			ByteArrayConverter.int2le(out, pos+52, value.available[i].UserRights.BackupChannel);
			ByteArrayConverter.int2le(out, pos+56, value.available[i].UserRights.PtzControlChannel);

			out[pos+60] = value.available[i].UserRights.UserPreview;
			out[pos+61] = value.available[i].UserRights.UserPlayBack;
			out[pos+62] = value.available[i].UserRights.UserBackup;
			out[pos+63] = value.available[i].UserRights.UserPtzControl;
			out[pos+64] = (byte) (value.available[i].UserRights.MainStream ? 1 : 0);
			out[pos+65] = (byte) (value.available[i].UserRights.SbuStream ? 1 : 0);
			out[pos+66] = (byte) (value.available[i].UserRights.MobileStream ? 1 : 0);

			ByteArrayConverter.fillstring(out, pos+80, 32, value.available[i].c32Password);
			ByteArrayConverter.fillstring(out, pos+112, 32, value.available[i].c32Password2);
		}

		return out;
	}

	/**
	 * Writes OverWrite into sourceClone and returns that same array. Calling it twice returns one
	 * shared array.
	 */
	public static byte[] toByteArray(RxHddCurrent value) {
		value.sourceClone[4] = value.OverWrite;
		return value.sourceClone;
	}

	/**
	 * 80-byte body: 4 + 4 + 8 + 16 + 16 + 12 + 8 + 4 + 8. Each offset is the toRxTime offset minus
	 * 16.
	 */
	public static byte[] toByteArray(RxTime value) {
		byte[] out = new byte[80];

		int pos = 0;
		ByteArrayConverter.int2le(out, pos, value.StructSize);

		pos += 4;
		ByteArrayConverter.int2le(out, pos, value.DstSet.StructSize);
		pos += 4;
		ByteArrayConverter.short2le(out, pos, value.DstSet.time.Year);
		out[pos+2] = value.DstSet.time.Month;
		out[pos+3] = value.DstSet.time.Day;
		out[pos+4] = value.DstSet.time.Hour;
		out[pos+5] = value.DstSet.time.Minute;
		out[pos+6] = value.DstSet.time.Second;

		// 8 = year (2) + five single bytes + the unwritten Reserved byte.
		pos +=  2 + 5 + 1;
		out[pos] = value.DstSet.TimeMode;
		out[pos+1] = value.DstSet.DateMode;
		out[pos+2] = value.DstSet.Dst;
		out[pos+3] = value.DstSet.Offset;
		out[pos+4] = value.DstSet.DstMode;
		out[pos+5] = value.DstSet.StartMonth;
		out[pos+6] = value.DstSet.StartWeek;
		out[pos+7] = value.DstSet.StartWeekDay;
		out[pos+8] = value.DstSet.EndMonth;
		out[pos+9] = value.DstSet.EndWeek;
		out[pos+10] = value.DstSet.EndWeekDay;
		out[pos+11] = value.DstSet.StartSecond;
		out[pos+12] = value.DstSet.EndSecond;

		pos += 16;
		ByteArrayConverter.int2le(out, pos, value.DstSet.StartDate);
		ByteArrayConverter.int2le(out, pos+4, value.DstSet.StartHour);
		ByteArrayConverter.int2le(out, pos+8, value.DstSet.EndDate);
		ByteArrayConverter.int2le(out, pos+12, value.DstSet.EndHour);

		pos += 16;
		ByteArrayConverter.int2le(out, pos, value.NtpSet.StructSize);
		ByteArrayConverter.int2le(out, pos+4, value.NtpSet.NtpIPAddr);
		out[pos+8] = value.NtpSet.UseNtp;
		out[pos+9] = value.NtpSet.TimeZone;
		out[pos+10] = value.NtpSet.NtpSerFlag;

		// Skips the NTP header fields and the unwritten byte at offset 11, putting NtpPort at body
		// offset 60.
		pos += 12;
		ByteArrayConverter.int2le(out, pos, value.NtpSet.NtpPort);
		ByteArrayConverter.int2le(out, pos+4, value.NtpSet.SyncPeriod);

		pos += 8;
		ByteArrayConverter.int2le(out, pos, value.LanguageMask);

		pos += 4;
		out[pos] = value.Language;
		out[pos+1] = value.VideoFormat;
		out[pos+2] = value.AutoLogout;
		out[pos+3] = value.AllFlickerCtrl;
		out[pos+4] = value.DateMode;
		out[pos+5] = value.TimeMode;
		out[pos+6] = value.LastLanguage;
		out[pos+7] = value.ShowWizard;

		return out;
	}

	/**
	 * 20-byte body. Bytes 8 to 19 stay zero from the new array.
	 */
	public static byte[] toByteArray(RxFormatHdd value) {
		byte[] out = new byte[5*4];

		int pos = 0;
		ByteArrayConverter.int2le(out, pos, value.HddBitmap);
		pos += 4;
		ByteArrayConverter.int2le(out, pos, value.ChannelBitmap);
		pos += 4;
		// skip the 12 Reserved bytes

		return out;
	}
}
