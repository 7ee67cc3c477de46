// Stand-in for the B4J runtime library: a pane that loads a layout file.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.lang.reflect.Field;
import java.util.Map;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ButtonBase;
import javafx.scene.layout.Pane;

public class PaneWrapper {
	public static class ConcretePaneWrapper extends AbsObjectWrapper<Pane> {
		// Loads Files/<name>.fxml, puts each view with an id into the module's field _<id> and makes a
		// button's action raise <id>_click.
		@SuppressWarnings({"unchecked", "rawtypes"})
		public void LoadLayout(BA ba, String name) throws Exception {
			FXMLLoader loader = new FXMLLoader(PaneWrapper.class.getResource("/Files/" + name + ".fxml"));
			getObject().getChildren().add(loader.load());
			for (Map.Entry<String, Object> view : loader.getNamespace().entrySet()) {
				Field field;
				try {
					field = ba.module.getField("_" + view.getKey().toLowerCase());
				} catch (NoSuchFieldException e) {
					continue;
				}
				((AbsObjectWrapper) field.get(null)).setObject(view.getValue());
				if (view.getValue() instanceof ButtonBase)
					((ButtonBase) view.getValue()).setOnAction(e -> ba.raiseEvent(view.getValue(), view.getKey() + "_click"));
			}
		}
	}
}
