// Stand-in for the B4J jMsgboxes library: a modal JavaFX dialog.
package anywheresoftware.b4a.agraham.jmsgboxes;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class Msgboxes {
	public void Show(String message, String title) {
		Alert alert = new Alert(Alert.AlertType.NONE, message, ButtonType.OK);
		alert.setTitle(title);
		alert.showAndWait();
	}
}
