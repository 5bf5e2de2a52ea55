/*
 * Wraps a response entity and ties the end of its content to the fate of its connection. m() wraps
 * the inner stream in a WatchedInputStream that receives this object as its callbacks. When the
 * content is written out through a(...), or the stream completes or finishes, the connection goes
 * back to the pool if keepAlive is set and is closed otherwise. In both cases release() runs
 * afterwards in a finally block. An aborted read or cancel() only cancels the connection.
 */
package app.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * Wraps a response entity and releases or closes its connection once the content is done with.
 */
public class PooledResponseBody extends r3.d_2 implements Releasable, StreamCallbacks {

    protected RealConnection conn;

    /**
     * True if the connection is handed back for reuse instead of being closed
     */
    protected final boolean keepAlive;

    public PooledResponseBody(final z2.j_2 responseEntity,
                              final RealConnection conn2,
                              final boolean keepAlive) {
        super(responseEntity);
        b4.a_2.g(conn2, "Connection");
        this.conn = conn2;
        this.keepAlive = keepAlive;
    }

    /**
     * Once the connection field is null, this method does nothing.
     */
    private void releaseOrClose() throws IOException {
        if (this.conn == null) {
            return;
        }
        try {
            if (keepAlive) {
                // Release connection back to the pool
                b4.d_2.a(d);
                this.conn.releaseToPool();
            } else {
                conn.closeConnection();
            }
        } finally {
            releaseConnection();
        }
    }

    @Override
    public void a(final OutputStream outstream) throws IOException {
        super.a(outstream);
        // Writing the content out counts as consuming it, so the connection is handed back or
        // closed straight after.
        releaseOrClose();
    }


    @Override
    public boolean onReadComplete(final InputStream inputStream) throws IOException {
        try {
            if (conn != null) {
                if (keepAlive) {
                    // This result is captured before the stream is closed. If closing then throws
                    // a SocketException, that exception is rethrown only when this value was true.
                    boolean valid = conn.a();
                    try {
                        inputStream.close();
                        conn.releaseToPool();
                    } catch (SocketException ex) {
                        if (valid) {
                            throw ex;
                        }
                    }
                } else {
                    conn.closeConnection();
                }
            }
        } finally {
            releaseConnection();
        }

        // Each callback in this class returns false.
        return false;
    }

    @Override
    public boolean onReadFinished(final InputStream inputStream) throws IOException {
        try {
            if (conn != null) {
                if (keepAlive) {
                    inputStream.close();
                    conn.releaseToPool();
                } else {
                    conn.closeConnection();
                }
            }
        } finally {
            releaseConnection();
        }

        return false;
    }

    @Override
    public boolean onReadAborted(final InputStream inputStream) {
        if (conn != null) {
            // Only cancels; release() is not called on this path.
            conn.cancel();
        }
        return false;
    }

    @Override
    public void cancel() {
        if (conn != null) {
            conn.cancel();
        }
    }

    @Override
    public boolean l() {
        return false;
    }

    @Override
    public InputStream m() {
        // The stream is rewrapped on every call, and each wrapper reports back to this object.
        return new WatchedInputStream(d.m(), this);
    }

    protected void releaseConnection() {
        if (this.conn != null) {
            this.conn.release();
        }
    }
}
