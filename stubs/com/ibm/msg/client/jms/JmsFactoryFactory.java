package com.ibm.msg.client.jms;

import javax.jms.JMSException;

/**
 * Stand-in for the IBM MQ client's factory of connection factories: whatever the provider, it
 * makes a JmsConnectionFactory that connects to the ActiveMQ broker of standin.QueueManager.
 */
public class JmsFactoryFactory {

  public static JmsFactoryFactory getInstance(String provider) throws JMSException {
    return new JmsFactoryFactory();
  }

  public JmsConnectionFactory createConnectionFactory() throws JMSException {
    return new JmsConnectionFactory();
  }
}
