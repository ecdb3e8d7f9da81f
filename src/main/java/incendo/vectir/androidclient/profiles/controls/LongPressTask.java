/*
 * Timer task that runs the touch pad's onLongPress on the timer thread when the long-press delay
 * ends.
 */
package incendo.vectir.androidclient.profiles.controls;

import java.util.TimerTask;

final class LongPressTask extends TimerTask {
	TouchPadControl touchPad;

	LongPressTask(TouchPadControl touchPad) {
		this.touchPad = touchPad;
	}

	@Override
	public void run() {
		touchPad.onLongPress();
	}

}
