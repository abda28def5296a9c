package socket.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SocketReaderThread extends Thread {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SocketReaderThread.class);

    private final SocketChannel channel;
    private volatile boolean running = false;

    private final SocketListener listener;

    public SocketReaderThread(SocketChannel channel, SocketListener listener) {
        super(SocketReaderThread.class.getSimpleName() + "_" + System.currentTimeMillis());
        this.channel = channel;
        this.listener = listener;
    }

    public void stopReading() {
        running = true;
        try {
            this.channel.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void run() {

        int nBytesRead;

        final ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        try {
            while (!running) {
                nBytesRead = channel.read(byteBuffer);
                if (nBytesRead == -1) {
                    break;
                }
                // Bytes are collected across reads and decoded only up to the last NUL
                received.write(byteBuffer.array(), 0, nBytesRead);
                byteBuffer.clear();
                final byte[] bytes = received.toByteArray();
                int end = bytes.length - 1;
                while (end >= 0 && bytes[end] != 0) end--;
                if (end < 0) continue;
                received.reset();
                received.write(bytes, end + 1, bytes.length - end - 1);
                final String message = new String(bytes, 0, end + 1);

                // gestion des multi messages
                for (final String subMessage : message.split("\u0000")) {
                    listener.onMessage(subMessage, 60000);
                }
            }
        } catch (IOException e) {
            if (!running) { // si running -> c'est que l'on arrete le read
                listener.onError(60000, SocketListener.ErrorType.INFO_READ_ERROR, e.getMessage());
            }
        }
    }
}
