package net.dranerex.util;

public final class Throwables {

    private Throwables() {}

    /**
     * Hands back a RuntimeException as it is and throws an Error as it is; any other throwable
     * comes back wrapped in a RuntimeException that keeps it as its cause.
     */
    public static RuntimeException toUnchecked(Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            return (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        return new RuntimeException(throwable);
    }
}
