/*
 * Zero-argument callback returning R, also typed as a Kotlin Function.
 */
package app.functions;

public interface Function0<R> extends kotlin.Function<R> {
    R call();
}
