/*
 * A connection that also exposes its TLS session.
 */
package app.connection;

import javax.net.ssl.SSLSession;

import z2.n_2;

public interface SecureConnection extends z2.h_2, n_2 {

    SSLSession getSslSession();
}
