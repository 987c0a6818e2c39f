/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members the games call.
 * It lives on the emulator's class path, not in the suite. No SMS service exists on this machine.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
