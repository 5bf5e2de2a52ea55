package app.connection;

import z2.n_2;

/**
 * Retrieve Route info
 */
public interface RouteHolder extends n_2 {

    /**
     * RealConnection redeclares this and adds connection setup methods.
     */
    m3.b_2 getRoute();
}
