/*
 * Wraps one started JMS connection with three non-transacted sessions that the queue and topic
 * classes share: producer_session builds producers, messages and destinations, consumer_session
 * backs plain listeners, and consumer_session_filter backs selector listeners. Temporary queues
 * are registered by name in the factory's JVM-wide lookup so that a send can set them as reply-to.
 * close unregisters them before closing the sessions and the connection.
 */
package garrato.core.messaging.webspheremq;

import garrato.core.messaging.Conn;
import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Q;
import garrato.core.messaging.Topic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

public class WebsphereMQConn implements Conn {
  private final Connection conn;
  private final String user;
  /**
   * Also used by findQ and findTopic to resolve destinations, and by WebsphereMQUtil to create
   * every outgoing BytesMessage.
   */
  final Session producer_session;
  final Session consumer_session;
  final Session consumer_session_filter;
  // names of the temporary queues this connection put in the factory lookup
  private final List<String> tempQs = Collections.synchronizedList(new ArrayList<>());

  /**
   * A failing createSession surfaces as MessagingException; the factory's createConnection catches
   * it and closes the connection, which also ends any session already made.
   */
  public WebsphereMQConn(Connection conn, String user) throws MessagingException {
    this.conn = conn;
    this.user = user;
    try {
      // non-transacted sessions with automatic acknowledgement
      producer_session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
      consumer_session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
      consumer_session_filter = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
    } catch (JMSException e) {
      throw new MessagingException(e);
    }
  }

  Connection getConn() {
    return conn;
  }

  public final String getUser() {
    return user;
  }

  @Override
  public Q createTempQ() throws MessagingException {
    TemporaryQueue queue = null;
    try {
      queue = consumer_session.createTemporaryQueue();
    } catch (JMSException e) {
      throw new MessagingException(e);
    }
    // Registered under the provider queue name, the key that WebsphereMQQ.send uses with
    // Msg.getReplyTo to find the reply-to queue.
    WebsphereMQQ tempQ = new WebsphereMQQ(this, queue);
    WebsphereMQConnFactory.addToLookup(tempQ.getName(), queue);
    tempQs.add(tempQ.getName());
    return tempQ;
  }

  @Override
  public Q findQ(String name) throws MessagingException {
    try {
      // Queue names are upper-cased, so findQ("orders") resolves queue ORDERS; topic names below
      // keep their case.
      return new WebsphereMQQ(this, producer_session.createQueue(name.toUpperCase()));
    } catch (JMSException e) {
      throw new MessagingException(e);
    }
  }

  public Topic findTopic(String name) throws MessagingException {
    try {
      return new WebsphereMQTopic(this, producer_session.createTopic(name));
    } catch (JMSException e) {
      throw new MessagingException(e);
    }
  }

  @Override
  public void close() throws MessagingException {
    // its temporary queues end with the connection
    tempQs.forEach(WebsphereMQConnFactory::removeFromLookup);
    try {
      // Sessions are closed before the connection; if one close throws, the connection is still
      // closed, which closes the sessions left open.
      producer_session.close();
      consumer_session.close();
      consumer_session_filter.close();
      conn.close();
    } catch (JMSException e) {
      // The helper logs instead of throwing, so the first JMSException is the one reported.
      WebsphereMQConnFactory.close(conn);
      throw new MessagingException(e);
    }
  }
}
