/*
 * Four-argument function type returning R, also seen as a Kotlin Function.
 */
package app.functions;

public interface Function4<P0, P1, P2, P3, R> extends kotlin.Function<R> {
    R apply(P0 p0, P1 p1, P2 p2, P3 p3);
}
