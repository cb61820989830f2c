/*
 * Declares storing an event by timestamp, callback and message id, plus flushing.
 */
package app.persistence;

public interface EventSink {

  void storeEvent(long timestamp, u3.c_2.b_2 callback, String messageId);

  public u3.a_2 getStore();

  public void flush();
}
