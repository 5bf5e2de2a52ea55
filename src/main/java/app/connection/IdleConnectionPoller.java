/*
 * Waits up to a timeout for a connection, or closes idle ones.
 */
package app.connection;

import java.util.concurrent.TimeUnit;

public interface IdleConnectionPoller {

    RealConnection poll(long timeout, TimeUnit timeUnit);

    void closeIdle();
}
