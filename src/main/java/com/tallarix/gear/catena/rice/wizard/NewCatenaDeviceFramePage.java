/*
 * Builds the single wizard page that collects host, display name, port, SSL flag, trust type and
 * certificate file for a Catena device connection, and checks every field again on each change.
 * Every edit or selection goes through the shared listeners to dialogChanged. dialogChanged sets
 * which certificate controls are enabled, then checks port, host and certificate file in that
 * order, and passes the first error (or null) to updateStatus. createControl must run before any
 * getter, because the widget fields are only assigned there; the wizard reads the entered values
 * through the public getters when it finishes.
 */
package com.tallarix.gear.catena.rice.wizard;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.rice.GearRicePlugin;
import com.tallarix.gear.rice.tree.FrameWrapper;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewCatenaDeviceFramePage extends WizardPage {

    /**
     * The only preset in the port combo and the default port set by initialize; the combo is
     * editable, so other ports can be typed.
     */
    private static final String[] KNOWN_PORTS = new String[] { "6254" };

    /**
     * Index 0 ("Trusted") needs no certificate file, and dialogChanged compares the combo text
     * against it; isImportCertificate checks index 1.
     */
    private static final String[] TRUST_TYPE = new String[] { "Trusted", "Import Certificate", "File" };

    /** The minimum TCP port number */
    private static final int MIN_TCP_PORT = 1;
    /** The maximum TCP port number */
    private static final int MAX_TCP_PORT = 65535;

    /**
     * Shared by every text field and both combos, so any edit checks the whole page again.
     */
    private final ModifyListener modifyListener = modifyEvent -> dialogChanged();

    /**
     * Used for the SSL checkbox; default selection checks the page the same way as a plain click.
     */
    private final SelectionListener selectionListener = new SelectionListener() {

        public void widgetSelected(final SelectionEvent e) {
            dialogChanged();
        }

        public void widgetDefaultSelected(final SelectionEvent e) {
            dialogChanged();
        }
    };

    private Text nameText;

    private Text frameIpText;

    private Combo portText;

    private Button useSSL;

    private Combo certificateCombo;

    private Text certificatePath;

    private Button browseButton;

    /**
     * When null, initialize fills in defaults; otherwise the name, host and port come from its
     * connection settings.
     */
    private FrameWrapper frameWrapper;

    /**
     * Constructor for NewCatenaDeviceFramePage.
     */
    NewCatenaDeviceFramePage() {
        super("wizardPage");

        setTitle("Catena Device");
        setDescription(
                "This wizard allows you to create a connection to a Catena Device through gRPC.  The wizard should be used when your device is not automatically detected by DashBoard.");
        this.setImageDescriptor(GearRicePlugin.getImageDescriptor("icons/openGear-wizard.gif"));
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    @Override
    public void createControl(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NULL);
        final GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Two columns, so each label is followed by its control on the same row; setting the
        // fields after setLayout works because GridLayout reads them when it lays out.
        layout.numColumns = 2;
        layout.verticalSpacing = 9;

        final Label ipLabel = new Label(container, SWT.NULL);
        ipLabel.setText("&Hostname:");

        this.frameIpText = new Text(container, SWT.BORDER | SWT.SINGLE);
        GridData gData = new GridData(GridData.FILL_HORIZONTAL);
        this.frameIpText.setLayoutData(gData);
        this.frameIpText.addModifyListener(modifyListener);

        final Label nameLabel = new Label(container, SWT.NULL);
        nameLabel.setText("&Display Name:");

        this.nameText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gData = new GridData(GridData.FILL_HORIZONTAL);
        this.nameText.setLayoutData(gData);
        this.nameText.addModifyListener(modifyListener);

        final Label portLabel = new Label(container, SWT.NULL);
        portLabel.setText("&Port:");

        this.portText = new Combo(container, SWT.BORDER);
        this.portText.setItems(KNOWN_PORTS);
        gData = new GridData(SWT.LEFT);
        this.portText.setLayoutData(gData);
        this.portText.addModifyListener(modifyListener);

        final Label sslLabel = new Label(container, SWT.NULL);
        sslLabel.setText("&Use SSL:");

        this.useSSL = new Button(container, SWT.CHECK);
        gData = new GridData(SWT.LEFT);
        this.useSSL.setLayoutData(gData);
        this.useSSL.addSelectionListener(selectionListener);

        final Label sslTypeLabel = new Label(container, SWT.NULL);
        sslTypeLabel.setText("&Trust Type:");

        // READ_ONLY keeps the text equal to one of the TRUST_TYPE entries; select(0) starts on
        // "Trusted".
        this.certificateCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        this.certificateCombo.setItems(TRUST_TYPE);
        this.certificateCombo.select(0);
        gData = new GridData(SWT.LEFT);
        this.certificateCombo.setLayoutData(gData);
        this.certificateCombo.addModifyListener(modifyListener);

        final Label sslCertFileLabel = new Label(container, SWT.NULL);
        sslCertFileLabel.setText("&Certificate File:");

        // A nested two-column composite holds the path field and the Browse button together in the
        // single right-hand cell.
        final Composite composite = new Composite(container, SWT.NULL);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        certificatePath = new Text(composite, SWT.BORDER);
        certificatePath.setLayoutData(
                new GridData(SWT.FILL, SWT.CENTER, true, false));
        certificatePath.addModifyListener(modifyListener);

        browseButton = new Button(composite, SWT.PUSH);
        browseButton.setText("Browse...");
        browseButton.setLayoutData(
                new GridData(SWT.FILL));
        browseButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                browseForCertificate();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection behaves the same as a click.
                widgetSelected(e);
            }

        });

        // Runs after every widget exists, because the texts set by initialize fire modifyListener,
        // and dialogChanged reads all the controls.
        this.initialize();
        this.setControl(container);
    }

    /**
     * Fills the fields with defaults, or from the existing frame's settings.
     */

    private void initialize() {
        // Setting the texts here triggers dialogChanged through modifyListener; updateStatus(null)
        // then clears any error, and the page still stays incomplete because the host is empty.
        if (this.frameWrapper == null) {
            this.nameText.setText(NewCatenaDeviceFrameWizard.CATENA_FRIENDLY_NAME);
            this.portText.setText(KNOWN_PORTS[0]);
            this.useSSL.setSelection(false);
            updateStatus(null);
        } else {
            initFromConnectionSettings(frameWrapper.getConnectionSettings());
        }
    }

    private void initFromConnectionSettings(ConnectionSettings settings) {
        // A null current display means this is not the UI thread, so the call is posted to the UI
        // thread and skipped if the page control is disposed by then. Only name, host and port are
        // restored; the SSL controls keep their current state.
        if (Display.getCurrent() == null) {
            Display.getDefault().asyncExec(() -> {
                if (!getControl().isDisposed()) {
                    initFromConnectionSettings(settings);
                }
            });
        } else {
            nameText.setText(settings.getSetting("node-name"));
            frameIpText.setText(settings.getSetting("address"));
            portText.setText(settings.getSetting("port"));
            // Each setText already fires modifyListener; this final call sets the status once all
            // three values are in place.
            dialogChanged();
        }
    }

    /**
     * Validates the entered values and updates the page status.
     */

    private void dialogChanged() {
        // The enabled states are updated before any validation, so they stay current even when a
        // check returns early.
        certificateCombo.setEnabled(isUseSSL());
        // The path field depends only on the trust type, not on the SSL checkbox.
        certificatePath.setEnabled(!TRUST_TYPE[0].equals(certificateCombo.getText()));
        browseButton.setEnabled(certificatePath.isEnabled());
        String portStringValue = getPortValue();
        // For example, "80a" is rejected as not numeric, while an empty port skips the port checks
        // entirely.
        boolean isNumericPortValue = portStringValue.matches("\\d+");
        if (portStringValue.length() > 0 && !isNumericPortValue) {
            updateStatus("Invalid frame port number value.");
            return;
        }
        if (portStringValue.length() > 0 && isNumericPortValue) {
            // Only digits reach here, so a string too long for an int is out of range as well.
            int portValue;
            try {
                portValue = Integer.parseInt(portStringValue);
            } catch (NumberFormatException e) {
                portValue = Integer.MAX_VALUE;
            }
            // For example, "70000" parses but exceeds 65535, and "0" is below 1; both report the
            // range message.
            if (portValue < MIN_TCP_PORT || portValue > MAX_TCP_PORT) {
                updateStatus("Port number must be in range of " + MIN_TCP_PORT + " to " + MAX_TCP_PORT + ".");
                return;
            }
        }
        // The host must use only letters, digits, '-', '.' and '_', end in a letter or digit, and
        // may carry a ":digits" suffix; "a..b" and "host." fail. An empty host passes here, but
        // updateStatus still keeps the page incomplete.
        String ipAddressStringValue = getIpAddressValue();
        // Allowed values should look like: some.name.domain.com:portNumber
        if ((ipAddressStringValue.length() != 0
                && ipAddressStringValue.matches("[A-Za-z\\d\\Q-\\E\\Q.\\E\\Q_\\E]*[A-Za-z\\d]+(\\Q:\\E[\\d]+)?")
                && ipAddressStringValue.indexOf("..") < 0) || ipAddressStringValue.length() <= 0) {
            // A certificate file is required only when SSL is on and the trust type is not
            // "Trusted"; its existence is checked with File.exists.
            if (isUseSSL() && !TRUST_TYPE[0].equals(certificateCombo.getText())) {
                if (certificatePath.getText().length() == 0) {
                    updateStatus("Invalid certificate file path.");
                    return;
                } else {
                    File file = new File(certificatePath.getText());
                    if (!file.exists()) {
                        updateStatus("Certificate file does not exist.");
                        return;
                    }
                }
            }
            updateStatus(null);
        } else {
            updateStatus("Invalid host name or IP address.");
        }
    }

    /**
     * A null message clears the error. The page also needs a non-blank name, host and port to be
     * complete, so a valid port with an empty name shows no error but leaves the page incomplete.
     */
    private void updateStatus(final String message) {
        this.setErrorMessage(message);
        this.setPageComplete(message == null && this.getNameValue().trim().length() > 0
                && this.getIpAddressValue().trim().length() > 0 && this.getPortValue().trim().length() > 0);
    }

    public String getNameValue() {
        return this.nameText.getText();
    }

    public String getIpAddressValue() {
        return this.frameIpText.getText();
    }

    public String getPortValue() {
        return this.portText.getText();
    }

    public boolean isUseSSL() {
        return this.useSSL.getSelection();
    }

    public String getCertificatePath() {
        return this.certificatePath.getText();
    }

    public void browseForCertificate() {
        // Does nothing while SSL is unchecked, even though the Browse button's enabled state
        // depends only on the trust type.
        if (!isUseSSL()) {
            return;
        }
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        if (getCertificatePath() != null) {
            dialog.setFileName(getCertificatePath());
        }
        dialog.setFilterNames(new String[] { "Certificate Files (*.crt,*.pem)", "All Files (*.*)" });
        // The first filter shows .crt and .pem files, the second shows all files; index 0 opens on
        // the certificate filter.
        dialog.setFilterExtensions(new String[] { "*.crt;*.pem", "*" });
        dialog.setFilterIndex(0);
        String fileName = dialog.open();
        // open returns null when the dialog is cancelled, and the field then keeps its previous
        // path.
        if (fileName != null) {
            this.certificatePath.setText(fileName);
            dialogChanged();
        }
    }

    /**
     * True only when SSL is on and "Import Certificate" is chosen; the wizard then copies the file
     * instead of storing the path given.
     */
    public boolean isImportCertificate() {

        if (isUseSSL() && TRUST_TYPE[1].equals(certificateCombo.getText())) {
            return true;
        }

        return false;
    }

    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        // On each visibility change, focus moves to the host field with its text selected, so
        // typing replaces it.
        this.frameIpText.setFocus();
        this.frameIpText.selectAll();
    }

}
