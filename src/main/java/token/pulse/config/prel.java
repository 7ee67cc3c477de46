/*
 * Handles text lines received from a serial-connected device for the configuration screen held in
 * main. _prel_messages copies reported settings (password, pulse price, length, delay and pulse
 * number) into the form, then passes the same line to _prel_write_and_status. That resumable
 * routine advances a write sequence by one step per acknowledgement: each "SETOK" reply leads,
 * after a 500 ms sleep, to the next command written through _aser, ending with SAVESETTINGS and
 * REBOOT. It also shows credit, reader-idle and used-token statuses, and every command it sends
 * enables _rx_timeout.
 */
package token.pulse.config;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

public class prel {
	public static prel mostCurrent = new prel();
	/**
	 * Shared runtime context for this module: Sleep is scheduled against it, events are raised
	 * through it, and caught exceptions are stored on it for LastException.
	 */
	public static BA ba = new FxBA("token.pulse.config", "token.pulse.config.prel", null);

	static {
		ba.loadHtSubs(prel.class);
		// The SHELL and CREATE events are raised only when the context is a ShellBA.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "token.pulse.config.prel", ba);
		}
		__c = null;
		_fx = null;
		_main = null;
	}

	public static Class<?> getObject() {
		return prel.class;
	}
	public static Common __c;
	public static JFX _fx;

	public static main _main;


    public static class ResumableSub_prel_write_and_status extends BA.ResumableSub {
public ResumableSub_prel_write_and_status(token.pulse.config.prel parent,String _lmessage) {
this.parent = parent;
this._lmessage = _lmessage;
}
token.pulse.config.prel parent;
/**
 * Holds the incoming line, but is overwritten with the outgoing command once a step sends.
 */
String _lmessage;
/**
 * Bounds of the CSLS3BEGIN argument, reused across states.
 */
int _lstart = 0;
int _lend = 0;
int _lcredit = 0;

// State machine: each Sleep returns and re-enters here at the state set just before it.
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
 if (true) break;

// Checks run in a fixed order. A line matching none of them falls through every check to state 38
// and ends.
case 1:
this.state = 4;
if (_lmessage.indexOf("CSLSPASSWORDSETOK")!=-1) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._main._label_status.setText("Sending pulse price");
Common.Sleep (ba, this, 500);
this.state = 39;
return;
case 39:
this.state = 4;
// Overwriting _lmessage and returning here means later checks never see this reply. The next step
// needs a fresh line with CSLSPULSEPRICESETOK, which starts a new instance.
_lmessage = "CSLSPULSEPRICE("+BA.ObjectToString(parent._main._spinner_price.getValue())+")\n";
parent._main._aser.Write(_lmessage.getBytes("utf8"));
parent._main._rx_timeout.setEnabled(true);
return;

case 4:
this.state = 7;
if (_lmessage.indexOf("CSLSPULSEPRICESETOK")!=-1) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._main._label_status.setText("Sending pulse length");
Common.Sleep (ba, this, 500);
this.state = 40;
return;
case 40:
this.state = 7;
_lmessage = "CSLSPULSELEN("+BA.ObjectToString(parent._main._spinner_length.getValue())+")\n";
parent._main._aser.Write(_lmessage.getBytes("utf8"));
parent._main._rx_timeout.setEnabled(true);
return;

case 7:
this.state = 10;
if (_lmessage.indexOf("CSLSPULSELENSETOK")!=-1) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
parent._main._label_status.setText("Sending pulse delay");
Common.Sleep (ba, this, 500);
this.state = 41;
return;
case 41:
this.state = 10;
_lmessage = "CSLSPULSEDELAYLEN("+BA.ObjectToString(parent._main._spinner_delay.getValue())+")\n";
parent._main._aser.Write(_lmessage.getBytes("utf8"));
parent._main._rx_timeout.setEnabled(true);
return;

case 10:
this.state = 13;
if (_lmessage.indexOf("CSLSPULSEDELAYLENSETOK")!=-1) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
parent._main._label_status.setText("Sending pulse number");
Common.Sleep (ba, this, 500);
this.state = 42;
return;
case 42:
this.state = 13;
_lmessage = "CSLSPULSENUMBER("+BA.ObjectToString(parent._main._spinner_pulse_number.getValue())+")\n";
parent._main._aser.Write(_lmessage.getBytes("utf8"));
parent._main._rx_timeout.setEnabled(true);
return;

case 13:
this.state = 16;
if (_lmessage.indexOf("CSLSPULSENUMBERSETOK")!=-1) { 
this.state = 15;
}if (true) break;

case 15:
this.state = 16;
parent._main._label_status.setText("Sending NV save command");
Common.Sleep (ba, this, 500);
this.state = 43;
return;
case 43:
this.state = 16;
_lmessage = "SAVESETTINGS\n";
parent._main._aser.Write(_lmessage.getBytes("utf8"));
parent._main._rx_timeout.setEnabled(true);
return;

case 16:
this.state = 19;
if (_lmessage.indexOf("SAVESETTINGSOK")!=-1) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 19;
parent._main._label_status.setText("Rebooting the device");
Common.Sleep (ba, this, 500);
this.state = 44;
return;
case 44:
this.state = 19;
_lmessage = "REBOOT\n";
parent._main._aser.Write(_lmessage.getBytes("utf8"));
parent._main._rx_timeout.setEnabled(true);
// The buttons are re-enabled and success is shown as soon as REBOOT is written, without waiting
// for any reply.
parent._main._button_read_config.setEnabled(true);
parent._main._button_write_config.setEnabled(true);
parent._main._label_status.setText("");
parent._main._msgbox.Show("Configuration saved.","Info");
return;

case 19:
this.state = 32;
if (_lmessage.indexOf("CSLS3BEGIN(")!=-1) { 
this.state = 21;
}if (true) break;

case 21:
this.state = 22;
// "CSLS3BEGIN(" is 11 characters, so "CSLS3BEGIN(42.9)" gives _lstart 11, _lend 15, the substring
// "42.9", and a credit of 42 after the int cast.
_lstart = _lmessage.indexOf("CSLS3BEGIN(")+"CSLS3BEGIN(".length();
_lend = _lmessage.indexOf(")",_lstart);
 if (true) break;

case 22:
this.state = 31;
if (_lend!=-1) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 25;
if (true) break;

case 25:
this.state = 30;
// With catchState 29, a parse failure in state 27 is routed by the catch block to state 29 for
// logging instead of being rethrown.
this.catchState = 29;
this.state = 27;
if (true) break;

case 27:
this.state = 30;
this.catchState = 29;
_lcredit = (int)(Double.parseDouble(_lmessage.substring(_lstart,_lend)));
parent._main._label_status.setText("Credit: "+BA.NumberToString(_lcredit));
 if (true) break;

case 29:
this.state = 30;
this.catchState = 0;
Common.LogImpl("3852045",Common.LastException(ba).getMessage(),0);
 if (true) break;

case 30:
this.state = 31;
// Resetting catchState to 0 lets any later exception propagate out of resume.
this.catchState = 0;
 if (true) break;

case 31:
this.state = 32;
 if (true) break;

case 32:
this.state = 35;
if (_lmessage.indexOf("RDRIDLEOK")!=-1) { 
this.state = 34;
}if (true) break;

case 34:
this.state = 35;
parent._main._label_status.setText("Reader ready for transaction");
 if (true) break;

case 35:
this.state = 38;
// USEDTOKEN is tested after RDRIDLEOK, so its text wins if both appear in one line.
if (_lmessage.indexOf("USEDTOKEN")!=-1) { 
this.state = 37;
}if (true) break;

case 37:
this.state = 38;
parent._main._label_status.setText("Token already used");
 if (true) break;

case 38:
this.state = -1;
;
if (true) break;

            }
        } 
       catch (Exception e) {
// catchState 0 means no protected region is active, so the exception leaves resume. Otherwise the
// loop continues at the handler state.
if (catchState == 0) 
    { throw e;}
			else {
			state = catchState;
			ba.setLastException(e);}
		}
	}
}
}
// Parses the configuration values reported by the device and fills in the main form.
public static String  _prel_messages(String _message) throws Exception{
int _lstart = 0;
int _lend = 0;
// The markers are tested independently, so one line carrying several of them updates each field in
// this order.
if (_message.indexOf("CSLSPASSWORDGET(")!=-1) { 
_lstart = _message.indexOf("CSLSPASSWORDGET(")+"CSLSPASSWORDGET(".length();
_lend = _message.indexOf(")",_lstart);
// A missing ")" returns at once. Later markers are skipped and _prel_write_and_status is never reached
// for this message.
if (_lend==-1) { 
return "";}
try { _main._text_password.setText(_message.substring(_lstart,_lend));
_main._label_status.setText("Password received. Waiting price...");
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("3786445",Common.LastException(ba).getMessage(),0);
 };
 };
if (_message.indexOf("CSLSPULSEPRICEGET(")!=-1) { 
int _lprice = 0;
_lstart = _message.indexOf("CSLSPULSEPRICEGET(")+"CSLSPULSEPRICEGET(".length();
_lend = _message.indexOf(")",_lstart);
if (_lend==-1) { 
return "";}
// The cast truncates, so "12.8" sets 12. A non-numeric value is logged, this spinner and status
// stay unchanged, and the next marker is still tried.
try { _lprice = (int)(Double.parseDouble(_message.substring(_lstart,_lend)));
_main._spinner_price.setValue(_lprice);
_main._label_status.setText("Price received. Waiting pulse len...");
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("3786462",Common.LastException(ba).getMessage(),0);
 };
 };
if (_message.indexOf("CSLSPULSELENGET(")!=-1) { 
int _llength = 0;
_lstart = _message.indexOf("CSLSPULSELENGET(")+"CSLSPULSELENGET(".length();
_lend = _message.indexOf(")",_lstart);
if (_lend==-1) { 
return "";}
try { _llength = (int)(Double.parseDouble(_message.substring(_lstart,_lend)));
_main._spinner_length.setValue(_llength);
_main._label_status.setText("Pulse length received. Waiting pulse delay...");
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("3786479",Common.LastException(ba).getMessage(),0);
 };
 };
if (_message.indexOf("CSLSPULSEDELAYLENGET(")!=-1) { 
int _ldelay = 0;
_lstart = _message.indexOf("CSLSPULSEDELAYLENGET(")+"CSLSPULSEDELAYLENGET(".length();
_lend = _message.indexOf(")",_lstart);
if (_lend==-1) { 
return "";}
try { _ldelay = (int)(Double.parseDouble(_message.substring(_lstart,_lend)));
_main._spinner_delay.setValue(_ldelay);
_main._label_status.setText("Pulse delay received. Waiting pulse number");
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("3786496",Common.LastException(ba).getMessage(),0);
 };
 };
if (_message.indexOf("CSLSPULSENUMBERGET(")!=-1) { 
int _lpulsenumber = 0;
_lstart = _message.indexOf("CSLSPULSENUMBERGET(")+"CSLSPULSENUMBERGET(".length();
_lend = _message.indexOf(")",_lstart);
if (_lend==-1) { 
return "";}
try { _lpulsenumber = (int)(Double.parseDouble(_message.substring(_lstart,_lend)));
_main._spinner_pulse_number.setValue(_lpulsenumber);
_main._label_status.setText("Pulse number received");
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("3786513",Common.LastException(ba).getMessage(),0);
 };
// These lines sit outside the try, so the buttons are re-enabled and the success box is shown even
// when the pulse number fails to parse.
_main._button_read_config.setEnabled(true);
_main._button_write_config.setEnabled(true);
_main._label_status.setText("");
_main._msgbox.Show("Configuration read success","Info");
 };
// Every line reaches the write sequence, including lines with no GET marker, unless an earlier
// missing ")" returned.
_prel_write_and_status(_message);
return "";
}
public static void _prel_write_and_status(String _lmessage) throws Exception{
// Passing null as parent is harmless because parent._main refers to a static field, which Java
// resolves by class. resume runs synchronously until the first Sleep or the end.
new ResumableSub_prel_write_and_status(null,_lmessage).resume(ba, null);
}
public static String  _process_globals() throws Exception{
// Creates the JFX helper used as _fx.
_fx = new JFX();
return "";
}
}
