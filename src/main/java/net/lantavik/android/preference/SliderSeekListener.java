/*
 * Copies the SeekBar position into the preference's progress field while the dialog is open.
 * Changes made in code, such as the initial setProgress, are ignored, so only user drags change
 * what onDialogClosed saves.
 */
package net.lantavik.android.preference;

import android.widget.SeekBar;

final class SliderSeekListener implements SeekBar.OnSeekBarChangeListener {

    final SliderPreference preference;

    SliderSeekListener(SliderPreference aPreference) {
        preference = aPreference;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        if (fromTouch) {
            preference.progress = progress;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
