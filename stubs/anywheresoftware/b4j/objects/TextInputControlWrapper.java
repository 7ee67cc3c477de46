// Stand-in for the B4J runtime library: a text field.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.TextField;

public class TextInputControlWrapper {
	public static class TextFieldWrapper extends AbsObjectWrapper<TextField> {
		public String getText() {
			return getObject().getText();
		}

		public void setText(String text) {
			getObject().setText(text);
		}
	}
}
