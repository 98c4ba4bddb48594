package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 (Wireless Messaging API) Message interface, which MicroEmulator lacks
 * and no registry serves: only the members 013_app calls.
 */
public interface Message {
  void setAddress(String address);
}
