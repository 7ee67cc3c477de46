// Stand-in for the B4J runtime library: a button.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.Button;

public class ButtonWrapper extends AbsObjectWrapper<Button> {
	public String getText() {
		return getObject().getText();
	}

	public void setText(String text) {
		getObject().setText(text);
	}

	public void setEnabled(boolean enabled) {
		getObject().setDisable(!enabled);
	}
}
