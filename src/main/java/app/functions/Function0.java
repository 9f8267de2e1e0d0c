package app.functions;

public interface Function0<R> extends n6.c_2<R> {
    R call();
}
