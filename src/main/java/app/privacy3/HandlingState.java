/*
 * Two-state enum: TO_HANDLE before processing, HANDLED once done.
 */
package app.privacy3;

public enum HandlingState {
    TO_HANDLE,
    HANDLED
}
