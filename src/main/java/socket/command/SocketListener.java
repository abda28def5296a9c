/*
 * Receives text messages and categorized errors, each tagged with a port number; errors also carry
 * an ErrorType and free-form details.
 */
package socket.command;

import kotlin.enums.EnumEntriesKt;

public interface SocketListener {

    void onMessage( String message, int port );

    void onError( int port, ErrorType errorType, String details );

    enum ErrorType {
        ECHO_TIMEOUT_ERROR,
        COMMAND_READ_IO_ERROR,
        COMMAND_WRITE_NEW_COMMAND_INTERRUPTED,
        COMMAND_WRITE_ECHO_LOCK_INTERRUPTED,
        COMMAND_WRITE_IO_ERROR,
        INFO_READ_ERROR,
        COMMAND_READ_ERROR_MINUS_1;

        /**
         * Entries are built once from values(), in declaration order.
         */
        private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries( values() );
    }
}
