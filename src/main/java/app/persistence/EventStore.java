/*
 * Declares a closeable event store partitioned by transport context. persist returns a k_2 handle,
 * and recordFailure and deleteEvents take those handles back; per-context last-event times and
 * pending checks sit alongside.
 */
package app.persistence;

import java.io.Closeable;

import r3.o_2;

public interface EventStore extends Closeable {

  public Iterable<o_2> getTransportContexts();

  public void recordLastEventTime(o_2 transportContext, long timestamp);

  public k_2 persist(o_2 transportContext, r3.i_2 event);

  public void recordFailure(Iterable<k_2> events);

  public void deleteEvents(Iterable<k_2> events);

  public int getEventCount();

  public long getLastEventTime(o_2 transportContext);

  public boolean hasPendingEvents(o_2 transportContext);

  public Iterable<k_2> loadEvents(o_2 transportContext);
}
