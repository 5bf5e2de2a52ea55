/*
 * Hooks for a watched response stream to call when it completes, finishes or is aborted.
 * PooledResponseBody uses them to release or close its connection.
 */
package app.connection;

import java.io.IOException;
import java.io.InputStream;

// a listener to check response stream
public interface StreamCallbacks {

    boolean onReadComplete(final InputStream inputStream) throws IOException;

    boolean onReadFinished(final InputStream inputStream) throws IOException;

    boolean onReadAborted(final InputStream inputStream);

}
