package util.functional;

import functional.Computation;

/**
 * A computation that takes no argument and produces its result through get().
 */
public interface Supplier<R> extends Computation<R> {
	public R get();
}
