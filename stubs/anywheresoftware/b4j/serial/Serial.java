// Stand-in for the B4J jSerial library: hands on to jssc.
package anywheresoftware.b4j.serial;

import anywheresoftware.b4a.objects.collections.List;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class Serial {
	private SerialPort port;

	public void Initialize(String eventName) {
	}

	public List ListPorts() {
		List ports = new List();
		ports.Initialize();
		for (String name : SerialPortList.getPortNames()) ports.Add(name);
		return ports;
	}

	public void Open(String name) throws SerialPortException {
		port = new SerialPort(name);
		port.openPort();
	}

	// jssc answers false where the port has no modem lines (a pseudo-terminal), yet the line is set.
	public void SetParams(int baudRate, int dataBits, int stopBits, int parity) throws SerialPortException {
		port.setParams(baudRate, dataBits, stopBits, parity);
	}

	// Blocks until bytes are there; after close() it reports the end of the stream.
	public InputStream GetInputStream() {
		SerialPort from = port;
		return new InputStream() {
			private volatile boolean closed;

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				try {
					while (!closed) {
						int count = Math.min(from.getInputBufferBytesCount(), length);
						if (count > 0) {
							System.arraycopy(from.readBytes(count), 0, buffer, offset, count);
							return count;
						}
						Thread.sleep(5);
					}
					return -1;
				} catch (SerialPortException | InterruptedException e) {
					throw new IOException(e);
				}
			}

			@Override
			public void close() {
				closed = true;
			}
		};
	}

	public OutputStream GetOutputStream() {
		SerialPort to = port;
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] buffer, int offset, int length) throws IOException {
				try {
					to.writeBytes(Arrays.copyOfRange(buffer, offset, offset + length));
				} catch (SerialPortException e) {
					throw new IOException(e);
				}
			}
		};
	}

	public void Close() throws SerialPortException {
		port.closePort();
	}
}
