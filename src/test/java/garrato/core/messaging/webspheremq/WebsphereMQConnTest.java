package garrato.core.messaging.webspheremq;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import garrato.core.TypeSerializer;
import garrato.core.messaging.Conn;
import garrato.core.messaging.ConnFactory;
import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgFilter;
import garrato.core.messaging.Q;
import garrato.core.messaging.Topic;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.QueueManager;

/**
 * The jobs through ConnFactory, Conn, Q and Topic, on the stand-in queue manager.
 */
public class WebsphereMQConnTest {
  /**
   * Static because it is started once for the class, and publishAndSubscribe reads it directly.
   */
  private static BrokerService qm;
  private Conn sender;
  private Conn receiver;
  private final BlockingQueue<Msg> received = new LinkedBlockingQueue<>();

  @BeforeClass
  public static void startQueueManager() throws Exception {
    qm = QueueManager.start();
  }

  @AfterClass
  public static void stopQueueManager() throws Exception {
    qm.stop();
    qm.waitUntilStopped();
  }

  @Before
  public void connect() throws Exception {
    sender = connect("sender");
    receiver = connect("receiver");
  }

  @After
  public void disconnect() throws Exception {
    sender.close();
    receiver.close();
  }

  static Conn connect(String user) throws MessagingException {
    ConnFactory factory = new WebsphereMQConnFactory();
    factory.init(user, "secret", "localhost");
    return factory.createConnection();
  }

  /**
   * Builds a JSON message; the body bytes use the platform default charset.
   */
  static Msg msg(String api, String trackerId, String body) {
    Msg m = new Msg();
    m.setEncoding(TypeSerializer.EncodingType.JSON);
    m.setApi(api);
    m.setTrackerId(trackerId);
    m.setBody(body.getBytes());
    return m;
  }

  @Test
  public void sendAndListen() throws Exception {
    Q q = receiver.findQ("orders");
    // Found as orders but named ORDERS, and the sender reaches it as Orders, so the test expects
    // queue names in upper case.
    assertEquals("ORDERS", q.getName());
    q.listen(received::add);
    Msg m = msg("order.create", "t1", "{}");
    m.setCorrelationId("c1");
    m.setEncoding(TypeSerializer.EncodingType.XML);
    m.setPrincipal("alice");
    m.setInstanceId("i1");
    m.getHeaders().put("region", "eu");
    sender.findQ("Orders").send(m);

    Msg got = received.poll(5, SECONDS);
    assertArrayEquals("{}".getBytes(), got.getBody());
    assertEquals("order.create", got.getApi());
    assertEquals("c1", got.getCorrelationId());
    assertEquals(TypeSerializer.EncodingType.XML, got.getEncoding());
    assertEquals("alice", got.getPrincipal());
    assertEquals("t1", got.getTrackerId());
    assertEquals("i1", got.getInstanceId());
    assertEquals("eu", got.getHeaders().get("region"));
    // User is never set on the sent message; it is expected to come from the sending connection's
    // login, and the status code to default to 200.
    assertEquals("sender", got.getUser());
    assertEquals(200, got.getStatusCode());
  }

  @Test
  public void requestAndReply() throws Exception {
    Q service = receiver.findQ("service");
    service.listen(request -> {
      try {
        // Picks the reply by api: plain uses the two-argument replyTo, and anything else passes
        // 404 explicitly.
        if (request.getApi().equals("plain"))
          service.replyTo(request, "ok".getBytes());
        else
          service.replyTo(request, 404, "missing".getBytes());
      } catch (MessagingException e) {
        // A checked exception cannot leave the listener lambda, so it is rethrown unchecked.
        throw new RuntimeException(e);
      }
    });
    // The temporary queue belongs to the sender's connection; its name goes into each request as
    // replyTo.
    Q replies = sender.createTempQ();
    replies.listen(received::add);
    for (String api : new String[] {"plain", "status"}) {
      Msg request = msg(api, "t1", "request");
      request.setCorrelationId(api);
      request.setReplyTo(replies.getName());
      sender.findQ("service").send(request);
    }

    // Replies are expected in sending order, each carrying the correlationId of its request, and
    // the two-argument replyTo is expected to report 200.
    Msg plain = received.poll(5, SECONDS);
    Msg status = received.poll(5, SECONDS);
    assertEquals("plain", plain.getCorrelationId());
    assertEquals(200, plain.getStatusCode());
    assertArrayEquals("ok".getBytes(), plain.getBody());
    assertEquals("status", status.getCorrelationId());
    assertEquals(404, status.getStatusCode());
    assertArrayEquals("missing".getBytes(), status.getBody());
  }

