// Stand-in for the Java Communications API (javax.comm), written for this project.
package javax.comm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Function;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;

	private static final Vector<CommPortIdentifier> identifiers = new Vector<CommPortIdentifier>();
	private static final Hashtable<String, SerialPort> ports = new Hashtable<String, SerialPort>();

	private final String name;
	private final int portType;
	private final SerialPort port;

	private CommPortIdentifier(String name, int portType, SerialPort port) {
		this.name = name;
		this.portType = portType;
		this.port = port;
	}

	/**
	 * Registers a new identifier object on every call. The port behind it is made on the first
	 * call for a name, with its device (see SerialPort), and shared by all later identifiers.
	 */
	public static void addPortName(String name, int portType, Function<Consumer<byte[]>, Consumer<byte[]>> device) {
		identifiers.add(new CommPortIdentifier(name, portType, ports.computeIfAbsent(name, n -> new SerialPort(n, device))));
	}

	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		return new Vector<CommPortIdentifier>(identifiers).elements();
	}

	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
		for (CommPortIdentifier id : new Vector<CommPortIdentifier>(identifiers))
			if (id.name.equals(name))
				return id;
		throw new NoSuchPortException("No such port: " + name);
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return portType;
	}

	/** Waits up to timeout ms for the current owner to close the port. */
	public CommPort open(String appName, int timeout) throws PortInUseException {
		port.open(appName, timeout);
		return port;
	}

	public void addPortOwnershipListener(CommPortOwnershipListener listener) {
		port.ownershipListeners.add(listener);
	}

	public void removePortOwnershipListener(CommPortOwnershipListener listener) {
		port.ownershipListeners.remove(listener);
	}
}
