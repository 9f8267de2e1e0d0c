/*
 * Two-argument function type returning R, extending the Kotlin Function interface.
 */
package app.functions;

public interface Function2<P0, P1, R> extends kotlin.Function<R> {
    R apply(P0 p0, P1 p1);
}
