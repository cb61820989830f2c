package util.functional;

import functional.Computation;

/**
 * A computation of two arguments; apply combines both into one result.
 */
public interface BiFunction<P1,P2,R> extends Computation<R> {
	public R apply(P1 p1, P2 p2);
}
