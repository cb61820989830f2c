/*
 * Two-argument function returning R, declared as a kotlin.Function subtype.
 */
package util.functional;


public interface BiFunction<P1,P2,R> extends kotlin.Function<R> {
	public R apply(P1 p1, P2 p2);
}
