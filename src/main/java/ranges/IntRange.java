package ranges;

import u7.g_2;

/**
 * # IntRange
 * Represents an inclusive, ordered range of integers.
 *
 * This class provides functionality for defining a range of ordered integers,
 * allowing for iteration over the range values.
 *
 * @example
 * IntRange range = new IntRange(1, 10);
 */
public final class IntRange extends a_2 {

    public static final Companion COMPANION = new Companion(null);
    private static final IntRange EMPTY = new IntRange(1, 0);

    /**
     * Constructs an inclusive range between two integers.
     *
     * @param start Inclusive start value.
     * @param end Inclusive end value.
     */
    public IntRange(int start, int end) {
        super(start, end, 1);
    }

    /**
     * Checks whether the given value lies within the range (inclusive).
     *
     * @param value Integer to check.
     * @return True if the value is within the start and end bounds.
     */
    public boolean contains(int value) {
        return a() <= value && value <= b();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            if (isEmpty() && ((IntRange) other).isEmpty()) return true;
            return a() == ((IntRange) other).a() && b() == ((IntRange) other).b();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : 31 * a() + b();
    }

    @Override
    public boolean isEmpty() {
        return a() > b();
    }

    @Override
    public String toString() {
        return "" + a() + ".." + b();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(g_2 marker) {
            this();
        }
    }
}
