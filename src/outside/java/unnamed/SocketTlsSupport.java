/*
 * Contract for testing whether an SSL socket is handled and obtaining an adapter for it.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

public interface SocketTlsSupport {

    boolean isSupported(SSLSocket sslSocket);

    TlsSocketAdapter getAdapter(SSLSocket sslSocket) throws NoSuchMethodException;
}
