package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the JSR-120 (Wireless Messaging API) MessageConnection interface, which
 * MicroEmulator lacks and no registry serves: only the members 013_app calls. MicroEmulator opens
 * no sms:// connection, so no message is ever sent.
 */
public interface MessageConnection extends Connection {
  String TEXT_MESSAGE = "text";

  Message newMessage(String type);

  void send(Message msg) throws IOException;
}
