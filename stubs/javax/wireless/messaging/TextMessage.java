/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members the games call.
 * It lives on the emulator's class path, not in the suite.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
