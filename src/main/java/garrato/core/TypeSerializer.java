package garrato.core;

/**
 * Holds the encodings that a message body can carry.
 */
public class TypeSerializer {
  public enum EncodingType {
    JSON, XML
  }
}
