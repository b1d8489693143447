package garrato.core.messaging.webspheremq;

import com.ibm.msg.client.jms.JmsConnectionFactory;
import com.ibm.msg.client.jms.JmsFactoryFactory;
import com.ibm.msg.client.wmq.WMQConstants;

import garrato.core.GarraToPropertiesLoader;
import garrato.core.messaging.Conn;
import garrato.core.messaging.ConnFactory;
import garrato.core.messaging.MessagingException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * init only stores the credentials and hosts; the connection settings themselves are read from the
 * properties loader on every createConnection.
 */
public class WebsphereMQConnFactory implements ConnFactory {
  static final Logger LOG = LoggerFactory.getLogger("WebSphereMQ");
  /**
   * Shared by every connection in the JVM: temporary queue name to Queue. It is filled by
   * createTempQ and read by WebsphereMQQ.send to set JMSReplyTo; WebsphereMQConn.close removes the
   * entries of its connection.
   */
  private static final Map<String, Queue> lookup = Collections.synchronizedMap(new HashMap<>());
  private String[] address;
  private String userID;
  private String password;

  static Queue lookupReplyTo(String name) {
    return lookup.get(name);
  }

  static void addToLookup(String name, Queue q) {
    lookup.put(name, q);
  }

  static void removeFromLookup(String name) {
    lookup.remove(name);
  }

  @Override
  public void init(String userID, String password, String... hosts) {
    this.address = hosts;
    this.userID = userID;
    this.password = password;
  }

  @Override
  public Conn createConnection() throws MessagingException {
    Connection conn = null;
    try {
      JmsFactoryFactory ff = JmsFactoryFactory.getInstance("com.ibm.msg.client.wmq");
      JmsConnectionFactory cf = ff.createConnectionFactory();
      //connect in client mode
      cf.setStringProperty("XMSC_WMQ_HOST_NAME", GarraToPropertiesLoader.getInstance().getProperty("websphereMQ.host"));
      // A missing or non-numeric port property throws NumberFormatException, which is not wrapped
      // in MessagingException.
      cf.setIntProperty("XMSC_WMQ_PORT", Integer.parseInt(GarraToPropertiesLoader.getInstance().getProperty("websphereMQ.port")));
      cf.setStringProperty("XMSC_WMQ_CHANNEL", GarraToPropertiesLoader.getInstance().getProperty("websphereMQ.channel"));
      cf.setIntProperty("XMSC_WMQ_CONNECTION_MODE", WMQConstants.WMQ_CM_CLIENT);
      cf.setStringProperty("XMSC_WMQ_QUEUE_MANAGER", GarraToPropertiesLoader.getInstance().getProperty("websphereMQ.qmngr"));
      // Model queue used when createTempQ asks for a temporary queue.
      cf.setStringProperty("XMSC_WMQ_TEMPORARY_MODEL", GarraToPropertiesLoader.getInstance().getProperty("websphereMQ.modelq"));
      // the user ID and password are passed to the connection
      conn =  cf.createConnection(userID, password);
      // The connection must be started before any consumer receives messages.
      conn.start();
      return new WebsphereMQConn(conn, userID);
    } catch (JMSException e) {
      LOG.error("Connection failure, Exception: " + e.getMessage());
      close(conn);
      throw new MessagingException(e);
    } catch (MessagingException e) {
      // a session could not be created on the opened connection
      close(conn);
      throw e;
    }
  }

  // closes a connection that a failure left open; a failing close is logged only
  static void close(Connection conn) {
    if (conn == null)
      return;
    try {
      conn.close();
    } catch (JMSException e) {
      LOG.error("", e);
    }
  }
}
