package com.tallarix.gear.rice.sharecentre;

import com.tallarix.gear.catena.proxy.CatenaProxyServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host application's share centre tracker: keeps the servers that share the
 * host's devices and starts each one it is given.
 */
public class SharedDeviceTracker {

    private static final Logger logger = LoggerFactory.getLogger(SharedDeviceTracker.class);

    private static final SharedDeviceTracker instance = new SharedDeviceTracker();

    private final List<CatenaProxyServer> servers = new CopyOnWriteArrayList<>();

    public static SharedDeviceTracker getInstance() {
        return instance;
    }

    public void addServer(CatenaProxyServer server) {
        servers.add(server);
        try {
            server.start();
        } catch (Exception e) {
            logger.error("Could not start the shared server: " + e.getMessage(), e);
        }
    }

    public void removeServer(CatenaProxyServer server) {
        servers.remove(server);
    }
}
