package com.tallarix.gear.rice;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Stand-in for the host application's gear plug-in: serves the images of its bundle.
 */
public class GearRicePlugin {

    /**
     * @return the image at the bundle-relative path, or the missing image when there is none
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return ImageDescriptor.createFromURL(GearRicePlugin.class.getResource("/" + path));
    }
}
