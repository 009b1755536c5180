// Stand-in for the gas monitor (a device), written for this project: a simulated monitor that
// sits on port COM1 of the javax.comm stand-in.
package monitorsim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

/**
 * Answers the program's commands (frames "55 cmd 00 cs", some followed by a payload frame) with
 * frames starting 0xAA; every frame's bytes sum to 0 mod 256. Protocol V6 (answers 0xFA), or V5
 * with -Dmonitor.protocol=5 (silent on 0xFA). Head: O3 with TEMP and RH. Readings follow the time
 * of day with noise that repeats for the same second and sensor. It logs one record per logging
 * interval into its memory (3 h back-filled at start) and, while logging, streams one batch of
 * live frames every -Dmonitor.liveSec seconds (default 5) once the last batch is acked with 0x0D.
 */
public class GasMonitor implements Consumer<byte[]> {
	private static final int SENSOR = 0xAA, BASE = 0x55, END = 0x40, MAX_FRAMES = 8188;

	private record Rec(long time, float[] values) {
	}

	private final Consumer<byte[]> host;
	private final boolean v6 = !"5".equals(System.getProperty("monitor.protocol"));
	private final long livePeriod = Long.getLong("monitor.liveSec", 5) * 1000;
	/** Frames per record: V6 sends one per sensor, V5 one with gas, TEMP and RH. */
	private final int frames = v6 ? 3 : 1;

	private String headName = "O3";
	private final String[] names = {"O3", "TEMP", "RH"};
	private final byte[] displayTypes = {1, 2, 2};
	private final float[] factors = {48 / 24.45f, 1, 1};
	private final float[] scales = {0.5f, 100, 100};
	/** Sensor parameters; [11] is the gain. */
	private final float[] params = new float[12];

	private float alarmHi = 0.1f, alarmLo = 0.05f, extAlarmHi = 0.12f, extAlarmLo = 0.08f;
	private int interval = 600, monitorID = 1, locationID = 1, status = 1, outputIndex = 0;
	private long clockOffset;

	private final List<Rec> memory = new ArrayList<Rec>();
	private List<Rec> snapshot = new ArrayList<Rec>();
	private boolean logging = true, streaming;
	private long lastLog, lastBatch, lastReceived;
	private int unacked, cursor, payloadLength, payloadCommand;
	private byte[] received = new byte[0];

