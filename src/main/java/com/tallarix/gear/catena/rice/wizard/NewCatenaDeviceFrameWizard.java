/*
 * Runs a one-page wizard that turns the page's values into a manual connection settings record for
 * a Catena device and registers it. performFinish first tries to resolve the host and port and
 * asks the user to confirm if that fails. It then fills the persistent settings and handles the
 * certificate, either by copying it into the plugin's certificates store or by recording its path,
 * and finally adds the settings to the manual connection finder and the product tree. The page is
 * built in the constructor and added in addPages.
 */
package com.tallarix.gear.catena.rice.wizard;

import com.tallarix.common.connection.ConnectionManager;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.catena.rice.Activator;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.fileaccess.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewCatenaDeviceFrameWizard extends Wizard implements INewWizard {

    public static final String ID = "com.tallarix.gear.catena.rice.wizard.NewCatenaDeviceFrameWizard"; //$NON-NLS-1$

    /**
     * Used by the page as the default display name.
     */
    public final static String CATENA_FRIENDLY_NAME = "Catena Connection";

    private static final String WINDOW_TITLE = "New Catena Connection";

    private final NewCatenaDeviceFramePage page;

    /**
     * When null, performFinish registers the new connection; otherwise finish returns true without
     * registering anything.
     */
    private FrameWrapper frameWrapper;

    /**
     * Constructor for NewCatenaDeviceFrameWizard.
     */
    public NewCatenaDeviceFrameWizard() {
        super();
        this.page = new NewCatenaDeviceFramePage();
        setNeedsProgressMonitor(true);
    }

    /**
     * Adding the pageData to the wizard.
     */

    @Override
    public void addPages() {
        addPage(page);
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. It
     * builds the connection settings and adds the device.
     */

    @Override
    public boolean performFinish() {

        // add check to ensure that device is connectable

        boolean connectable;
        try {

            // parseInt throws on an empty or non-numeric port, and InetSocketAddress throws for a
            // port outside 0 to 65535; the catch treats both as not connectable. isUnresolved is
            // true when the host name lookup failed.
            InetSocketAddress sock = new InetSocketAddress(page.getIpAddressValue(),
                    Integer.parseInt(page.getPortValue()));

            connectable = !sock.isUnresolved();

        } catch (Exception e) {
            connectable = false;
        }

        if (!connectable) {
            if (!MessageDialog.openQuestion(getShell(), "Warning",
                    "Cannot resolve a connection to " + page.getIpAddressValue() + " on port "
                            + page.getPortValue() + "."
                            + "\nAre you sure you want to add this frame?")) {
                // Returning false keeps the wizard open so the values can be edited.
                return false;
            }
        }

        final ConnectionSettings connectionSettings = new ConnectionSettings("MANUAL");

        connectionSettings.setPersistentSetting("equipmentType", "catena");
        connectionSettings.setPersistentSetting("connectionType",
                (page.isUseSSL() ? "SSL" : "TCP"));
        connectionSettings.setPersistentSetting("access", "full");
        connectionSettings.setPersistentSetting("node-name", page.getNameValue());
        connectionSettings.setPersistentSetting("address", page.getIpAddressValue());
        connectionSettings.setPersistentSetting("node-id", page.getIpAddressValue() + ":" + page.getPortValue());
        connectionSettings.setPersistentSetting("port", page.getPortValue());
        connectionSettings.setTemporarySetting("valid", String.valueOf(true));

        if (page.isImportCertificate()) {
            File certificateFile = new File(page.getCertificatePath());
            IFileStore fs = IOUtils.getGlobalPluginFileStore("certificates", Activator.getDefault());
            try {
                File path = fs.toLocalFile(EFS.NONE, null);
                path.mkdirs();
                File dest = new File(path,
                        page.getIpAddressValue() + "_" + page.getPortValue() + ".crt");

                Files.copy(certificateFile.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);

                connectionSettings.setPersistentSetting("ssl", dest.getAbsolutePath());

            } catch (CoreException | IOException e) {
                // On failure the stack trace is printed, no "ssl" setting is recorded, and
                // finishing continues.
                e.printStackTrace();
            }
        } else {
            // In every other case, any non-empty path text is stored as entered, whatever the SSL
            // flag and trust type are.
            if ((page.getCertificatePath() != null) && !page.getCertificatePath().isEmpty()) {
                connectionSettings.setPersistentSetting("ssl",
                        page.getCertificatePath());
            }
        }

        if (this.frameWrapper == null) {
            ConnectionManager.getDefault().getManualConnectionFinder().addConnectionSettings(connectionSettings);

            // Finishing succeeds only when the product tree returns a non-null result for the
            // added settings.
            if (com.tallarix.rice.dashboardsuite.Activator.getDefault().getProductTreeManager()
                    .addProduct(connectionSettings, true) != null) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
    }

    @Override
    public void createPageControls(final Composite pageContainer) {
        super.createPageControls(pageContainer);
        this.setWindowTitle(NewCatenaDeviceFrameWizard.WINDOW_TITLE);
        // The fixed shell size is applied after the page controls have been created.
        this.getContainer().getShell().setSize(625, 450);
    }

}
