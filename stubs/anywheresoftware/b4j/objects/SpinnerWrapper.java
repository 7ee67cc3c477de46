// Stand-in for the B4J runtime library: a spinner of whole numbers.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.Spinner;

public class SpinnerWrapper extends AbsObjectWrapper<Spinner<Integer>> {
	public Object getValue() {
		return getObject().getValue();
	}

	public void setValue(int value) {
		getObject().getValueFactory().setValue(value);
	}
}
