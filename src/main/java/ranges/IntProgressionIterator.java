/*
 * Yields ints from first toward last in steps of step, including last itself.
 */
package ranges;

import java.util.NoSuchElementException;

import k7.w_2;

public final class IntProgressionIterator extends w_2 {
   private final int step;
   private final int end;
   private boolean hasMore;
   private int next;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.end = last;
      boolean hasElements;
      // Empty when step is positive and first exceeds last, or, for any other step, when first is
      // below last; next then starts at last so hasNext is false.
      if(step > 0) {
         if(first <= last) {
            hasElements = true;
         } else {
            hasElements = false;
         }
      } else if(first >= last) {
         hasElements = true;
      } else {
         hasElements = false;
      }

      this.hasMore = hasElements;
      int start;
      if(!this.hasMore) {
         start = last;
      } else {
         start = first;
      }

      this.next = start;
   }

   // Returns the current value and advances; the last value is returned once before the iterator ends.
   @Override
   public int a() {
      int value = this.next;
      // The walk stops only when next equals end exactly; e.g. first 1, last 7, step 3 yields 1,
      // 4, 7.
      if(value == this.end) {
         if(!this.hasMore) {
            throw new NoSuchElementException();
         }

         this.hasMore = false;
      } else {
         this.next += this.step;
      }

      return value;
   }

   @Override
   public boolean hasNext() {
      return this.hasMore;
   }
}
