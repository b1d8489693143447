package garrato.core.messaging;

/**
 * A connection to the messaging server, from which queues and topics are found.
 */
public interface Conn {
  Q createTempQ() throws MessagingException;

  Q findQ(String name) throws MessagingException;

  Topic findTopic(String name) throws MessagingException;

  void close() throws MessagingException;
}
