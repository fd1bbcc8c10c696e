/*
 * Stand-in for the WMA (JSR 120) API, which no registry serves: only the members that
 * XConnection implements.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * JSR 120 also declares TEXT_MESSAGE and BINARY_MESSAGE; not here.
 */
public interface MessageConnection extends Connection {
    Message newMessage(String type);

    Message newMessage(String type, String address);

    void send(Message msg) throws IOException, InterruptedIOException;

    Message receive() throws IOException, InterruptedIOException;

    void setMessageListener(MessageListener listener) throws IOException;

    int numberOfSegments(Message msg);
}
