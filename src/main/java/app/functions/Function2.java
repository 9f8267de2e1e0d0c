package app.functions;

public interface Function2<P0, P1, R> extends n6.c_2<R> {
    R apply(P0 p0, P1 p1);
}
