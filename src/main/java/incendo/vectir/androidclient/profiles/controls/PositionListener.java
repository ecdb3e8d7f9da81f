/*
 * Callback receiving a changed position as integer x and y.
 */
package incendo.vectir.androidclient.profiles.controls;

public interface PositionListener {
   void onPositionChanged(int x, int y);
}
