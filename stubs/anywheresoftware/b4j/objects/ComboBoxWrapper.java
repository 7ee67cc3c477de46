// Stand-in for the B4J runtime library: a combo box.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import javafx.scene.control.ComboBox;

public class ComboBoxWrapper extends AbsObjectWrapper<ComboBox<Object>> {
	public List getItems() {
		List items = new List();
		items.setObject(getObject().getItems());
		return items;
	}

	public int getSelectedIndex() {
		return getObject().getSelectionModel().getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		getObject().getSelectionModel().select(index);
	}
}
