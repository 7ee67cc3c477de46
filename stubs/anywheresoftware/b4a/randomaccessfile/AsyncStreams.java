// Stand-in for the B4J runtime library: reads a stream on a thread of its own and raises its events on the JavaFX thread.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.BA;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import javafx.application.Platform;

public class AsyncStreams {
	private BA ba;
	private String prefix;
	private InputStream in;
	private OutputStream out;

	public void Initialize(BA ba, InputStream in, OutputStream out, String prefix) {
		this.ba = ba;
		this.in = in;
		this.out = out;
		this.prefix = prefix;
		Thread reader = new Thread(() -> read(in), "AsyncStreams " + prefix);
		reader.setDaemon(true);
		reader.start();
	}

	private void read(InputStream from) {
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = from.read(buffer)) >= 0; ) raise(from, "_newdata", (Object) Arrays.copyOf(buffer, n));
			raise(from, "_terminated");
		} catch (IOException e) {
			ba.setLastException(e);
			raise(from, "_error");
		}
	}

	private void raise(InputStream from, String event, Object... params) {
		Platform.runLater(() -> {
			if (in == from) ba.raiseEvent(this, prefix + event, params);
		});
	}

	/**
	 * Writes and flushes on the calling thread here, where the B4J AsyncStreams queues the data
	 * for a writer thread of its own.
	 */
	public void Write(byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}

	public void Close() throws IOException {
		in.close();
		out.close();
		in = null;
	}
}