	public GasMonitor(Consumer<byte[]> host) {
		this.host = host;
		params[0] = 16;
		params[9] = params[10] = 160;
		params[11] = 1;
		long iv = interval * 1000L;
		lastLog = now() / iv * iv;
		for (long t = lastLog - 3 * 3600000L + iv; t <= lastLog; t += iv)
			log(t);
		Thread clock = new Thread(() -> {
			while (true) {
				tick();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "gas monitor");
		clock.setDaemon(true);
		clock.start();
	}

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** Gas in ppm, temperature in C, RH in %, all for time t. */
	private float[] values(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		double h = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0 + c.get(Calendar.SECOND) / 3600.0;
		double day = Math.sin(2 * Math.PI * (h - 9) / 24);
		// Nearby seeds give nearly equal first draws, so the second count is spread over the seed.
		Random noise = new Random(t / 1000 * 0x9E3779B97F4A7C15L);
		double gas = (0.02 + 0.05 * Math.exp(-Math.pow((h - 14) / 3, 2))) * (1 + 0.08 * (2 * noise.nextDouble() - 1)) * params[11];
		double temp = 21 + 4 * day + 0.2 * (2 * noise.nextDouble() - 1);
		double rh = 50 - 12 * day + (2 * noise.nextDouble() - 1);
		return new float[] {Math.round(Math.min(Math.max(gas, 0), scales[0]) * 1000) / 1000f,
				Math.round(temp * 10) / 10f, Math.round(rh * 10) / 10f};
	}

	private Rec reading() {
		long t = now() / 1000 * 1000;
		return new Rec(t, values(t));
	}

	private void log(long t) {
		memory.add(new Rec(t, values(t)));
		while (memory.size() * frames > MAX_FRAMES)
			memory.remove(0);
	}

	private synchronized void tick() {
		long iv = interval * 1000L, due = now() / iv * iv, pc = System.currentTimeMillis();
		if (logging && due != lastLog)
			log(lastLog = due);
		// A live batch waits 1.5 s after the last command, so it never mixes into a reply.
		if (streaming && pc - lastReceived >= 1500 && pc - lastBatch >= livePeriod
				&& (unacked <= 0 || pc - lastBatch >= 4 * livePeriod)) {
			Rec r = reading();
			for (int s = 0; s < frames; s++)
				send(record(0x10, r, s, 0));
			unacked = frames;
			lastBatch = pc;
		}
	}

	/** Bytes from the PC. */
	public synchronized void accept(byte[] data) {
		long pc = System.currentTimeMillis();
		if (payloadLength > 0 && pc - lastReceived > 1000)
			payloadLength = 0;
		lastReceived = pc;
		byte[] all = Arrays.copyOf(received, received.length + data.length);
		System.arraycopy(data, 0, all, received.length, data.length);
		int p = 0;
		while (true) {
			while (p < all.length && all[p] != BASE)
				p++;
			int n = payloadLength > 0 ? payloadLength : 4;
			if (all.length - p < n)
				break;
			byte[] frame = Arrays.copyOfRange(all, p, p + n);
			if (sum(frame) != 0) {
				p++;
				continue;
			}
			p += n;
			if (payloadLength > 0) {
				payloadLength = 0;
				payload(frame);
			} else
				command(frame[1] & 0xFF);
		}
		received = Arrays.copyOfRange(all, p, all.length);
	}

	private void command(int cmd) {
		byte[] b;
		switch (cmd) {
		case 0xFA:
			if (!v6)
				return;
			b = frame(16, cmd);
			b[2] = 60;
			b[3] = (byte) monitorID;
			b[4] = (byte) locationID;
			b[5] = text(b, 6, "GASMON", 9);
			send(b);
			break;
		case 0xFB:
			b = frame(16, cmd);
			b[2] = 12;
			b[3] = displayTypes[0];
			b[4] = text(b, 5, headName, 7);
			b[12] = (byte) (0x20 | (v6 ? 3 : 1));
			b[13] = (byte) status;
			send(b);
			break;
		case 0x2A:
			b = frame(16, cmd);
			le(b, 2, Float.floatToIntBits(factors[0]), 4);
			le(b, 6, Float.floatToIntBits(scales[0]), 4);
			send(b);
			break;
		case 0xF9:
			b = frame(38, cmd);
			for (int s = 0; s < names.length; s++) {
				b[2 + 7 * s] = text(b, 3 + 7 * s, names[s], 5);
				b[8 + 7 * s] = displayTypes[s];
			}
			send(b);
			break;
		case 0xF8:
			b = frame(43, cmd);
			for (int s = 0; s < names.length; s++) {
				le(b, 2 + 8 * s, Float.floatToIntBits(factors[s]), 4);
				le(b, 6 + 8 * s, Float.floatToIntBits(scales[s]), 4);
			}
			send(b);
			break;
		case 0x18:
			b = frame(v6 ? 27 : 24, 0x30);
			float[] settings = {alarmHi, alarmLo, interval, extAlarmHi, extAlarmLo};
			for (int i = 0; i < 5; i++)
				le(b, 2 + 4 * i, Float.floatToIntBits(settings[i]), 4);
			if (v6) {
				b[22] = (byte) monitorID;
				b[23] = (byte) locationID;
				b[25] = (byte) outputIndex;
			}
			b[v6 ? 24 : 22] = (byte) status;
			send(b);
			break;
		case 0x19:
		case 0x20:
		case 0x23:
		case 0x28:
			payloadCommand = cmd;
			payloadLength = cmd == 0x19 ? (v6 ? 27 : 24) : cmd == 0x20 ? 6 : cmd == 0x23 ? 16 : 51;
			break;
		case 0x27:
			b = frame(51, cmd);
			for (int i = 0; i < 12; i++)
				le(b, 2 + 4 * i, Float.floatToIntBits(params[i]), 4);
			send(b);
			break;
		case 0x1B:
			logging = streaming = true;
			unacked = 0;
			send(frame(4, cmd));
			break;
		case 0x1C:
			logging = streaming = false;
			break;
		case 0x0D:
			unacked--;
			break;
		case 0x29:
			logging = streaming = false;
			snapshot = new ArrayList<Rec>(memory);
			cursor = 0;
			int count = snapshot.size() * frames;
			b = frame(16, cmd);
			int w = v6 ? 4 : 2;
			le(b, 2, count, w); // write pointer; the read pointer stays 0
			le(b, 2 + 2 * w, count, w);
			send(b);
			break;
		case 0x11:
			send(cursor < snapshot.size() * frames ? record(0x11, snapshot.get(cursor / frames), cursor % frames, 0)
					: record(0x11, reading(), 0, END));
			break;
		case 0x21:
			cursor++;
			break;
		}
	}

	/** The frame that follows 0x19, 0x20, 0x23 or 0x28; each is answered "AA cmd 00 cs". */
	private void payload(byte[] f) {
		switch (payloadCommand) {
		case 0x19:
			alarmHi = f32(f, 2);
			alarmLo = f32(f, 6);
			interval = Math.max(1, (int) f32(f, 10));
			extAlarmHi = f32(f, 14);
			extAlarmLo = f32(f, 18);
			if (v6) {
				monitorID = f[22] & 0xFF;
				locationID = f[23] & 0xFF;
				outputIndex = f[25];
			}
			status = f[v6 ? 24 : 22];
			break;
		case 0x20:
			Calendar c = Calendar.getInstance();
			int t = int32(f, 1);
			c.set(2000 + (t >>> 26), (t >> 22 & 15) - 1, t >> 17 & 31, t >> 12 & 31, t >> 6 & 63, t & 63);
			c.set(Calendar.MILLISECOND, 0);
			clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
			break;
		case 0x23:
			headName = new String(f, 3, Math.min(f[2], 7)).trim();
			names[0] = headName.split(" ")[0];
			factors[0] = f32(f, 10);
			break;
		case 0x28:
			for (int i = 0; i < 12; i++)
				params[i] = f32(f, 2 + 4 * i);
			break;
		}
		send(frame(4, payloadCommand));
	}

	/** A 23-byte data frame, live (0x10) or logged (0x11), of sensor s (V6) or of all three (V5). */
	private byte[] record(int cmd, Rec r, int s, int flags) {
		byte[] b = frame(23, cmd);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(r.time());
		int time = (c.get(Calendar.YEAR) - 2000) << 26 | (c.get(Calendar.MONTH) + 1) << 22 | c.get(Calendar.DATE) << 17
				| c.get(Calendar.HOUR_OF_DAY) << 12 | c.get(Calendar.MINUTE) << 6 | c.get(Calendar.SECOND);
		if (v6) {
			text(b, 2, names[s], 7);
			le(b, 9, time, 4);
			le(b, 13, Float.floatToIntBits(r.values()[s]), 4);
			b[17] = (byte) locationID;
			b[19] = (byte) monitorID;
		} else {
			le(b, 2, Float.floatToIntBits(r.values()[0]), 4);
			le(b, 6, Math.round(r.values()[1] * 10), 2);
			le(b, 8, Math.round(r.values()[2] * 10), 2);
			le(b, 10, time, 4);
			text(b, 14, names[0], 7);
		}
		b[21] = (byte) flags;
		return b;
	}

	private static byte[] frame(int length, int cmd) {
		byte[] b = new byte[length];
		b[0] = (byte) SENSOR;
		b[1] = (byte) cmd;
		return b;
	}

	/** Writes s padded with spaces into n bytes at b[at]; returns its length (at most n). */
	private static byte text(byte[] b, int at, String s, int n) {
		byte[] t = Arrays.copyOf(s.getBytes(), n);
		for (int i = s.length(); i < n; i++)
			t[i] = ' ';
		System.arraycopy(t, 0, b, at, n);
		return (byte) Math.min(s.length(), n);
	}

	/** Little-endian, n bytes. */
	private static void le(byte[] b, int at, int value, int n) {
		for (int i = 0; i < n; i++)
			b[at + i] = (byte) (value >> 8 * i);
	}

	private static int int32(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	private static float f32(byte[] b, int at) {
		return Float.intBitsToFloat(int32(b, at));
	}

	private static int sum(byte[] b) {
		int s = 0;
		for (byte x : b)
			s += x;
		return s & 0xFF;
	}

	private void send(byte[] b) {
		b[b.length - 1] = 0;
		b[b.length - 1] = (byte) -sum(b);
		host.accept(b);
	}
}
