package garrato.core.messaging.webspheremq;

import garrato.core.TypeSerializer;
import garrato.core.messaging.Conn;
import garrato.core.messaging.ConnFactory;
import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.Q;

import java.util.concurrent.CountDownLatch;

/**
 * Example, no test: a serving side answers each request with its body in upper case; the caller
 * sends each argument as a request and prints each reply. Needs the stand-in queue manager.
 */
public class ReplyExample {

  public static void main(String[] args) throws Exception {
    ConnFactory factory = new WebsphereMQConnFactory();
    factory.init("example", "secret", "localhost");
    Conn conn = factory.createConnection();

    Q service = conn.findQ("upper");
    service.listen(request -> {
      try {
        service.replyTo(request, new String(request.getBody()).toUpperCase().getBytes());
      } catch (MessagingException e) {
        e.printStackTrace();
      }
    });

    CountDownLatch replies = new CountDownLatch(args.length);
    Q replyQ = conn.createTempQ();
    replyQ.listen(reply -> {
      System.out.println(new String(reply.getBody()) + " " + reply.getStatusCode());
      replies.countDown();
    });
    for (String arg : args) {
      Msg request = new Msg();
      request.setEncoding(TypeSerializer.EncodingType.JSON);
      request.setBody(arg.getBytes());
      request.setReplyTo(replyQ.getName());
      service.send(request);
    }
    replies.await();
    conn.close();
  }
}
