/*
 * One-argument function returning R, declared as a kotlin.Function subtype.
 */
package util.functional;


public interface Function<P1,R> extends kotlin.Function<R> {
	public R apply(P1 p1);
}
