/*
 * Empty abstract base class that declares no state or methods.
 */
package app.fip;

public abstract class BaseAdapter {
}
