package garrato.core.messaging;

/**
 * Wraps the failure of the messaging server's client.
 */
public class MessagingException extends Exception {
  public MessagingException(Throwable cause) {
    super(cause);
  }
}
