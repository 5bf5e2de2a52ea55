/*
 * A routed, possibly TLS connection that is connected or opened with a context and listener. It
 * ends up either released to the pool or closed.
 */
package app.connection;

public interface RealConnection extends RouteHolder, SecureConnection, Releasable {

    void connect(m3.b_2 route, a4.e_2 context, z3.d_2 listener);

    void setState(Object state);

    void open(final a4.e_2 context, final z3.d_2 listener);

    @Override
    m3.b_2 getRoute();

    void releaseToPool();

    void closeConnection();

}
