/*
 * Stand-in for the PIN-pad library's keyboard listener (lollipin, not to be had here): the type of
 * KeyboardButtonView.q, told when a full PIN has been typed. Written from SecurityPinScreensActivity's use.
 */
package listener;

public interface LockListener {

    void onUnlocked();
}
