package com.prirero.android.api;

/**
 * The app's local HTTP server, where an event database answers on the device.
 */
public class PrireRoServer {

    private final String host;
    private final int port;

    public PrireRoServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
