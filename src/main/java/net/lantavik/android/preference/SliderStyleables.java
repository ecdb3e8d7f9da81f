package net.lantavik.android.preference;

public final class SliderStyleables {
  /**
   * Position of android:summary within summaryAttrs. Keep the two in step.
   */
  public static final int summaryIndex = 0;
  public static final int[] summaryAttrs = {android.R.attr.summary};
}