  @Test
  public void listenWithFilter() throws Exception {
    // Filters combine with AND: of the three messages sent, only the one matching both api x and
    // ti y should arrive.
    receiver.findQ("filtered").listenWithFilter(received::add,
        new MsgFilter("api", "x"), new MsgFilter("ti", "y"));
    Q q = sender.findQ("filtered");
    q.send(msg("x", "z", "api only"));
    q.send(msg("z", "y", "ti only"));
    q.send(msg("x", "y", "both"));

    assertArrayEquals("both".getBytes(), received.poll(5, SECONDS).getBody());
    assertNull(received.poll(500, MILLISECONDS));
  }

  @Test
  public void stopListen() throws Exception {
    Q q = receiver.findQ("stopped");
    q.listen(received::add);
    q.listenWithFilter(received::add, new MsgFilter("api", "x"));
    // One stopListen is expected to end both the plain and the filtered listener on this queue.
    q.stopListen();
    sender.findQ("stopped").send(msg("x", "t1", "late"));

    assertNull(received.poll(500, MILLISECONDS));
  }

  @Test
  public void closeEndsConnection() throws Exception {
    Conn conn = connect("closing");
    String temp = conn.createTempQ().getName();
    conn.close();
    // Closing is expected to drop the temporary queue's name from the factory's reply-to lookup
    // and to make later lookups on the connection throw.
    assertNull(WebsphereMQConnFactory.lookupReplyTo(temp));
    try {
      conn.findQ("closed");
      fail();
    } catch (MessagingException expected) {
    }
  }

  @Test
  public void errorPaths() throws Exception {
    Q q = receiver.findQ("errors");
    try {
      // Called with no filters at all, which is expected to be rejected with
      // IllegalArgumentException.
      q.listenWithFilter(received::add);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    q.listen(received::add);
    Msg m = msg("x", "t1", "unknown reply-to");
    m.setReplyTo("NOT.A.TEMP.QUEUE");
    sender.findQ("errors").send(m);

    // A replyTo naming no known temporary queue is expected to reach the listener as null, while
    // the message itself still arrives.
    assertNull(received.poll(5, SECONDS).getReplyTo());
  }

  @Test
  public void publishAndSubscribe() throws Exception {
    BlockingQueue<Msg> stopped = new LinkedBlockingQueue<>();
    Topic stopping = sender.findTopic("prices");
    // The sender subscribes to its own topic too, so both connections get the first message.
    stopping.listen(stopped::add);
    Topic listening = receiver.findTopic("prices");
    assertEquals("prices", listening.getName());
    listening.listen(received::add);
    stopping.send(msg("x", "t1", "first"));

    assertArrayEquals("first".getBytes(), stopped.poll(5, SECONDS).getBody());
    assertArrayEquals("first".getBytes(), received.poll(5, SECONDS).getBody());
    stopping.stopListen();
    stopping.send(msg("x", "t1", "second"));
    assertArrayEquals("second".getBytes(), received.poll(5, SECONDS).getBody());
    assertNull(stopped.poll(500, MILLISECONDS));
    // a topic used only to send has no subscriber
    sender.findTopic("quotes").send(msg("x", "t1", "unheard"));
    // Reads the broker directly to show that sending alone left no consumer on quotes.
    assertEquals(0, qm.getDestination(new ActiveMQTopic("quotes")).getConsumers().size());
  }
}
