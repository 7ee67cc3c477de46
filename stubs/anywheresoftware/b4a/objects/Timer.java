// Stand-in for the B4J runtime library: raises <name>_tick every interval while enabled.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.util.Duration;

public class Timer {
	private Timeline ticks;
	private int generation;

	public void Initialize(BA ba, String name, long ms) {
		// The tick runs through runLater, not in the animation handler, so that it may show a dialog; a tick
		// queued before the timer was disabled or restarted belongs to an older generation and is dropped.
		ticks = new Timeline(new KeyFrame(Duration.millis(ms), e -> {
			int g = generation;
			Platform.runLater(() -> {
				if (g == generation) ba.raiseEvent(this, name + "_tick");
			});
		}));
		ticks.setCycleCount(Animation.INDEFINITE);
	}

	public void setEnabled(boolean enabled) {
		generation++;
		ticks.stop();
		if (enabled) ticks.playFromStart();
	}
}
