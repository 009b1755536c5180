// Stand-in for the Java Communications API (javax.comm), written for this project.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A simulated serial line. There is one per port name for the whole run, so its owner, ownership
 * listeners and attached device are shared by every identifier of that name. What the program
 * writes goes to the device; what the device sends waits in a 64 KiB receive buffer while the
 * port is open and is dropped while it is closed.
 */
public class SerialPort extends CommPort {
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	/** DATA_AVAILABLE events go out on this thread, never on the device's. */
	private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "javax.comm events");
		t.setDaemon(true);
		return t;
	});

	final Vector<CommPortOwnershipListener> ownershipListeners = new Vector<CommPortOwnershipListener>();
	private final Consumer<byte[]> device;
	private volatile String owner;
	private SerialPortEventListener listener;
	private boolean notifyData;
	private final byte[] buffer = new byte[65536];
	private volatile int length;

	/** @param device makes the device from the way back to this port; null: nothing attached */
	SerialPort(String name, Function<Consumer<byte[]>, Consumer<byte[]>> device) {
		this.name = name;
		this.device = device == null ? null : device.apply(this::deliver);
	}

	void open(String appName, int timeout) throws PortInUseException {
		if (owner != null)
			fire(CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED);
		synchronized (this) {
			long end = System.currentTimeMillis() + timeout;
			while (owner != null && System.currentTimeMillis() < end) {
				try {
					wait(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					break;
				}
			}
			if (owner != null)
				throw new PortInUseException("Port currently owned by " + owner);
			owner = appName;
			length = 0;
		}
		fire(CommPortOwnershipListener.PORT_OWNED);
	}

	public void close() {
		synchronized (this) {
			if (owner == null)
				return;
			owner = null;
			listener = null;
			notifyData = false;
			notifyAll();
		}
		fire(CommPortOwnershipListener.PORT_UNOWNED);
	}

	private void fire(int type) {
		for (CommPortOwnershipListener l : new Vector<CommPortOwnershipListener>(ownershipListeners))
			l.ownershipChange(type);
	}

	/** Bytes from the device. */
	private void deliver(byte[] bytes) {
		SerialPortEventListener l;
		synchronized (this) {
			if (owner == null)
				return;
			int n = Math.min(bytes.length, buffer.length - length);
			System.arraycopy(bytes, 0, buffer, length, n);
			length += n;
			notifyAll();
			l = notifyData ? listener : null;
		}
		if (l != null)
			events.execute(() -> l.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE)));
	}

	/** Blocks until a byte is there, then takes up to n of those waiting; b null: drops them. */
	private synchronized int take(byte[] b, int off, int n) throws IOException {
		while (length == 0 && n > 0) {
			if (owner == null)
				throw new IOException(name + " is closed");
			try {
				wait();
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		n = Math.min(n, length);
		if (b != null)
			System.arraycopy(buffer, 0, b, off, n);
		System.arraycopy(buffer, n, buffer, 0, length -= n);
		return n;
	}

	private final InputStream in = new InputStream() {
		public int read() throws IOException {
			byte[] b = new byte[1];
			take(b, 0, 1);
			return b[0] & 0xFF;
		}

		public int read(byte[] b, int off, int n) throws IOException {
			return take(b, off, n);
		}

		public int available() {
			return length;
		}

		public long skip(long n) throws IOException {
			return take(null, 0, (int) Math.max(0, Math.min(n, length)));
		}
	};

	private final OutputStream out = new OutputStream() {
		public void write(int b) throws IOException {
			write(new byte[] {(byte) b}, 0, 1);
		}

		public void write(byte[] b, int off, int n) throws IOException {
			if (owner == null)
				throw new IOException(name + " is closed");
			if (device != null)
				device.accept(Arrays.copyOfRange(b, off, off + n));
		}
	};

	public InputStream getInputStream() throws IOException {
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		return out;
	}

	/** A simulated line has no speed or framing; any settings are taken. */
	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
	}

	public synchronized void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
		if (listener != null)
			throw new TooManyListenersException();
		listener = l;
	}

	public synchronized void removeEventListener() {
		listener = null;
	}

	public synchronized void notifyOnDataAvailable(boolean enable) {
		notifyData = enable;
	}

	// A simulated line has no modem lines, line errors or transmit buffer: these events never come.
	public void notifyOnCTS(boolean enable) {}
	public void notifyOnDSR(boolean enable) {}
	public void notifyOnRingIndicator(boolean enable) {}
	public void notifyOnCarrierDetect(boolean enable) {}
	public void notifyOnOverrunError(boolean enable) {}
	public void notifyOnParityError(boolean enable) {}
	public void notifyOnFramingError(boolean enable) {}
	public void notifyOnBreakInterrupt(boolean enable) {}
	public void notifyOnOutputEmpty(boolean enable) {}
}
