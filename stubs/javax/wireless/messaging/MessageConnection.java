/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members the games call.
 * It lives on the emulator's class path, not in the suite. No "sms" protocol is registered with the emulator's
 * Connector, so Connector.open("sms://...") fails and every SMS purchase stays unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
