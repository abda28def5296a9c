/*
 * Anything that can report whether it is currently checked.
 */
package app.core.text;

public interface Checkable {

    boolean isChecked();
}
