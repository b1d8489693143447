package com.ibm.msg.client.wmq;

/**
 * Stand-in for the IBM MQ client's constants: only the value the code names.
 */
public interface WMQConstants {
  // connection mode: client, over TCP
  int WMQ_CM_CLIENT = 1;
}
