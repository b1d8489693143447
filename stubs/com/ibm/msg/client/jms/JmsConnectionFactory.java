package com.ibm.msg.client.jms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Stand-in for the IBM MQ client's connection factory: it keeps the properties it is given and
 * hands the connection to ActiveMQ at tcp://XMSC_WMQ_HOST_NAME:XMSC_WMQ_PORT.
 */
public class JmsConnectionFactory {
  private final Map<String, Object> properties = new HashMap<>();

  public void setStringProperty(String name, String value) throws JMSException {
    properties.put(name, value);
  }

  public void setIntProperty(String name, int value) throws JMSException {
    properties.put(name, value);
  }

  public Connection createConnection(String user, String password) throws JMSException {
    String url = "tcp://" + properties.get("XMSC_WMQ_HOST_NAME") + ":" + properties.get("XMSC_WMQ_PORT");
    return new ActiveMQConnectionFactory(url).createConnection(user, password);
  }
}
