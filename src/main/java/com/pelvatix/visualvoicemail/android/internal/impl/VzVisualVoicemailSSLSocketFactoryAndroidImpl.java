/*
 * Socket factory that can tie every socket it creates to a cellular network with internet access.
 * When asked to, the constructor registers a ConnectivityManager callback and blocks for up to
 * about five seconds until the callback supplies a Network. The callback keeps the network field
 * current; bindSocket and getNonSSLSocketFactory read that field at the time of use.
 * releaseSocketNetwork unregisters the callback once the caller is finished with the factory.
 */
package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.pelvatix.visualvoicemail.api.enums.VoicemailServerConnectionEvent;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.ssl.VzVisualVoicemailSSLSocketFactory;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;

public class VzVisualVoicemailSSLSocketFactoryAndroidImpl extends VzVisualVoicemailSSLSocketFactory {

    //********** Private Attributes ***********
    private final Object mutex = new Object();
    /**
     * Set by onAvailable and cleared by onLost. While it is null, sockets are returned unbound and
     * getNonSSLSocketFactory returns null.
     */
    private Network network = null;
    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;

    //********** Public Methods ****************

    public VzVisualVoicemailSSLSocketFactoryAndroidImpl(Context context, boolean isInitialSsl, boolean bindSocketToCellNetwork) {
        super(isInitialSsl);

        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactoryAndroidImpl::ctor: " +
                "context = " + context +
                ", usingInitialSsl = " + isInitialSsl +
                ", bindSocketToCellularNetwork = " + bindSocketToCellNetwork);

        // Binding needs both a Context, to get the ConnectivityManager, and the flag. Without
        // either, this factory creates sockets on the default network.
        if (context != null && bindSocketToCellNetwork) {
            setupSocketNetwork(context);
        }
    }

    public static SocketFactory getDefault() {
        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactoryAndroidImpl::getDefault:");
        // Built with no Context, so sockets from this instance are never bound to cellular.
        return new VzVisualVoicemailSSLSocketFactoryAndroidImpl(null, false, false);
    }

    @Override
    protected Socket bindSocket(Socket socket) {
        // Copying the field to a local means a concurrent onLost that sets it to null cannot cause
        // a NullPointerException between the check and bindSocket.
        Network network = this.network;
        if (network != null) {
            try {
                // If binding fails, the socket is still returned, unbound. The error is only
                // printed.
                network.bindSocket(socket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return socket;
    }

    @Override
    public SocketFactory getNonSSLSocketFactory() {
        SocketFactory socketFactory = null;
        // A local copy for the same reason as in bindSocket. With no network this returns null,
        // and callers must handle that.
        Network network = this.network;
        if (network != null) {
            socketFactory = network.getSocketFactory();
        }
        return socketFactory;

    }

    @Override
    public void releaseSocketNetwork() {
        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactoryAndroidImpl::releaseSocketNetwork:");
        // If setup never ran (no context, binding off, or an old Android version), there is
        // nothing to unregister.
        ConnectivityManager connectivityManager = this.connectivityManager;
        if (connectivityManager != null) {
            ConnectivityManager.NetworkCallback networkCallback = this.networkCallback;
            if (networkCallback != null) {
                // After a setup timeout has cleared networkCallback, nothing is unregistered here.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    private void setupSocketNetwork(Context context) {
        synchronized (mutex) {
            // Setup is skipped if a network is already known. It is only called from the
            // constructor, so it runs at most once per instance.
            if (network == null) {
                Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactoryAndroidImpl::setupSocketNetwork:");
                // The Network and NetworkRequest APIs start at Lollipop. On older versions no
                // callback is registered and sockets stay unbound.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkRequest.Builder builder = new NetworkRequest.Builder();
                        // Only networks with cellular transport and internet capability match, so
                        // Wi-Fi never satisfies this request.
                        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        NetworkRequest networkRequest = builder.build();
                        networkCallback = new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactoryAndroidImpl::onAvailable: network = " + network);
                                // This runs on a ConnectivityManager callback thread, and the
                                // polling loop below picks up the value.
                                VzVisualVoicemailSSLSocketFactoryAndroidImpl.this.network = network;
                            }

                            @Override
                            public void onLost(Network network) {
                                Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactoryAndroidImpl::onLost: network = " + network);
                                // The callback stays registered so a later releaseSocketNetwork
                                // can unregister it.
                                VzVisualVoicemailSSLSocketFactoryAndroidImpl.this.network = null;
                                // Listeners learn about the loss at once, and later sockets are
                                // created unbound until onAvailable sets a network again.
                                VzVisualVoicemailClient.getInstance().triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent.ERROR,
                                        null, "Network lost", "Cellular transport");
                            }
                        };
                        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);

                        // Make sure that the network is available (will have a value) before moving on
                        Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactoryAndroidImpl::setupSocketNetwork: start waiting");
                        // The loop polls up to 50 times at 100 ms each, about five seconds, and
                        // stops early once a network arrives. An interrupt only ends the current
                        // sleep, and polling continues.
                        int counter = 0;
                        while (counter < 50) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                // Do nothing
                            }
                            if (network != null) {
                                break;
                            }
                            counter++;
                            Logger.getInstance().debug("VzVisualVoicemailSSLSocketFactoryAndroidImpl::setupSocketNetwork: still waiting");
                        }

                        // After a timeout, listeners get an error, the callback is unregistered
                        // and then cleared, so a later onAvailable cannot arrive and
                        // releaseSocketNetwork finds nothing to unregister.
                        if (network == null) {
                            VzVisualVoicemailClient.getInstance().triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent.ERROR,
                                    null, "Unable to get network", "Cellular transport");
                            connectivityManager.unregisterNetworkCallback(networkCallback);
                            networkCallback = null;
                        }
                    }
                }
            }
        }
    }

}
