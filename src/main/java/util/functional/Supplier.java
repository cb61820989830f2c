/*
 * Argument-free producer of R, declared as a kotlin.Function subtype.
 */
package util.functional;


public interface Supplier<R> extends kotlin.Function<R> {
	public R get();
}
