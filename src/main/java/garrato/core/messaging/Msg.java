/*
 * Carries one message as a mutable bean: a byte body with its encoding, routing fields such as
 * replyTo and correlationId, a status code, identity fields and free-form string headers. The
 * server's own message object can be kept alongside in nativeMsg. Headers are a map created with
 * the object, so callers add entries through getHeaders, since there is no setter.
 */
package garrato.core.messaging;

import garrato.core.TypeSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * A message as a caller sends and receives it; nativeMsg is the server's own message it came in.
 */
public class Msg {
  private Object nativeMsg;
  private TypeSerializer.EncodingType encoding;
  private String correlationId;
  private String api;
  /**
   * Final and never replaced; the getter returns this same live map, so a caller's edits change
   * this message.
   */
  private final Map<String, String> headers = new HashMap<>();
  /**
   * Defaults to 0 until set.
   */
  private int statusCode;
  private String user;
  private String principal;
  private String trackerId;
  private String instanceId;
  private String replyTo;
  /**
   * The setter stores and the getter returns the array itself, so later changes to it show
   * through.
   */
  private byte[] body;
  // time to live in milliseconds, 0 for never
  private long expiry;

  public Object getNativeMsg() {
    return nativeMsg;
  }

  public void setNativeMsg(Object nativeMsg) {
    this.nativeMsg = nativeMsg;
  }

  public TypeSerializer.EncodingType getEncoding() {
    return encoding;
  }

  public void setEncoding(TypeSerializer.EncodingType encoding) {
    this.encoding = encoding;
  }

  public String getCorrelationId() {
    return correlationId;
  }

  public void setCorrelationId(String correlationId) {
    this.correlationId = correlationId;
  }

  public String getApi() {
    return api;
  }

  public void setApi(String api) {
    this.api = api;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPrincipal() {
    return principal;
  }

  public void setPrincipal(String principal) {
    this.principal = principal;
  }

  public String getTrackerId() {
    return trackerId;
  }

  public void setTrackerId(String trackerId) {
    this.trackerId = trackerId;
  }

  public String getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(String instanceId) {
    this.instanceId = instanceId;
  }

  public String getReplyTo() {
    return replyTo;
  }

  public void setReplyTo(String replyTo) {
    this.replyTo = replyTo;
  }

  public byte[] getBody() {
    return body;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  public long getExpiry() {
    return expiry;
  }

  public void setExpiry(long expiry) {
    this.expiry = expiry;
  }
}
