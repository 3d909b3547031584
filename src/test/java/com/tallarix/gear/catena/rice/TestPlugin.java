/*
 * start launches an OSGi framework on first use, keeps its bundle context in a static field for
 * every later call, and starts each new plugin with that context. The port helpers and the control
 * finder serve the loader, preference page and wizard tests.
 */
package com.tallarix.gear.catena.rice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The plug-in's activator for tests: plain JUnit has no running Platform, so its only change is a
 * file-backed preference store, and it is started with the system bundle context of an embedded
 * Equinox framework.
 */
public class TestPlugin extends Activator {

    private static BundleContext context;

    private final PreferenceStore store;

    /**
     * The store is not loaded from the new empty file, so each plugin starts with no stored
     * values.
     */
    private TestPlugin(String file) {
        store = new PreferenceStore(file);
    }

    @Override
    public IPreferenceStore getPreferenceStore() {
        return store;
    }

    public static TestPlugin start() throws Exception {
        if (context == null) {
            Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(
                    Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString()));
            framework.start();
            context = framework.getBundleContext();
        }
        TestPlugin plugin = new TestPlugin(Files.createTempFile("catena", ".prefs").toString());
        plugin.start(context);
        return plugin;
    }

    public void stop() throws Exception {
        stop(context);
    }

    /**
     * Port 0 lets the system pick a free port; the socket closes when the method returns, leaving
     * that port unbound for the caller.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    public static boolean listens(int port) {
        // A refused or failed connection throws IOException and gives false, so true means
        // something accepted on the loopback address.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The controls of a type under the parent, in the order they were made. */
    public static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
        // Depth first: a child Composite's descendants are added right after it, so a parent
        // holding Text a, a Composite with Text b, then Text c gives a, b, c.
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(controls((Composite) child, type));
            }
        }
        return found;
    }
}
