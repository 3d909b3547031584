/*
 * Opens the new Catena device wizard in a dialog that is created but never shown, finds its fields
 * by creation order, and checks the page's error messages and completeness as text is typed. The
 * finish test wraps the "catena" factory of the shared frame manager in a recorder, so it can
 * inspect the connection settings the wizard builds and the certificate copy they name.
 */
package com.tallarix.gear.catena.rice.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.catena.rice.TestPlugin;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.dashlight.FrameManager;
import com.tallarix.gear.dashlight.GearFrameFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewCatenaDeviceFrameWizardTest {

    private final Shell shell = new Shell(Display.getDefault());

    private final NewCatenaDeviceFrameWizard wizard = new NewCatenaDeviceFrameWizard();

    private NewCatenaDeviceFramePage page;

    private Text hostname;

    private Combo port;

    private Combo trustType;

    private Text certificatePath;

    private Button useSSL;

    @BeforeEach
    void openWizard() throws Exception {
        // Starting the plugin registers the "catena" factory that the finish test wraps.
        TestPlugin.start();
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // create builds the shell and the pages' controls without opening the dialog, so the
        // fields can be found and filled at once.
        dialog.create();
        page = (NewCatenaDeviceFramePage) wizard.getPages()[0];
        Shell wizardShell = dialog.getShell();
        List<Text> texts = TestPlugin.controls(wizardShell, Text.class);
        List<Combo> combos = TestPlugin.controls(wizardShell, Combo.class);
        hostname = texts.get(0);
        certificatePath = texts.get(2);
        useSSL = TestPlugin.controls(wizardShell, Button.class).get(0);
        port = combos.get(0);
        trustType = combos.get(1);
    }

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    /**
     * select and setSelection send no events, so Selection and Modify are fired by hand; trust
     * type index 1 is the choice after which the page asks for a certificate file.
     */
    private void importCertificate() {
        useSSL.setSelection(true);
        useSSL.notifyListeners(SWT.Selection, new Event());
        trustType.select(1);
        trustType.notifyListeners(SWT.Modify, new Event());
    }

    @Test
    void validatesTheFields(@TempDir Path folder) throws Exception {
        assertFalse(page.isPageComplete());
        hostname.setText("bad..host");
        assertEquals("Invalid host name or IP address.", page.getErrorMessage());
        hostname.setText("device-1.example.com");
        assertNull(page.getErrorMessage());
        assertTrue(page.isPageComplete());

        // The port combo is editable: text that is not a number and a number above 65535 give
        // different messages.
        port.setText("62x");
        assertEquals("Invalid frame port number value.", page.getErrorMessage());
        port.setText("70000");
        assertEquals("Port number must be in range of 1 to 65535.", page.getErrorMessage());
        port.setText("6254");

        importCertificate();
        assertEquals("Invalid certificate file path.", page.getErrorMessage());
        certificatePath.setText(folder.resolve("missing.crt").toString());
        assertEquals("Certificate file does not exist.", page.getErrorMessage());
        certificatePath.setText(Files.writeString(folder.resolve("device.crt"), "cert").toString());
        assertNull(page.getErrorMessage());
        assertTrue(page.isPageComplete());
    }

    @Test
    void finishImportsTheCertificateAndAddsTheProductThroughTheCatenaFactory(@TempDir Path folder) throws Exception {
        FrameManager frameManager = DashboardSettings.getFrameManager();
        GearFrameFactory catena = frameManager.getGearFrameFactory("catena");
        List<ConnectionSettings> made = new ArrayList<>();
        Path certificate = Files.writeString(folder.resolve("device.crt"), "certificate");
        // Records each settings object and delegates to the original factory, so finishing still
        // adds a real frame.
        frameManager.registerGearFrameFactory("catena", settings -> {
            made.add(settings);
            return catena.createFrame(settings);
        });
        try {
            hostname.setText("localhost");
            importCertificate();
            certificatePath.setText(certificate.toString());

            assertTrue(wizard.performFinish());
        } finally {
            // Restored in finally because the frame manager is static and shared, so a failed
            // finish cannot leave the recorder in place for other tests.
            frameManager.registerGearFrameFactory("catena", catena);
        }

        assertEquals(1, made.size());
        ConnectionSettings settings = made.get(0);
        assertEquals("catena", settings.getSetting("equipmentType"));
        assertEquals("SSL", settings.getSetting("connectionType"));
        assertEquals("Catena Connection", settings.getSetting("node-name"));
        // The port was never typed in this test, so 6254 is the port the wizard starts with.
        assertEquals("localhost:6254", settings.getSetting("node-id"));
        assertEquals("true", settings.getSetting("valid"));
        File copy = new File(settings.getSetting("ssl"));
        // The certificate is copied, not referenced: the copy is named host_port.crt, here
        // localhost_6254.crt, in a folder named certificates, with the same bytes.
        assertEquals("localhost_6254.crt", copy.getName());
        assertEquals("certificates", copy.getParentFile().getName());
        assertArrayEquals(Files.readAllBytes(certificate), Files.readAllBytes(copy.toPath()));
    }
}
