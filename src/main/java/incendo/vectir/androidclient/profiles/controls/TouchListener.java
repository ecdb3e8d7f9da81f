/*
 * Callbacks for touch start, movement with coordinates and index, and end.
 */
package incendo.vectir.androidclient.profiles.controls;

public interface TouchListener {
   void onTouchMove(int x, int y, int index);

   void onTouchStart();

   void onTouchEnd();
}
