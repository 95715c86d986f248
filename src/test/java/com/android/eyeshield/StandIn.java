package com.android.eyeshield;

import java.io.File;
import java.io.IOException;

import stubserver.StandInServer;

/**
 * Starts the stand-in server on a free port and points the app's service addresses at it.
 */
public class StandIn {

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(new File("stubs/data"));
        int port = server.start(0);
        System.setProperty("eyeshield.server", "http://127.0.0.1:" + port + "/");
        return server;
    }
}
