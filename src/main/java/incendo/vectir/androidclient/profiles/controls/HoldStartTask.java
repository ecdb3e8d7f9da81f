/*
 * After the 100 ms hold delay, stops the touch pad's hold timer and, outside drag mode, sends
 * command 24576 at the touch-down point.
 */
package incendo.vectir.androidclient.profiles.controls;

import java.util.TimerTask;

final class HoldStartTask extends TimerTask {
	TouchPadControl touchPad;

	HoldStartTask(TouchPadControl touchPad) {
		this.touchPad = touchPad;
	}

	@Override
	public void run() {
		touchPad.cancelHold();

		if (!touchPad.dragMode) {
			touchPad.sink
					.onTouchMove(24576, Math.round(touchPad.startX),
							Math.round(touchPad.startY));
		}
	}

}
