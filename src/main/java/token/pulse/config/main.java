/*
 * A JavaFX desktop tool that configures a device over a serial port. The user lists the ports,
 * opens one, and sends text commands through an AsyncStreams wrapper. Incoming byte chunks pile up
 * in _rx_list until the line has been quiet for 100 ms. The _rx_timer tick then joins them as
 * UTF-8 and passes the text to prel._prel_messages. A 4-second _rx_timeout reports a failed
 * exchange and re-enables the buttons. All state is held in static fields, and
 * initializeProcessGlobals must create those objects before _appstart initializes them.
 */
package token.pulse.config;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.agraham.jmsgboxes.Msgboxes;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.ComboBoxWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;
import anywheresoftware.b4j.objects.SpinnerWrapper;
import anywheresoftware.b4j.objects.TextInputControlWrapper;
import anywheresoftware.b4j.serial.Serial;

import javafx.application.Application;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class main extends Application{
public static main mostCurrent = new main();
/**
 * Events raised on ba by name, such as "appstart", or by the "rx_timer", "rx_timeout" and "aser"
 * prefixes given to Initialize, are dispatched to the matching underscore-named static methods of
 * this class.
 */
public static BA ba = new FxBA("token.pulse.config", "token.pulse.config.main", null);
public static Common __c;
public static JFX _fx;
public static Form _mainform;
public static B4XViewWrapper.XUI _xui;
public static PaneWrapper.ConcretePaneWrapper _panel_main;
public static Serial _ser;
public static AsyncStreams _aser;
public static Timer _rx_timer;
public static List _rx_list;
public static ByteConverter _bc;
public static Timer _rx_timeout;
/**
 * Gates the read and write buttons. It becomes true only after Open, SetParams and the
 * AsyncStreams setup have all succeeded without throwing.
 */
public static boolean _ser_connected;
public static Msgboxes _msgbox;
public static ButtonWrapper _button_serial_search;
public static ComboBoxWrapper _combo_serial_port;
public static ButtonWrapper _button_serial_open_close;
public static TextInputControlWrapper.TextFieldWrapper _text_password;
public static SpinnerWrapper _spinner_price;
public static SpinnerWrapper _spinner_length;
public static SpinnerWrapper _spinner_delay;
public static SpinnerWrapper _spinner_pulse_number;
public static ButtonWrapper _button_read_config;
public static ButtonWrapper _button_write_config;
public static LabelWrapper _label_status;
public static prel _prel;
private static boolean processGlobalsRun;

static {
ba.loadHtSubs(main.class);
if (ba.getClass().getName().endsWith("ShellBA")) {
	ba.raiseEvent2(null, true, "SHELL", false);
	ba.raiseEvent2(null, true, "CREATE", true, "token.pulse.config.main", ba);
}
__c = null;
_fx = null;
_mainform = null;
_xui = null;
_panel_main = null;
_ser = null;
_aser = null;
_rx_timer = null;
_rx_list = null;
_bc = null;
_rx_timeout = null;
_ser_connected = false;
_msgbox = null;
_button_serial_search = null;
_combo_serial_port = null;
_button_serial_open_close = null;
_text_password = null;
_spinner_price = null;
_spinner_length = null;
_spinner_delay = null;
_spinner_pulse_number = null;
_button_read_config = null;
_button_write_config = null;
_label_status = null;
_prel = null;
}

public static Class<?> getObject() {
return main.class;
}

public static void main(String[] args) {
launch(args);
}

/**
 * Globals are created before "appstart" is raised, because _appstart calls Initialize on those
 * objects. Any failure here prints the exception and exits with status 1.
 */
public void start(Stage stage) {
try {
	System.setProperty("prism.lcdtext", "false");
	FxBA.application = this;
	Common.setDensity(Screen.getPrimary().getDpi());
	Common.LogDebug("Program started.");
	initializeProcessGlobals();
	Form form = new Form();
	form.initWithStage(ba, stage, 390.0, 335.0);
	ba.raiseEvent(null, "appstart", form, getParameters().getRaw().toArray(new String[0]));
} catch (Throwable e) {
	BA.printException(e, true);
	System.exit(1);
}
}

public static String  _appstart(Form _form, String[] _args) throws Exception{
_mainform = _form;
_mainform.setResizable(false);
_mainform.getRootPane().LoadLayout(ba,"Layout1");
_mainform.setTitle("Coinly EZ token acceptor setup");
_rx_list.Initialize();
// The 100 ms period is the silence that ends a reply, and the 4000 ms timeout bounds the wait for
// one. Both stay off until a command is sent or data arrives.
_rx_timer.Initialize(ba,"rx_timer",100L);
_rx_timer.setEnabled(false);
_rx_timeout.Initialize(ba,"rx_timeout",4000L);
_rx_timeout.setEnabled(false);
_mainform.Show();
return "";
}

public static String  _aser_error() throws Exception{
return "";
}

public static String  _aser_newdata(byte[] _buffer) throws Exception{
// incoming chunks are collected until the line stays quiet for one timer period
_rx_timer.setEnabled(false);
_rx_list.Add(_buffer);
_rx_timer.setEnabled(true);
return "";
}

public static String  _button_read_config_click() throws Exception{
if (!_ser_connected) {
_msgbox.Show("Serial port not opened","Error");
return "";
}
_label_status.setText("Reading configuration...");
String _command = "SHOWSETTINGS\n";
// Both buttons stay disabled until a reply or the timeout. On a reply, _rx_timer_tick only stops
// the timeout, while _rx_timeout_tick re-enables the buttons.
_button_read_config.setEnabled(false);
_button_write_config.setEnabled(false);
_aser.Write(_command.getBytes("utf8"));
_rx_timeout.setEnabled(true);
return "";
}

public static void  _button_serial_open_close_click() throws Exception{
// The parent is null, but every field it reaches is static, so Java resolves these accesses
// without dereferencing it.
new ResumableSub_button_serial_open_close_Click(null).resume(ba, null);
}

	/**
	 * A state machine that can suspend inside Sleep. The state field holds the next step, and
	 * catchState names the step to jump to when an exception is thrown, where 0 means rethrow.
	 */
	public static class ResumableSub_button_serial_open_close_Click extends BA.ResumableSub {
		public ResumableSub_button_serial_open_close_Click(token.pulse.config.main parent) {
			this.parent = parent;
		}
		token.pulse.config.main parent;


		@Override
		public void resume(BA ba, Object[] result) throws Exception {

    while (true) {
        try {
        switch (state) {
            case -1:
return;

case 0:
state = 1;
if (true) break;

case 1:
this.state = 16;
// The button's own text picks the branch. State 13 switches it to "disconnect" and state 15
// switches it back.
if (parent._button_serial_open_close.getText().equals("Serial port connect")) { 
this.state = 3;
}else {
this.state = 15;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 7;
if (parent._combo_serial_port.getSelectedIndex()==-1) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
// Returning here ends the sub without touching the port or the button text.
parent._msgbox.Show("Please select serial port first!","Error");
if (true) return;
if (true) break;

case 7:
this.state = 8;
parent._ser.Initialize("ser");
if (true) break;

case 8:
this.state = 13;
// Any exception thrown in state 10 is routed to state 12.
this.catchState = 12;
this.state = 10;
if (true) break;

case 10:
this.state = 13;
this.catchState = 12;
parent._ser.Open(BA.ObjectToString(parent._combo_serial_port.getItems().Get(parent._combo_serial_port.getSelectedIndex())));
// The parameters are 115200 baud, 8 data bits, 1 stop bit and parity code 0.
parent._ser.SetParams(115200,8,1,0);
parent._aser.Initialize(ba,parent._ser.GetInputStream(),parent._ser.GetOutputStream(),"aser");
// This is set only after every call above has returned, so a failure leaves it false.
parent._ser_connected = true;
if (true) break;

case 12:
this.state = 13;
this.catchState = 0;
// The connection attempt is abandoned here, and the button keeps its "connect" text.
Common.LogImpl("3196621",Common.LastException(ba).getMessage(),0);
parent._msgbox.Show("Could not open the serial port!","Error");
if (true) return;
if (true) break;

case 13:
this.state = 16;
this.catchState = 0;
parent._button_serial_open_close.setText("Serial port disconnect");
if (true) break;

case 15:
this.state = 16;
// The flag is cleared first so that read and write clicks are refused while the port shuts down.
parent._ser_connected = false;
parent._button_serial_open_close.setText("Serial port connect");
parent._aser.Close();
// give the stream time to shut down before closing the port
Common.Sleep(ba,this,500);
// Sleep resumes this object after 500 ms. State 17 makes that resumption close the port.
this.state = 17;
return;
case 17:
this.state = 16;
parent._ser.Close();
if (true) break;

case 16:
this.state = -1;
if (true) break;
            default:
            break;
        }
        }
       catch (Exception e) {
			// With no handler the exception propagates. Otherwise it is stored so that
			// LastException can read it in the handler state.
			if (catchState == 0)
				throw e;
			else {
				state = catchState;
				ba.setLastException(e);
			}
        }
    }
}
}

public static String  _button_serial_search_click() throws Exception{
_combo_serial_port.getItems().Clear();
_combo_serial_port.getItems().AddAll(_ser.ListPorts());
// This selects the last port listed. With no ports the index becomes -1, which the connect branch
// rejects.
_combo_serial_port.setSelectedIndex(_combo_serial_port.getItems().getSize()-1);
return "";
}

public static String  _button_write_config_click() throws Exception{
if (!_ser_connected) {
_msgbox.Show("Serial port not opened","Error");
return "";
}
if (_text_password.getText().length()!=6) {
_msgbox.Show("Password must be exactly 6 characters lenght!","Error");
return "";
}
_label_status.setText("Sending password...");
// The text is wrapped in parentheses, so "123456" is sent as CSLSPASSWORD(123456).
String _command = "CSLSPASSWORD("+_text_password.getText()+")";
_button_read_config.setEnabled(false);
_button_write_config.setEnabled(false);
_aser.Write(_command.getBytes("utf8"));
_rx_timeout.setEnabled(true);
return "";
}

public static String  _pos_aser_terminated() throws Exception{
return "";
}

public static void initializeProcessGlobals() {
// The flag makes this run once. Main's globals are created before prel's.
if (!processGlobalsRun) {
	processGlobalsRun = true;
	try {
		_process_globals();
		prel._process_globals();
	} catch (Exception e) {
		throw new RuntimeException(e);
	}
}
}

public static String  _process_globals() throws Exception{
_fx = new JFX();
_mainform = new Form();
_xui = new B4XViewWrapper.XUI();
_panel_main = new PaneWrapper.ConcretePaneWrapper();
_ser = new Serial();
_aser = new AsyncStreams();
_rx_timer = new Timer();
_rx_list = new List();
_bc = new ByteConverter();
_rx_timeout = new Timer();
_ser_connected = false;
_msgbox = new Msgboxes();
_button_serial_search = new ButtonWrapper();
_combo_serial_port = new ComboBoxWrapper();
_button_serial_open_close = new ButtonWrapper();
_text_password = new TextInputControlWrapper.TextFieldWrapper();
_spinner_price = new SpinnerWrapper();
_spinner_length = new SpinnerWrapper();
_spinner_delay = new SpinnerWrapper();
_spinner_pulse_number = new SpinnerWrapper();
_button_read_config = new ButtonWrapper();
_button_write_config = new ButtonWrapper();
_label_status = new LabelWrapper();
return "";
}

public static String  _rx_timeout_tick() throws Exception{
// This fires when no reply burst has finished within 4 s of a command. It only stops itself, warns
// the user and re-enables the buttons.
_rx_timeout.setEnabled(false);
_msgbox.Show("Communication error, please retry.","Error");
_button_read_config.setEnabled(true);
_button_write_config.setEnabled(true);
return "";
}

public static String  _rx_timer_tick() throws Exception{
Common.LogImpl("3524289","*********************************",0);
// Stopping first gives one tick per burst of data. A later chunk restarts the timer from
// _aser_newdata.
_rx_timer.setEnabled(false);
if (_rx_list.getSize()>0) {
String _received = "";
int _last = _rx_list.getSize()-1;
for (int _index = 0; _index <= _last; _index++) {
byte[] _chunk = (byte[]) _rx_list.Get(_index);
// Chunks are decoded one by one and joined in arrival order, so "SHOW" followed by "OK\n" gives
// "SHOWOK\n".
_received = _received+_bc.StringFromBytes(_chunk,"utf8");
}
// The timeout stops before the text is handed on, so a completed reply never also raises the
// communication error.
_rx_timeout.setEnabled(false);
prel._prel_messages(_received);
Common.LogImpl("3524300",_received,0);
}
// The list is reset even when it was empty, so the next burst starts fresh.
_rx_list.Initialize();
return "";
}
}
