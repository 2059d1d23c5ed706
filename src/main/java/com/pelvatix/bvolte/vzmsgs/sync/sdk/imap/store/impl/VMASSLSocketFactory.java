/*
 * Builds TLS sockets whose server certificates are checked by a VMATrustManager set up with the
 * pins given to setCerts, and passes every socket and cipher-suite call to the SSLContext's own
 * factory. The pins are read only when an instance is constructed, so setCerts must be called
 * before getDefault or the constructor for them to apply. Each createSocket overload sends the
 * delegate's socket through bindSocket only when usingInitialSsl is true.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl;

import app.platform.common.util.logging.Log2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Set;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class VMASSLSocketFactory extends SSLSocketFactory {
	private SSLSocketFactory factory;
	private boolean usingInitialSsl = true;
	/**
	 * Shared by all instances and null until setCerts is called. It is handed to each new trust
	 * manager, whose pin check rejects every server while the set is null or empty.
	 */
	private static Set<String> certPins = null;

	public VMASSLSocketFactory(final boolean initialSsl) {
		Log2.d("VMASSLSocketFactory::ctor: usingInitialSsl = " + initialSsl);
		usingInitialSsl = initialSsl;
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// The trust manager is built without the platform-default fallback (false), so a
			// server that fails the pin check is rejected rather than checked again against
			// default trust. The null key managers and null random source leave those choices to
			// the provider's defaults.
			ctx.init(null, new TrustManager[] { new VMATrustManager(certPins, false) }, null); // construct SSL context
			// with our custom trust manager
			factory = ctx.getSocketFactory();
		} catch (final Exception e) {
			// A failure is only logged; the constructor still returns normally, with factory left
			// unset.
			e.printStackTrace();
			Log2.error("VMASSLSocketFactory::ctor: usingInitialSsl = " + e.getMessage());
		}
	}

	public static SocketFactory getDefault() {
		Log2.d("VMASSLSocketFactory::getDefault:");
		return new VMASSLSocketFactory(true);
	}

	public static void setCerts(final Set<String> certs) {
		certPins = certs;
	}

	/**
	 * Returns the socket unchanged, so both branches of each createSocket give the same socket
	 * unless a subclass overrides this hook.
	 */
	protected Socket bindSocket(final Socket socket) {
		return socket;
	}

	@Override
	public Socket createSocket() throws IOException {
		Log2.d("VMASSLSocketFactory::createSocket1:");

		if (usingInitialSsl) {
			return bindSocket(factory.createSocket());
		} else {
			return factory.createSocket();
		}
	}

	@Override
	public Socket createSocket(final String host, final int port) throws IOException {
		Log2.d("VMASSLSocketFactory::createSocket6:");
		if (usingInitialSsl) {
			return bindSocket(factory.createSocket(host, port));
		} else {
			return factory.createSocket(host, port);
		}
	}

	@Override
	public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort)
			throws IOException {
		Log2.d("VMASSLSocketFactory::createSocket5:");
		if (usingInitialSsl) {
			return bindSocket(factory.createSocket(host, port, localHost, localPort));
		} else {
			return factory.createSocket(host, port, localHost, localPort);
		}
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port) throws IOException {
		Log2.d("VMASSLSocketFactory::createSocket4:");
		if (usingInitialSsl) {
			return bindSocket(factory.createSocket(host, port));
		} else {
			return factory.createSocket(host, port);
		}
	}

	@Override
	public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress,
			final int localPort) throws IOException {
		Log2.d("VMASSLSocketFactory::createSocket3:");
		if (usingInitialSsl) {
			return bindSocket(factory.createSocket(address, port, localAddress, localPort));
		} else {
			return factory.createSocket(address, port, localAddress, localPort);
		}
	}

	/**
	 * Layers TLS over a socket that is already connected; autoClose decides whether closing the
	 * TLS socket also closes the underlying one.
	 */
	@Override
	public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
		Log2.d("VMASSLSocketFactory::createSocket2:");
		if (usingInitialSsl) {
			return bindSocket(factory.createSocket(socket, host, port, autoClose));
		} else {
			return factory.createSocket(socket, host, port, autoClose);
		}
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	/**
	 * The returned instance builds its own TLS context like any other and differs only in having
	 * usingInitialSsl false, so its sockets skip bindSocket.
	 */
	public SocketFactory getNonSSLSocketFactory() {
		return new VMASSLSocketFactory(false);
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	public void releaseSocketNetwork() {
	}
}
