package com.tallarix.gear.catena.rice;

import com.tallarix.gear.catena.frame.CatenaFrameFactory;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.dashlight.FrameManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator that publishes the shared instance and registers the Catena frame factory with
 * the dashboard frame manager for the lifetime of the bundle.
 */
public class Activator extends AbstractUIPlugin {

    /** The plug-in ID */
    public static final String PLUGIN_ID = "com.tallarix.gear.catena.rice";
    
    /**
     * Resolved once when the class loads, so start and stop always talk to the same frame manager.
     */
    private static final FrameManager frameManager = DashboardSettings.getFrameManager();

    /** The shared instance */
    private static Activator plugin;
    
    /**
     * Shortcut method to get the default activator instance.
     * @return the default activator instance or null.
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Returns the image descriptor for the given image path.
     * 
     * @param path
     *            the plug-in relative path of the image
     * @return the image descriptor for the image or
     *         <code>null<code> if the image could not be loaded
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * @see org.eclipse.core.runtime.Plugin#start(BundleContext context)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set before the factory is registered so code reached through the factory can already use
        // getDefault().
        plugin = this;
               
        // The "catena" key must match the one passed to unregisterGearFrameFactory in stop.
        frameManager.registerGearFrameFactory("catena", new CatenaFrameFactory());
    }

    /**
     * @see org.eclipse.core.runtime.Plugin#stop(BundleContext context)
     */
    public void stop(BundleContext context) throws Exception {
    	// Unregistered before super.stop so no new Catena frames are created while the bundle
    	// shuts down.
    	frameManager.unregisterGearFrameFactory("catena");	
        super.stop(context);
    }
}
