/*
 * Checks the byte-level protocol rules without a serial port. Frames are built in memory, with the
 * command class's checksum written into the last byte. They are then fed to the receiver's checks,
 * to the monitor-info parser, and to the reply reader over byte-array streams. The monitor-info
 * test replaces the static monitor info and restores it in finally, so other code sees the value
 * it had before.
 */
package com.braratec.app.rs232;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.util.MonitorCommand;
import com.braratec.util.MonitorInfoData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** The rules the monitor jobs rest on: frame checks, encodings and the reply reader. */
class ProtocolRulesTest {

	/** A frame of this length starting with these bytes, its checksum in the last byte. */
	private static byte[] frame(int length, int... start) {
		// Any byte not given in start stays zero.
		byte[] b = new byte[length];
		for (int i = 0; i < start.length; i++)
			b[i] = (byte) start[i];
		return seal(b);
	}

	private static byte[] seal(byte[] b) {
		// Every change to a frame must be followed by seal again, as the flag loop does, so that a
		// rejection comes from the change itself and not from a stale checksum.
		b[b.length - 1] = MonitorCommand.getCheckSum(b);
		return b;
	}

	@Test
	void framesAreCheckedByStartByteCommandChecksumAndFlags() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MonitorCommand.sendCommand(MonitorCommand.LOGGING_INFO, out);
		assertArrayEquals(new byte[] {0x55, 0x29, 0, (byte) 0x82}, out.toByteArray());

		byte[] live = frame(23, 0xAA, 0x10);
		assertTrue(RS232Receiver.isCorrectData(live));
		// Changing a data byte after sealing makes the frame fail.
		live[5]++;
		assertFalse(RS232Receiver.isCorrectData(live));
		// The same sealed frame is rejected when its first byte is 0x55 instead of 0xAA.
		assertFalse(RS232Receiver.isCorrectData(frame(23, 0x55, 0x10)));

		byte[] record = frame(23, 0xAA, 0x11);
		assertTrue(RS232Receiver.isCorrectDownloadData(record));
		// A frame with 0x11 second passes the download check but not the live-data check.
		assertFalse(RS232Receiver.isCorrectData(record));
		for (int flag : new int[] {0x40, 0x10}) {
			// Setting byte 21 to either flag value makes the download check fail, even after
			// resealing.
			record[21] = (byte) flag;
			assertFalse(RS232Receiver.isCorrectDownloadData(seal(record)), "flag " + flag);
		}

		MonitorInfoData before = AeroqualMainFrame.monitorInfo;
		try {
			// Bytes 3, 4 and 5 become monitor id 7, location 9 and protocol 3, and the name is
			// read from byte 6 on.
			byte[] info = frame(16, 0xAA, 0xFA, 60, 7, 9, 3, 'G', 'A', 'S');
			assertTrue(SearchMonitorThread.processMonitorInfoData(info));
			MonitorInfoData read = AeroqualMainFrame.monitorInfo;
			assertEquals(Arrays.asList("GAS", 7, 9, 3), Arrays.asList(read.getMonitorName(), (int) read.getMonitorID(),
					(int) read.getLocationID(), read.getS500Protocal()));
			assertFalse(SearchMonitorThread.processMonitorInfoData(frame(16, 0xAA, 0xFB, 60, 1, 1, 1, 'X')));
			// The name byte is changed without resealing, and the frame is refused.
			info[6] = 'X';
			assertFalse(SearchMonitorThread.processMonitorInfoData(info));
		} finally {
			AeroqualMainFrame.monitorInfo = before;
		}
	}

	@Test
	void aReplyIsFoundPastAtMostFourStrayBytesAndOnlyWhenComplete() throws Exception {
		byte[] reply = frame(16, 0xAA, 0xFB);
		byte[] sent = new byte[20];
		System.arraycopy(reply, 0, sent, 4, 16);
		assertArrayEquals(reply, RS232Receiver.getCommData(new ByteArrayInputStream(sent), 16).getBuffer());
		// One byte short of the reply ends in a timeout rather than a partial buffer.
		assertTrue(RS232Receiver.getCommData(new ByteArrayInputStream(sent, 0, 19), 16).isTimeOut());
		byte[] late = new byte[21];
		System.arraycopy(reply, 0, late, 5, 16);
		// Five stray bytes before the reply also time out, although the whole reply is there.
		assertTrue(RS232Receiver.getCommData(new ByteArrayInputStream(late), 16).isTimeOut());
	}

	@Test
	void timeFloatAndShortEncodingsReadBackAsWritten() {
		Calendar c = Calendar.getInstance();
		c.set(2041, Calendar.DECEMBER, 31, 23, 59, 58);
		byte[] b = MonitorCommand.toByteArray(c);
		long packed = 0;
		// Rebuilds the packed value with b[3] as the most significant byte.
		for (int i = 3; i >= 0; i--)
			packed = packed << 8 | (b[i] & 0xFF);
		int[] fields = new int[6];
		for (int f = 0; f < 6; f++)
			fields[f] = MonitorCommand.getFieldValue(packed, f);
		// The fields are second, minute, hour, day, month counted from 1 (December is 12) and year
		// minus 2000 (2041 gives 41).
		assertArrayEquals(new int[] {58, 59, 23, 31, 12, 41}, fields);

		byte[] frame = new byte[10];
		System.arraycopy(MonitorCommand.toByteArray(-12.5f), 0, frame, 2, 4);
		assertEquals(-12.5f, MonitorCommand.convertToValue(frame, 1, 5));
		System.arraycopy(MonitorCommand.toByteArray((short) -235), 0, frame, 6, 2);
		// A two-byte short at offsets 6 and 7 keeps its sign when read back as an int.
		assertEquals(-235, MonitorCommand.byteArrayToIntValue(frame, 6));
	}
}
