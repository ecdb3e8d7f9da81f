package net.lantavik.android.preference;

public final class SliderIds {
  /**
   * Id of the SeekBar looked up in the slider dialog view.
   */
  public static final int slider = 2131624171;
}
