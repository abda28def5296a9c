/*
 * Contract for objects that supply a title string and a description string.
 */
package app.servicescore;

public interface LocalizedLabels {
    String getTitle();

    String getDescription();
}
