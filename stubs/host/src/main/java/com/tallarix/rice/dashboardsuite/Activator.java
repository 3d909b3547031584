package com.tallarix.rice.dashboardsuite;

/**
 * Stand-in for the host application's dashboard suite plug-in: holds its product tree.
 */
public class Activator {

    private static final Activator plugin = new Activator();

    private final ProductTreeManager productTreeManager = new ProductTreeManager();

    public static Activator getDefault() {
        return plugin;
    }

    public ProductTreeManager getProductTreeManager() {
        return productTreeManager;
    }
}
