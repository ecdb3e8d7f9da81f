/*
 * Receives popup menu callbacks: item clicks with group, item and position, and dismissal.
 */
package incendo.vectir.ui;

public interface MenuListener {

    void onDismiss();

    void onItemClick(int aGroupId, int aItemId, int aPosition);

}
