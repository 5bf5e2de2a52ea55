/*
 * Gives how long a connection may be kept alive after a response.
 */
package app.connection;

import z2.r_2;

public interface KeepAliveStrategy {

    long getKeepAliveDuration(r_2 response, a4.e_2 context);
}
