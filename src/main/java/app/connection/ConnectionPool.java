/*
 * Pool that hands out per-route connection handles and can shut down.
 */
package app.connection;

public interface ConnectionPool {

    n3.h_2 getPool();

    IdleConnectionPoller getConnection(m3.b_2 route, Object connectionState);

    void shutdown();
}
