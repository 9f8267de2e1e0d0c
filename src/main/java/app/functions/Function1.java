package app.functions;

public interface Function1<P0, R> extends n6.c_2<R> {
    R apply(P0 p0);
}
