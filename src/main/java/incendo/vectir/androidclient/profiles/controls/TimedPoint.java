/*
 * Mutable pair of x and y coordinates with a long time value, all public fields.
 */
package incendo.vectir.androidclient.profiles.controls;

public final class TimedPoint {
   public long time;
   public float coordX;
   public float coordY;

   public TimedPoint(long time, float coordX, float coordY) {
      this.time = time;
      this.coordX = coordX;
      this.coordY = coordY;
   }
}
