package com.jallarix;

import com.jallarix.server.Server;

import org.junit.rules.ExternalResource;

/**
 * Starts the server stand-in on a free port of 127.0.0.1 and points the app's server settings at it for one test.
 */
public class WithServer extends ExternalResource {
    private Server server;

    public Server server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        server = Server.start(0);
        System.setProperty("jallarix.webUrl", "http://127.0.0.1:" + server.port() + "/WRCServer/");
        System.setProperty("jallarix.imageUrl", "http://127.0.0.1:" + server.port() + "/");
    }

    @Override
    protected void after() {
        System.setProperty("jallarix.webUrl", "http://127.0.0.1:9/WRCServer/");
        System.setProperty("jallarix.imageUrl", "http://127.0.0.1:9/");
        server.stop();
    }
}
