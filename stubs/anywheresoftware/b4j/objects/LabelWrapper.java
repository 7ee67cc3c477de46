// Stand-in for the B4J runtime library: a label.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.Label;

public class LabelWrapper extends AbsObjectWrapper<Label> {
	public void setText(String text) {
		getObject().setText(text);
	}
}
