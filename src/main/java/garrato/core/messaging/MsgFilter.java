package garrato.core.messaging;

/**
 * Lets through only the messages whose field has this value.
 */
public class MsgFilter {
  private final String field;
  private final String value;

  public MsgFilter(String field, String value) {
    this.field = field;
    this.value = value;
  }

  public String getField() {
    return field;
  }

  public String getValue() {
    return value;
  }
}
