/*
 * Defines a single no-argument operation that callers run through perform.
 */
package incendo.vectir.ui;

public interface Action {

    void perform();

}
