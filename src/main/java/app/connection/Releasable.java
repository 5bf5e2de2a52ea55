package app.connection;

/**
 * PooledResponseBody calls release after every pool-or-close attempt.
 */
public interface Releasable {

    /**
     * Release the connection.
     */
    void release();

    /**
     * Cancel the connection.
     */
    void cancel();
}
