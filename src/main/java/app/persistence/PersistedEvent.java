/*
 * Immutable value pairing a numeric id with a transport context and an event, exposed through the
 * k_2 accessors c, d and b. Both references are required non-null at construction, so equals and
 * hashCode can dereference them freely.
 */
package app.persistence;

import java.util.Objects;

import r3.o_2;

final class PersistedEvent extends k_2 {

  private final long id;
  private final o_2 transportContext;
  private final r3.i_2 event;

  PersistedEvent(long id, o_2 transportContext, r3.i_2 event) {
    this.id = id;
    Objects.requireNonNull(transportContext, "Null transportContext");
    this.transportContext = transportContext;
    Objects.requireNonNull(event, "Null event");
    this.event = event;
  }

  @Override
  public r3.i_2 b() {
    return event;
  }

  @Override
  public long c() {
    return id;
  }

  @Override
  public o_2 d() {
    return transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any k_2 is accepted, so equality holds against another k_2 implementation with the same id,
    // context and event.
    if (o instanceof k_2) {
      k_2 that = (k_2) o;
      return (this.id == that.c())
           && (this.transportContext.equals(that.d()))
           && (this.event.equals(that.b()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the 64-bit id into an int by XORing its halves; for id 0x0000000100000005 the cast
    // keeps 1 ^ 5 = 4.
    h$ ^= (int) ((id >>> 32) ^ id);
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + id + ", "
        + "transportContext=" + transportContext + ", "
        + "event=" + event
        + "}";
  }

}
