// Stand-in for the B4J runtime library: a form on a JavaFX stage.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class Form {
	private Stage stage;
	private final PaneWrapper.ConcretePaneWrapper rootPane = new PaneWrapper.ConcretePaneWrapper();

	public void initWithStage(BA ba, Stage stage, double width, double height) {
		this.stage = stage;
		rootPane.setObject(new AnchorPane());
		stage.setScene(new Scene(rootPane.getObject(), width, height));
	}

	public void setResizable(boolean resizable) {
		stage.setResizable(resizable);
	}

	public PaneWrapper.ConcretePaneWrapper getRootPane() {
		return rootPane;
	}

	public void setTitle(String title) {
		stage.setTitle(title);
	}

	public void Show() {
		stage.show();
	}
}
