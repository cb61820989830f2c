package util.functional;

import functional.Computation;

/**
 * A computation of one argument; apply maps that argument to a result.
 */
public interface Function<P1,R> extends Computation<R> {
	public R apply(P1 p1);
}
