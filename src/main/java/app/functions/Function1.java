/*
 * One-argument function from P0 to R, usable as a Kotlin Function.
 */
package app.functions;

public interface Function1<P0, R> extends kotlin.Function<R> {
    R apply(P0 p0);
}
