/*
 * Sends messages, answers an incoming message with a body and an optional status code, and
 * registers listeners, with or without field filters, until stopListen.
 */
package garrato.core.messaging;

/**
 * A point-to-point destination.
 */
public interface Q {
  String getName();

  void send(Msg m) throws MessagingException;

  void replyTo(Msg incoming, byte[] outgoing) throws MessagingException;

  void replyTo(Msg incoming, int statusCode, byte[] outgoing) throws MessagingException;

  void listen(MsgListener l) throws MessagingException;

  void listenWithFilter(MsgListener l, MsgFilter... filters) throws MessagingException;

  void stopListen();
}
