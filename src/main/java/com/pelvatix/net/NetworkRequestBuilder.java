package com.pelvatix.net;

import android.annotation.TargetApi;
import android.net.NetworkRequest;

/**
 * Builder for network requests.
 */
@TargetApi(21)
public class NetworkRequestBuilder extends NetworkRequest.Builder {

}
