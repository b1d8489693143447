/*
 * Converts between the framework's Msg and a JMS BytesMessage. getMessage writes the body,
 * correlation id, expiry, fixed header properties and prefixed user headers, and getMsg reads the
 * same properties back. WebsphereMQQ and WebsphereMQTopic send through getMessage and hand
 * received messages to listeners through getMsg.
 */
package garrato.core.messaging.webspheremq;

import garrato.core.TypeSerializer;
import garrato.core.messaging.Msg;

import java.util.Enumeration;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WebsphereMQUtil {
  private static final Logger LOG = LoggerFactory.getLogger(WebsphereMQUtil.class);
  /**
   * User headers travel with this prefix; header "region" goes out as property "GARRATO-region",
   * and getMsg strips the prefix to restore "region".
   */
  private static final String PROPERTY_PREFIX = "GARRATO-";
  private static final String PROPERTY_NAME_USERID = "USERID";

  static BytesMessage getMessage(WebsphereMQConn conn, Msg m) throws JMSException {
    // Created on the producer session of the given connection, the same session the sending
    // producer belongs to.
    BytesMessage jmsMsg = conn.producer_session.createBytesMessage();
    jmsMsg.setJMSCorrelationID(m.getCorrelationId());
    jmsMsg.setStringProperty("api", m.getApi());

    jmsMsg.writeBytes(m.getBody());

    jmsMsg.setJMSExpiration(m.getExpiry());
    // Every message starts with status 200; WebsphereMQQ.replyTo overwrites it.
    jmsMsg.setIntProperty("sc", 200);
    // The sender is the connection's user, not a Msg field; getMsg stores it with setUser.
    jmsMsg.setStringProperty(PROPERTY_NAME_USERID, conn.getUser());
    jmsMsg.setStringProperty("enc", m.getEncoding().toString());
    jmsMsg.setStringProperty("pn", m.getPrincipal());
    jmsMsg.setStringProperty("ti", m.getTrackerId());
    jmsMsg.setStringProperty("ii", m.getInstanceId());
    // user defined headers
    for (Map.Entry<String, String> entry : m.getHeaders().entrySet()) {
      jmsMsg.setStringProperty(PROPERTY_PREFIX + entry.getKey(), entry.getValue());
    }
    return jmsMsg;
  }

  static Msg getMsg(BytesMessage msg) throws JMSException {
    Msg m = new Msg();
    m.setNativeMsg(msg);
    // enc must hold an EncodingType constant name as written by getMessage, or valueOf throws an
    // unchecked exception.
    m.setEncoding(TypeSerializer.EncodingType.valueOf(msg.getStringProperty("enc")));
    m.setCorrelationId(msg.getJMSCorrelationID());
    m.setApi(msg.getStringProperty("api"));
    try {
      Enumeration propertyNames = msg.getPropertyNames();
      while (propertyNames.hasMoreElements()) {
        String propName = propertyNames.nextElement().toString();
        if (propName.startsWith(PROPERTY_PREFIX))
          m.getHeaders().put(propName.substring(PROPERTY_PREFIX.length()), msg.getStringProperty(propName));
      }
    } catch (Exception e) {
      LOG.error("Failed to extract properties from JMS Message.", e);
      throw new JMSException("Failed to extract properties from JMS Message: " + e.getMessage());
    }
    m.setStatusCode(msg.getIntProperty("sc"));
    m.setUser(msg.getStringProperty(PROPERTY_NAME_USERID));
    m.setPrincipal(msg.getStringProperty("pn"));
    m.setTrackerId(msg.getStringProperty("ti"));
    m.setInstanceId(msg.getStringProperty("ii"));
    if (msg.getJMSReplyTo() != null)//replyTo not needed for topics
      m.setReplyTo(msg.getJMSReplyTo().toString());
    // The body is read in full into an array sized from getBodyLength.
    byte[] body = new byte[(int) msg.getBodyLength()];
    msg.readBytes(body);
    m.setBody(body);
    return m;
  }
}
