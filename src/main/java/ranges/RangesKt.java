/*
 * Static helpers pick the larger or smaller of two ints or longs, and build a descending
 * progression.
 */
package ranges;

class RangesKt extends e_2 {
   public static final int maxInt(int a, int b) {
      return a >= b?a:b;
   }

   public static final long maxLong(long a, long b) {
      return a >= b?a:b;
   }

   public static final int minInt(int a, int b) {
      return a <= b?a:b;
   }

   public static final long minLong(long a, long b) {
      return a <= b?a:b;
   }

   public static final a_2 descending(int start, int end) {
      // Passes the bounds with a step of -1 to a_2.r.a.
      return a_2.r.a(start, end, -1);
   }
}
