package standin;

import garrato.core.GarraToPropertiesLoader;

import org.apache.activemq.broker.BrokerService;

/**
 * Stand-in for the IBM MQ queue manager: a non-persistent ActiveMQ broker on websphereMQ.host and
 * websphereMQ.port of garrato.properties.
 */
public class QueueManager {

  public static BrokerService start() throws Exception {
    GarraToPropertiesLoader props = GarraToPropertiesLoader.getInstance();
    BrokerService broker = new BrokerService();
    broker.setPersistent(false);
    broker.setUseJmx(false);
    broker.addConnector("tcp://" + props.getProperty("websphereMQ.host") + ":" + props.getProperty("websphereMQ.port"));
    broker.start();
    return broker;
  }

  public static void main(String[] args) throws Exception {
    start().waitUntilStopped();
  }
}
