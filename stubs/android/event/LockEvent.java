/*
 * Stand-in for the PIN-pad library's key event (lollipin, not to be had here): one key press on the
 * pad, handed to AppLockActivity.j(LockEvent). Written from SecurityPinScreensActivity's use.
 */
package event;

/**
 * A key pressed on the PIN pad: a digit 0-9, or -1 for the key that deletes the last digit.
 */
public class LockEvent {

    private final int id;

    public LockEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
