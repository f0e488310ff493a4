/*
 * Conscrypt-based TLS socket adapter. Each socket method first checks that the socket is a
 * Conscrypt socket; other sockets get null or are left unchanged.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

/**
 * Socket adapter that reads and sets the application protocols through Conscrypt when the socket
 * is a Conscrypt socket.
 */
public final class qq implements TlsSocketAdapter {
    public static final ConscryptAdapterFactory INSTANCE = new ConscryptAdapterFactory();

    @Override
    public final boolean isConscrypt(final SSLSocket sslSocket) {
        return Conscrypt.isConscrypt(sslSocket);
    }

    @Override
    public final String getApplicationProtocol(SSLSocket sslSocket) {
        if (isConscrypt(sslSocket)) {
            return Conscrypt.getApplicationProtocol(sslSocket);
        } else {
            return null;
        }
    }

    @Override
    public final boolean isAvailable() {
        // Availability comes from the shared ConscryptSupport flag.
        boolean available = ConscryptSupport.available;
        return ConscryptSupport.available;
    }

    @Override
    public final void configure(
            SSLSocket sslSocket,
            String hostname,
            List protocols) {
        // A null protocol list throws before any socket work; hostname is not used.
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        if (this.isConscrypt(sslSocket)) {
            // Session tickets are switched on, then the protocol list is converted to ALPN names
            // and copied into a String array for Conscrypt.
            Conscrypt.setUseSessionTickets(sslSocket, true);
            PlatformRegistry platform = PlatformRegistry.instance;
            Conscrypt.setApplicationProtocols(sslSocket, (String[]) ProtocolNames.alpnNames(protocols).toArray(new String[0]));
        }
    }
}
