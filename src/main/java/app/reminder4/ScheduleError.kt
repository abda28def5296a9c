/*
 * Lists the reasons a reminder cannot be scheduled, as ErrorDescriptor cases. Each case's
 * toErrorValue returns its own name, while toString returns an empty string for every case.
 */
package app.reminder4

import errors.ErrorDescriptor

sealed class ScheduleError : ErrorDescriptor {
    // Autorisations manquantes
    object CannotScheduleExactAlarms : ScheduleError() {
        override fun toErrorValue(): String = "CannotScheduleExactAlarms"

        /**
         * Because toString is empty, putting any case into a string template yields nothing;
         * toErrorValue gives the readable form.
         */
        override fun toString(): String = ""
    }

    object BackgroundRestricted : ScheduleError() {
        override fun toErrorValue(): String = "BackgroundRestricted"

        override fun toString(): String = ""
    }

    object MissingPostNotificationPermission : ScheduleError() {
        override fun toErrorValue(): String = "MissingPostNotificationPermission"

        override fun toString(): String = ""
    }

    /**
     * The object cases are singletons and compare by identity; only TooLate carries data.
     */
    object ProgramAlreadyStarted : ScheduleError() {
        override fun toErrorValue(): String = "ProgramAlreadyStarted"

        override fun toString(): String = ""
    }

    // Empêche que la mise à jour d'un rappel puisse se faire si trop près de l'heure de début
    data class TooLate(val min: Int) : ScheduleError() {
        /**
         * Embeds the minute count, so TooLate(5) yields "TooLate(5)"; as a data class, equality
         * also compares min.
         */
        override fun toErrorValue(): String = "TooLate($min)"

        override fun toString(): String = ""
    }

    object AlreadyExists : ScheduleError() {
        override fun toErrorValue(): String = "AlreadyExists"

        override fun toString(): String = ""
    }

    // The notification channel for reminders is disabled
    object ReminderNotificationChannelDisabled : ScheduleError() {
        override fun toErrorValue(): String = "ReminderNotificationChannelDisabled"

        override fun toString(): String = ""
    }
}
