/*
 * Mutable record pairing an activity count with a list of active messages.
 */
package inapp.messages

data class ActiveMessages(
    var activityCount: Int,
    var messageFromInitialize: List<ActiveMessageFromInitialize>
)
