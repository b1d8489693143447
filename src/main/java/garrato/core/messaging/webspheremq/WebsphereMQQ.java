/*
 * Wraps one JMS queue for sending, replying and listening on a WebsphereMQConn. Outgoing Msg
 * objects become BytesMessages through WebsphereMQUtil and go out on one unbound non-persistent
 * producer. send attaches a reply-to queue taken from the factory lookup, and replyTo answers to
 * the reply-to destination of a received message. Each listen or listenWithFilter call adds a
 * consumer that stopListen later closes.
 */
package garrato.core.messaging.webspheremq;

import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgFilter;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Q;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;

public class WebsphereMQQ implements Q {

  private javax.jms.Queue q;
  private WebsphereMQConn conn;
  private MessageProducer producer;
  // consumers are stored so that they can be closed in stopListen
  private List<MessageConsumer> consumers = Collections.synchronizedList(new ArrayList<MessageConsumer>());

  /**
   * Every findQ or createTempQ call builds a new instance and so a new producer on the shared
   * producer session.
   */
  WebsphereMQQ(WebsphereMQConn conn, javax.jms.Queue q) throws MessagingException {
    this.conn = conn;
    this.q = q;
    try {
      //producer is not bound to any destination
      producer = conn.producer_session.createProducer(null);
      producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
    } catch (JMSException e) {
      throw new MessagingException(e);
    }
  }

  @Override
  public String getName() {
    try {
      return q.getQueueName();
    } catch (JMSException e) {
      WebsphereMQConnFactory.LOG.error("", e);
      return null;
    }
  }

  @Override
  public void send(Msg m) throws MessagingException {
    try {
      BytesMessage msg = WebsphereMQUtil.getMessage(conn, m);
      // A reply-to name not in the lookup gives null, so the message goes out with no reply-to.
      msg.setJMSReplyTo(WebsphereMQConnFactory.lookupReplyTo(m.getReplyTo()));
      // Sent with priority 0 and the Msg expiry as time-to-live.
      producer.send(q, msg, DeliveryMode.NON_PERSISTENT, 0, m.getExpiry());
    } catch (JMSException e) {
      throw new MessagingException(e);
    }
  }

  @Override
  public void replyTo(Msg incoming, byte[] outgoing) throws MessagingException {
    replyTo(incoming, 200, outgoing);
  }

  @Override
  public void replyTo(Msg incoming, int statusCode, byte[] outgoing) throws MessagingException {
    // The incoming Msg is reused, keeping its correlation id, api and tracker fields, with its
    // body replaced by the reply.
    incoming.setBody(outgoing);
    try {
      BytesMessage jmsMsg = WebsphereMQUtil.getMessage(conn, incoming);
      // Overwrites the sc of 200 set by getMessage; replyTo(m, 404, b) sends sc 404.
      jmsMsg.setIntProperty("sc", statusCode);
      // incoming must come from a listener, since getMsg stored the received BytesMessage as its
      // native Msg; its JMSReplyTo is the destination.
      producer.send(((BytesMessage)incoming.getNativeMsg()).getJMSReplyTo(), jmsMsg);
    } catch (JMSException e) {
      throw new MessagingException(e);
    }
  }

  @Override
  public void listen(final MsgListener l) throws MessagingException {
    try {
      MessageConsumer consumer = conn.consumer_session.createConsumer(q);
      // A JMSException while converting is logged and the message is not passed to the listener.
      consumer.setMessageListener(message -> {
        try {
          l.onMsg(WebsphereMQUtil.getMsg((BytesMessage) message));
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
  public void listenWithFilter(MsgListener l, MsgFilter... filters) throws MessagingException {
    // At least one filter is needed, since the trailing-AND removal below would fail on an empty
    // string.
    if (filters.length == 0)
      throw new IllegalArgumentException("Invalid filters, nothing specified");
    // For example, filters (api, x) and (ti, y) give "api='x' AND ti='y'".
    String filter = "";
    for (MsgFilter f : filters) {
      // Headers
      filter += f.getField() + "=" + "'" + f.getValue() + "'" + " AND ";
    }
    // remove trailing AND
    filter = filter.substring(0, filter.length() - " AND ".length());

    try {
      // Fields name message properties, so a user header needs its GARRATO- prefix, as getMessage
      // writes it.
      MessageConsumer consumer = conn.consumer_session_filter.createConsumer(q, filter);
      consumer.setMessageListener(message -> {
        try {
          l.onMsg(WebsphereMQUtil.getMsg((BytesMessage) message));
          message.acknowledge();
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
    // Closes and removes every stored consumer, so later listen calls start from an empty list.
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
