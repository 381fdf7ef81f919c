/*
 * Covers RxMedia's DVR id numbering and a round trip of settings records through
 * StructureOfRxParam's toByteArray and parsers. withHeader puts 16 zero bytes before each
 * serialized body before it is parsed back.
 */
package com.evvidor.rxmedia;

import static org.junit.Assert.assertEquals;

import com.evvidor.rxmedia.api.JniRxMedia;
import com.evvidor.rxmedia.data.StructureOfRxParam;
import com.evvidor.util.SimpleFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The RxMedia layer's own bookkeeping: the DVR ids that calls are sent with, and the settings
 * records read from and written back to a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RxMediaDataTest {
	@Test
	public void aDeviceKeepsItsIdWhenAnotherLogsOut() {
		JniRxMedia jni = new JniRxMedia();
		// Ids are handed out in order starting at 1.
		assertEquals(1, jni.getDvrId("first"));
		assertEquals(2, jni.getDvrId("second"));
		// After id 1 logs out, "second" keeps 2 and a new device gets 3, so id 1 is not handed out
		// again.
		jni.logoutDevice(1);
		assertEquals(2, jni.getDvrId("second"));
		assertEquals(3, jni.getDvrId("third"));
	}

	@Test
	public void settingsWrittenBackReadTheSame() {
		StructureOfRxParam.RxAlarmSensor sensor = new StructureOfRxParam.RxAlarmSensor();
		sensor.StructSize = 56;
		sensor.RecordTime = 3;
		sensor.SensorOutTime = 4;
		// The serialized sensor is parsed back behind a 16-byte header, and the set fields must
		// come through unchanged.
		sensor = StructureOfRxParam.toRxAlarmSensor(withHeader(StructureOfRxParam.toByteArray(sensor)));
		assertEquals(3, sensor.RecordTime);
		assertEquals(4, sensor.SensorOutTime);

		StructureOfRxParam.RxUser users = new StructureOfRxParam.RxUser();
		users.current = new StructureOfRxParam.RxUserCurrent();
		users.current.DeviceName = "";
		users.numAvailable = 1;
		StructureOfRxParam.RxUserAvailable user = new StructureOfRxParam.RxUserAvailable();
		users.available = new StructureOfRxParam.RxUserAvailable[] { user };
		user.StructSize = 144;
		user.Password = user.Password2 = user.UserName = user.c32Password = user.c32Password2 = "";
		user.UserRights = new StructureOfRxParam.RxUsersRight();
		user.UserRights.PtzControlChannel = 0x0F;
		user.UserRights.UserPreview = 1;
		user.UserRights.MobileStream = true;
		// The whole user table is written and read back, and the first available user's rights are
		// compared.
		user = StructureOfRxParam.toRxUser(withHeader(StructureOfRxParam.toByteArray(users))).available[0];
		assertEquals(0x0F, user.UserRights.PtzControlChannel);
		assertEquals(1, user.UserRights.UserPreview);
		assertEquals(true, user.UserRights.MobileStream);

		// A storage reply: its 8-byte current record, then one disk.
		byte[] storage = new byte[16 + 8 + 40];
		// After the 16-byte header, each record's first byte holds its size: 8 for the current
		// record at byte 16 and 40 for the disk at byte 24.
		storage[16] = 8;
		storage[24] = 40;
		// Writing the parsed current record back must give its 8 bytes.
		assertEquals(8, StructureOfRxParam.toByteArray(StructureOfRxParam.toRxStorage(storage).current).length);
	}

	@Test
	public void aRandomMacHasSixCharacters() {
		assertEquals(6, SimpleFunctions.macRandom().length());
	}

	private static byte[] withHeader(byte[] body) {
		// The 16 leading bytes stay zero, and the body follows unchanged.
		byte[] out = new byte[16 + body.length];
		System.arraycopy(body, 0, out, 16, body.length);
		return out;
	}
}
