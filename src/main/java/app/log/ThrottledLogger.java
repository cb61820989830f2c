package app.log;

import codec.TextDecoder;
import core.Environment;

public class ThrottledLogger implements Throttle {

    // message displayed at the console during runtime
    static private byte[] message =
            TextDecoder.decode("DQoNCllvdSBhcmUgdXNpbmcgaVRleHQgdW5kZXIgdGhlIEFHUEwuDQoNCklmIHRoaXMgaXMgeW91ciBpbnRlbnRpb24sIHlvdSBoYXZlIHB1Ymxpc2hlZCB5b3VyIG93biBzb3VyY2UgY29kZSBhcyBBR1BMIHNvZnR3YXJlIHRvby4NClBsZWFzZSBsZXQgdXMga25vdyB3aGVyZSB0byBmaW5kIHlvdXIgc291cmNlIGNvZGUgYnkgc2VuZGluZyBhIG1haWwgdG8gYWdwbEBpdGV4dHBkZi5jb20NCldlJ2QgYmUgaG9ub3JlZCB0byBhZGQgaXQgdG8gb3VyIGxpc3Qgb2YgQUdQTCBwcm9qZWN0cyBidWlsdCBvbiB0b3Agb2YgaVRleHQgb3IgaVRleHRTaGFycA0KYW5kIHdlJ2xsIGV4cGxhaW4gaG93IHRvIHJlbW92ZSB0aGlzIG1lc3NhZ2UgZnJvbSB5b3VyIGVycm9yIGxvZ3MuDQoNCklmIHRoaXMgd2Fzbid0IHlvdXIgaW50ZW50aW9uLCB5b3UgYXJlIHByb2JhYmx5IHVzaW5nIGlUZXh0IGluIGEgbm9uLWZyZWUgZW52aXJvbm1lbnQuDQpJbiB0aGlzIGNhc2UsIHBsZWFzZSBjb250YWN0IHVzIGJ5IGZpbGxpbmcgb3V0IHRoaXMgZm9ybTogaHR0cDovL2l0ZXh0cGRmLmNvbS9zYWxlcw0KSWYgeW91IGFyZSBhIGN1c3RvbWVyLCB3ZSdsbCBleHBsYWluIGhvdyB0byBpbnN0YWxsIHlvdXIgbGljZW5zZSBrZXkgdG8gYXZvaWQgdGhpcyBtZXNzYWdlLg0KSWYgeW91J3JlIG5vdCBhIGN1c3RvbWVyLCB3ZSdsbCBleHBsYWluIHRoZSBiZW5lZml0cyBvZiBiZWNvbWluZyBhIGN1c3RvbWVyLg0KDQo=");

    // call counter
    private int callCount = 0;

    // level counter decides which of the thresholds to use to print
    // the message
    private int level = 0;

    // thresholds value, at which level the message should be printed
    // at the console
    final private int thresholds[] = {10000, 5000, 1000};

    // current given threshold value
    private int nextThreshold = thresholds[0];

    /**
     * Decides if we should print out the message to the console,  and
     * prints out the message.
     *
     */
    private void tick() {
        // Post-increment against the old count with a strict comparison, so the message first
        // prints on call 10,002.
        if (callCount++ > nextThreshold) {
            if (Environment.isNoticeEnabled()) {
                // The threshold drops to 5000 after the first print and to 1000 for every print
                // after that. It only advances when notices are enabled.
                nextThreshold = (++level == 1 ? thresholds[1] : thresholds[2]);
                System.out.println(new String(message));
            }
            // The count resets even when notices are disabled, so the threshold then stays at its
            // first value.
            callCount = 0;
        }
    }

    @Override
    public void onTick(long l) {
        // The memory argument is ignored and every call counts as one tick.
        tick();
    }

    @Override
    public Throttle forClass(final Class<?> clazz) {
        // One shared counter serves every class.
        return this;
    }
}
