/*
 * Publishes messages and registers a listener that stopListen later ends.
 */
package garrato.core.messaging;

/**
 * A publish/subscribe destination.
 */
public interface Topic {
  String getName();

  void send(Msg m) throws MessagingException;

  void listen(MsgListener l) throws MessagingException;

  void stopListen();
}
