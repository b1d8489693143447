package garrato.core.messaging;

/**
 * Receives the messages of a queue or topic that it listens on.
 */
public interface MsgListener {
  void onMsg(Msg m);
}
