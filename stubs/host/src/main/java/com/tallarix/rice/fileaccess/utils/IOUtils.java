package com.tallarix.rice.fileaccess.utils;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.runtime.Plugin;

/**
 * Stand-in for the host's file access helpers.
 */
@SuppressWarnings("restriction")
public class IOUtils {

    /**
     * @return the folder of that name in the plug-in bundle's own storage, on the local file
     *         system; it is not created here
     */
    public static IFileStore getGlobalPluginFileStore(String name, Plugin plugin) {
        return new LocalFile(plugin.getBundle().getDataFile(name));
    }
}
