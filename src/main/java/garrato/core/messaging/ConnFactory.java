package garrato.core.messaging;

/**
 * Makes connections with the credentials and hosts given to init.
 */
public interface ConnFactory {
  void init(String userID, String password, String... hosts);

  Conn createConnection() throws MessagingException;
}
