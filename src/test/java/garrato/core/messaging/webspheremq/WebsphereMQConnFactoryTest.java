package garrato.core.messaging.webspheremq;

import static org.junit.Assert.assertNotNull;

import garrato.core.messaging.ConnFactory;
import garrato.core.messaging.MessagingException;

import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

import standin.QueueManager;

/**
 * The connect job, with and without the stand-in queue manager listening.
 */
public class WebsphereMQConnFactoryTest {

  private ConnFactory factory() {
    ConnFactory factory = new WebsphereMQConnFactory();
    factory.init("app", "secret", "localhost");
    return factory;
  }

  @Test
  public void connectsToQueueManager() throws Exception {
    BrokerService qm = QueueManager.start();
    try {
      assertNotNull(factory().createConnection().findQ("connect"));
    } finally {
      qm.stop();
      // Waiting until the broker has stopped means a later test that expects nothing listening
      // cannot still reach it.
      qm.waitUntilStopped();
    }
  }

  @Test(expected = MessagingException.class)
  public void noQueueManagerListening() throws Exception {
    factory().createConnection();
  }
}
