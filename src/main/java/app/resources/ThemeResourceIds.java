/*
 * Holds two style resource ids as mutable static ints that callers read by name.
 */
package app.resources;

public abstract class ThemeResourceIds {
    public static int styleDefault = 2132017281;
    public static int styleOverlay = 2132017283;
}
