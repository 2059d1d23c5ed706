/*
 * Wraps a TLS socket factory whose trust manager checks the server chain against the certificate
 * pins held by ImapConnectionManager. Every createSocket overload logs, delegates to the wrapped
 * factory with the same arguments, and, when the instance was built with usingInitialSsl true,
 * passes the result through bindSocket. The static getDefault entry point always builds a fresh
 * instance in that mode, so each caller gets its own SSL context.
 */
package com.pelvatix.visualvoicemail.internal.ssl;

import com.pelvatix.visualvoicemail.internal.imap.ImapConnectionManager;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A derived SSLSocketFactory so that we can centralize the socket management
 */
public class VzVisualVoicemailSSLSocketFactory extends SSLSocketFactory {

    /**
     * Chooses only whether each created socket goes through bindSocket; it does not change how the
     * wrapped factory builds sockets.
     */
    private boolean usingInitialSsl = true;
    private SSLSocketFactory factory;

    /**
     * The constructor
     *
     * @param usingInitialSsl Should be true to enforce SSL
     */
    public VzVisualVoicemailSSLSocketFactory(boolean usingInitialSsl) {
        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactory::ctor: usingInitialSsl = " + usingInitialSsl);
        this.usingInitialSsl = usingInitialSsl;
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // The trust manager is built with its default-fallback flag off, so a server chain
            // that fails the system check or the pinned-root check is rejected rather than retried
            // against the platform trust manager.
            sslcontext.init(null,
                    new TrustManager[]{new VzVisualVoicemailTrustManager(ImapConnectionManager.getInstance().getCertPins(), false)}, null);
            factory = sslcontext.getSocketFactory();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns a new instance of our internally managed socket factory
     *
     * @return The socket factory
     */
    public static SocketFactory getDefault() {
        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactory::getDefault:");
        // A new context and trust manager are made per call, so the pins are read again from
        // ImapConnectionManager each time.
        return new VzVisualVoicemailSSLSocketFactory(true);
    }

    /**
     * Hook for binding a created socket; returns it unchanged
     */
    protected Socket bindSocket(Socket socket) {
        // Overriding this changes every socket that an instance with usingInitialSsl true returns,
        // for all six overloads.
        return socket;
    }

    /**
     * The first of 6 expected function, we map the others
     *
     * @return A new SSL socket
     * @throws IOException Any IO exceptions of the socket connection
     */
    public Socket createSocket() throws IOException {
        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactory::createSocket1:");
        if (usingInitialSsl) {
            // Returns an unconnected socket; the connecting overloads below connect during
            // creation.
            return bindSocket(factory.createSocket());
        } else {
            return factory.createSocket();
        }
    }

    public Socket createSocket(String s, int i) throws IOException {
        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactory::createSocket6:");
        if (usingInitialSsl) {
            return bindSocket(factory.createSocket(s, i));
        } else {
            return factory.createSocket(s, i);
        }
    }

    public Socket createSocket(String s, int i, InetAddress inaddr, int j) throws IOException {
        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactory::createSocket5:");
        if (usingInitialSsl) {
            return bindSocket(factory.createSocket(s, i, inaddr, j));
        } else {
            return factory.createSocket(s, i, inaddr, j);
        }
    }

    public Socket createSocket(InetAddress inaddr, int i) throws IOException {
        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactory::createSocket4:");
        if (usingInitialSsl) {
            return bindSocket(factory.createSocket(inaddr, i));
        } else {
            return factory.createSocket(inaddr, i);
        }
    }

    public Socket createSocket(InetAddress inaddr, int i, InetAddress localaddr, int j) throws IOException {
        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactory::createSocket3:");
        if (usingInitialSsl) {
            return bindSocket(factory.createSocket(inaddr, i, localaddr, j));
        } else {
            return factory.createSocket(inaddr, i, localaddr, j);
        }
    }

    /**
     * Layers TLS over an already connected socket; the boolean is passed through as the standard
     * auto-close flag for the underlying socket.
     */
    public Socket createSocket(Socket socket, String s, int i, boolean flag) throws IOException {
        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactory::createSocket2:");
        if (usingInitialSsl) {
            return bindSocket(factory.createSocket(socket, s, i, flag));
        } else {
            return factory.createSocket(socket, s, i, flag);
        }
    }

    /**
     * Cipher suites come from the wrapped TLS factory, not from this class.
     */
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    public SocketFactory getNonSSLSocketFactory() {
        // The returned factory still wraps the same kind of TLS context; false only skips the
        // bindSocket step.
        return new VzVisualVoicemailSSLSocketFactory(false);
    }

    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    /**
     * A function to release the network resources related to this socket factory
     */
    public void releaseSocketNetwork() {
    }
}
