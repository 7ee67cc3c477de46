/*
 * Starts the program's main on its own thread, beside a Python process that plays the token
 * acceptor on a fixed port name, then drives the JavaFX form the program shows. The tests run in
 * their numbered order and share that state: test 3 leaves the port open for tests 4 to 8, test
 * 5's written settings are still expected in test 8, and test 9 disconnects. Every look at or
 * change to a view goes through fx, which runs it on the JavaFX thread. poll, waitFor and dialog
 * retry such probes until a deadline, because clicks only queue their work.
 */
package token.pulse.config;

import static org.junit.jupiter.api.Assertions.*;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.*;

/** The jobs of shared/JOBS.md, through the program as it starts, against stubs/token_acceptor.py. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {
	/**
	 * The acceptor process gets this name as its argument, and search expects the program's port
	 * list to contain it.
	 */
	static final String PORT = "/dev/ttyUSB98";
	static Process acceptor;

	@BeforeAll
	static void start() throws Exception {
		// Anything the acceptor prints, including its error stream, is discarded; its standard
		// input stays open for send.
		acceptor = new ProcessBuilder("python3", "stubs/token_acceptor.py", PORT).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectErrorStream(true).start();
		// Runs on a thread of its own so that start can go on polling, and as a daemon so that it
		// cannot keep the JVM alive after the tests.
		Thread program = new Thread(() -> main.main(new String[0]));
		program.setDaemon(true);
		program.start();
		// Reads the static field straight from the test thread every 50 ms for up to 20 s; the
		// null check covers the time before main has created the wrapper, the second check the
		// time before the layout has filled it.
		for (long end = System.currentTimeMillis() + 20000; main._label_status == null || main._label_status.getObject() == null; Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end, "the form did not load");
		waitFor(() -> main._panel_main.getObject().getScene().getWindow().isShowing());
	}

	@AfterAll
	static void stop() {
		// Only the acceptor needs stopping, since the program runs on a daemon thread.
		acceptor.destroy();
	}

	/**
	 * Queues the task on the JavaFX thread and blocks for up to 10 s on its result. An exception
	 * from the task comes back wrapped in an ExecutionException, and the deadline ends in a
	 * TimeoutException. Called from the JavaFX thread itself, it would block the very thread that
	 * must run the task and always time out.
	 */
	static <T> T fx(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		return future.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Runs the probe on the JavaFX thread every 50 ms for up to 10 s, and null means not yet. A
	 * probe that first answers on its third try returns after about 100 ms.
	 */
	static <T> T poll(Callable<T> probe) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			T value = fx(probe);
			if (value != null) return value;
		}
		throw new AssertionError("timed out");
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Turns false into null so that poll keeps trying; true comes back as the value.
		poll(() -> condition.call() ? true : null);
	}

	static void click(AbsObjectWrapper<Button> button) {
		// Returns before the button has fired, so callers follow it with waitFor or dialog.
		Platform.runLater(() -> button.getObject().fire());
	}

	/** Finds the modal dialog, closes it and answers its text. */
	static String dialog() throws Exception {
		// Takes the first showing window whose root is a DialogPane. Pressing OK hides it, so a
		// later call cannot find the same dialog again.
		return poll(() -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane pane) {
					((Button) pane.lookupButton(ButtonType.OK)).fire();
					return pane.getContentText();
				}
			return null;
		});
	}

	static String status() {
		// Reads the label without going through fx, so it may only be called inside probes or fx
		// tasks, which already run on the JavaFX thread.
		return main._label_status.getObject().getText();
	}

	static boolean buttonsEnabled() {
		return !main._button_read_config.getObject().isDisable() && !main._button_write_config.getObject().isDisable();
	}

	static List<Object> settings() throws Exception {
		// Gives password, price, length, delay and pulse number in that order. The spinners hold
		// Integer values, so they compare equal to the int literals in the expected lists.
		return fx(() -> List.of(main._text_password.getText(), main._spinner_price.getValue(), main._spinner_length.getValue(),
				main._spinner_delay.getValue(), main._spinner_pulse_number.getValue()));
	}

	static void search() throws Exception {
		click(main._button_serial_search);
		// Waits for the list to fill, because the click only queues the search.
		waitFor(() -> main._combo_serial_port.getObject().getItems().contains(PORT));
	}

	static void connect() throws Exception {
		search();
		fx(() -> { main._combo_serial_port.getObject().getSelectionModel().select(PORT); return null; });
		click(main._button_serial_open_close);
		// The button's caption is the only sign this test has that the port opened.
		waitFor(() -> main._button_serial_open_close.getText().equals("Serial port disconnect"));
	}

	static void send(String line) throws Exception {
		acceptor.getOutputStream().write((line + "\n").getBytes());
		acceptor.getOutputStream().flush();
	}

	@Test
	@Order(1)
	void startShowsTheForm() throws Exception {
		Stage stage = fx(() -> (Stage) main._panel_main.getObject().getScene().getWindow());
		assertEquals("Coinly EZ token acceptor setup", stage.getTitle());
		assertFalse(stage.isResizable());
		assertEquals(390, stage.getScene().getWidth());
		assertEquals(335, stage.getScene().getHeight());
		for (AbsObjectWrapper<?> view : List.of(main._panel_main, main._button_serial_search, main._combo_serial_port, main._text_password,
				main._spinner_price, main._spinner_length, main._spinner_delay, main._spinner_pulse_number, main._button_read_config,
				main._button_write_config, main._label_status))
			assertNotNull(view.getObject());
		assertEquals("Serial port connect", fx(main._button_serial_open_close::getText));
	}

	@Test
	@Order(2)
	void searchListsThePortsAndSelectsTheLast() throws Exception {
		search();
		// With three ports found, for example, the selected index must be 2.
		assertEquals(fx(() -> main._combo_serial_port.getItems().getSize() - 1), fx(main._combo_serial_port::getSelectedIndex));
	}

	@Test
	@Order(3)
	void connectAndDisconnect() throws Exception {
		// With no selection, the connect click must be refused with a dialog.
		fx(() -> { main._combo_serial_port.getObject().getSelectionModel().clearSelection(); return null; });
		click(main._button_serial_open_close);
		assertEquals("Please select serial port first!", dialog());
		// Leaves PORT out of the items and selects a single other name, which this test expects
		// the program to fail to open.
		fx(() -> { main._combo_serial_port.getObject().getItems().setAll("/dev/ttyUSB97"); main._combo_serial_port.setSelectedIndex(0); return null; });
		click(main._button_serial_open_close);
		assertEquals("Could not open the serial port!", dialog());
		connect();
		click(main._button_serial_open_close);
		waitFor(() -> main._button_serial_open_close.getText().equals("Serial port connect"));
		Thread.sleep(700); // the port itself closes 500 ms after the button turns
		// The port stays open for the tests that follow.
		connect();
	}

	@Test
	@Order(4)
	void readConfiguration() throws Exception {
		click(main._button_read_config);
		assertEquals("Configuration read success", dialog());
		// These are the acceptor's settings before test 5 changes them, so they hold only for a
		// freshly started acceptor.
		assertEquals(List.of("123456", 1, 50, 100, 1), settings());
		assertTrue(fx(JobsTest::buttonsEnabled));
	}

	@Test
	@Order(5)
	void writeConfiguration() throws Exception {
		fx(() -> {
			main._text_password.setText("654321");
			main._spinner_price.setValue(5);
			main._spinner_length.setValue(60);
			main._spinner_delay.setValue(70);
			main._spinner_pulse_number.setValue(2);
			return null;
		});
		click(main._button_write_config);
		// The status is checked while the write is still under way, before its confirmation dialog
		// is answered.
		waitFor(() -> status().equals("Sending pulse length"));
		assertEquals("Configuration saved.", dialog());
		waitFor(() -> status().equals("Reader ready for transaction"));
		// Clears two of the fields so that the read below must bring the values back from the
		// acceptor rather than leave the edited ones in place.
		fx(() -> { main._text_password.setText(""); main._spinner_price.setValue(0); return null; });
		click(main._button_read_config);
		assertEquals("Configuration read success", dialog());
		assertEquals(List.of("654321", 5, 60, 70, 2), settings());
	}

	@Test
	@Order(6)
	void acceptorStatusMessages() throws Exception {
		// Each line fed to the acceptor is expected to reach the program as a message and set the
		// status label.
		send("USEDTOKEN");
		waitFor(() -> status().equals("Token already used"));
		send("CSLS3BEGIN(25)");
		waitFor(() -> status().equals("Credit: 25"));
		send("RDRIDLEOK");
		waitFor(() -> status().equals("Reader ready for transaction"));
	}

	@Test
	@Order(7)
	void replyDeadline() throws Exception {
		// SIGSTOP freezes the acceptor, so the read request gets no reply until the SIGCONT below.
		new ProcessBuilder("kill", "-STOP", "" + acceptor.pid()).start().waitFor();
		long sent = System.currentTimeMillis();
		click(main._button_read_config);
		assertEquals("Communication error, please retry.", dialog());
		long waited = System.currentTimeMillis() - sent;
		new ProcessBuilder("kill", "-CONT", "" + acceptor.pid()).start().waitFor();
		// The error must not come before about 4 s; 3900 ms leaves a little slack for timing.
		assertTrue(waited >= 3900, "answered after " + waited + " ms");
		assertTrue(fx(JobsTest::buttonsEnabled));
		// Once resumed, the acceptor answers the delayed request, and the program is expected to
		// report that reply as a success in a second dialog.
		assertEquals("Configuration read success", dialog());
	}

	@Test
	@Order(8)
	void malformedRepliesChangeNothing() throws Exception {
		fx(() -> {
			main._text_password.setText("keep");
			main._label_status.setText("before");
			// Passes the handler replies whose parenthesis never closes, and a credit that is not
			// a number; none of them may change a field or the status.
			prel._prel_messages("CSLSPASSWORDGET(abc CSLSPULSENUMBERGET(3");
			prel._prel_messages("CSLS3BEGIN(xx)");
			return null;
		});
		assertEquals("keep", fx(main._text_password::getText));
		// The pulse number is still 2 from test 5.
		assertEquals(List.of(2), settings().subList(4, 5));
		assertEquals("before", fx(JobsTest::status));
		// A malformed credit followed by a valid message in the same string must not keep that
		// message from being handled.
		fx(() -> { prel._prel_messages("CSLS3BEGIN(7 RDRIDLEOK"); return null; });
		assertEquals("Reader ready for transaction", fx(JobsTest::status));
	}

	@Test
	@Order(9)
	void refusedCommands() throws Exception {
		// Three characters, where six are required; the write must be refused before the status
		// changes.
		fx(() -> { main._text_password.setText("abc"); main._label_status.setText("before"); return null; });
		click(main._button_write_config);
		assertEquals("Password must be exactly 6 characters lenght!", dialog());
		assertEquals("before", fx(JobsTest::status));
		// Closes the port left open since test 3, so that both configuration buttons are refused.
		click(main._button_serial_open_close);
		waitFor(() -> main._button_serial_open_close.getText().equals("Serial port connect"));
		click(main._button_read_config);
		assertEquals("Serial port not opened", dialog());
		click(main._button_write_config);
		assertEquals("Serial port not opened", dialog());
	}
}
