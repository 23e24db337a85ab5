/*
 * check() throws a CANCELLED AuthenticationException when isCancelled() is true or the current
 * thread is interrupted.
 */
package gg.sybemex.accounts.auth;

@FunctionalInterface
public interface Cancellation {
    boolean isCancelled();

    default void check() {
        // isInterrupted() leaves the thread's interrupt flag set.
        if (isCancelled() || Thread.currentThread().isInterrupted()) {
            throw new AuthenticationException(AuthenticationException.Reason.CANCELLED);
        }
    }

    /**
     * Never reports cancellation itself, but check() still aborts on a thread interrupt.
     */
    Cancellation NONE = () -> false;
}
