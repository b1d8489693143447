package garrato.core.messaging.webspheremq;

import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Topic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;

/**
 * Publish/subscribe destination; every send from here is non-persistent.
 */
public class WebsphereMQTopic implements Topic {

  private javax.jms.Topic t;
  private WebsphereMQConn conn;
  private MessageProducer producer;
  private MessageConsumer consumer;
  // consumers are stored so that they can be closed in stopListen
  private List<MessageConsumer> consumers = Collections.synchronizedList(new ArrayList<>());

  /**
   * Throws JMSException itself, and findTopic wraps it.
   */
  WebsphereMQTopic(WebsphereMQConn conn, javax.jms.Topic t) throws JMSException {
    this.conn = conn;
    this.t = t;
    producer = conn.producer_session.createProducer(null); //producer is not bound to any destination
    producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
  }

  @Override
  public String getName() {
    try {
      return t.getTopicName();
    } catch (JMSException e) {
      WebsphereMQConnFactory.LOG.error("", e);
      return null;
    }
  }

  @Override
  public void send(Msg m) throws MessagingException {
    try {
      producer.send(t, WebsphereMQUtil.getMessage(conn, m), DeliveryMode.NON_PERSISTENT,
          0, m.getExpiry());
    } catch (JMSException e) {
      throw new MessagingException(e);
    }
  }

  @Override
  public void listen(final MsgListener l) throws MessagingException {
    try {
      // The first listen creates the single consumer; every later listen reuses it, so a second
      // call replaces the earlier listener and adds the same consumer to the list again.
      if (consumer == null)
        consumer = conn.consumer_session.createConsumer(t);
      consumer.setMessageListener(message -> {
        try {
          l.onMsg(WebsphereMQUtil.getMsg((javax.jms.BytesMessage) message));
        } catch (JMSException ex) {
          WebsphereMQConnFactory.LOG.error("", ex);
        }
      });
      consumers.add(consumer);
    } catch (JMSException e) {
      throw new MessagingException(e);
    }
  }

  @Override
  public void stopListen() {
    // After this the consumer is closed, so a later listen on the same instance fails and is
    // reported as MessagingException.
    Iterator<MessageConsumer> iter = consumers.iterator();
    while (iter.hasNext()) {
      MessageConsumer c = iter.next();
      try {
        c.close();
      } catch (JMSException e) {
        // ignored, the consumer is removed anyway
      }
      iter.remove();
    }
  }
}
