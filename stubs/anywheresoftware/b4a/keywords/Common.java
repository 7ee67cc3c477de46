// Stand-in for the B4J runtime library: the keywords the modules call.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BA;
import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.util.Duration;

public class Common {
	public static double density;

	public static void setDensity(double dpi) {
		density = dpi;
	}

	public static void LogDebug(String text) {
		System.out.println(text);
	}

	public static void LogImpl(String id, String text, int color) {
		System.out.println(text);
	}

	// Resumes the sub after ms on the JavaFX thread, outside animation processing so that it may show a dialog.
	public static void Sleep(BA ba, BA.ResumableSub sub, int ms) {
		PauseTransition pause = new PauseTransition(Duration.millis(ms));
		pause.setOnFinished(e -> Platform.runLater(() -> {
			try {
				sub.resume(ba, null);
			} catch (Exception ex) {
				BA.printException(ex, true);
			}
		}));
		pause.play();
	}

	public static Throwable LastException(BA ba) {
		return ba.lastException;
	}
}
