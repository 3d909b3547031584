/*
 * Builds the proxy section of a preference dialog on top of the inherited OAuth controls and moves
 * values between those widgets and CatenaProxyPreferences. init fixes the preferences object.
 * addControls creates the proxy widgets, filled from that object, before the OAuth ones, and
 * dialogChanged keeps their enabled state in step with the two checkboxes. Browse buttons fill the
 * read-only certificate fields from a file dialog, and the copy button loads the general OAuth
 * login settings into the form. savePrefs writes the widgets back and clears the certificate paths
 * when TLS is off.
 */
package com.tallarix.gear.catena.rice.preferences;

import com.tallarix.oauth.IOAuthSettingsEditor;
import com.tallarix.oauth.rice.OAuthPreferenceUI;
import com.tallarix.oauth.rice.OAuthPreferences;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class CatenaProxyPreferenceUI extends OAuthPreferenceUI {
    
    private static final Logger logger = LoggerFactory.getLogger(CatenaProxyPreferenceUI.class);
    
    private static final String COPY_O_AUTH_2_0_LOGIN_SETTINGS = "Copy OAuth 2.0 Login Settings";

    private static final String KEY = "*.key";

    private static final String PRIVATE_KEY_KEY = "Private Key (*.key)";

    private static final String SELECT_PRIVATE_KEY_KEY = "Select Private Key (.key)";

    private static final String CRT = "*.crt";

    private static final String PEM = "*.pem";

    private static final String CERTIFICATE_FILES_CRT = "Certificate Files (*.crt)";

    private static final String PEM_FILES_PEM = "PEM Files (*.pem)";

    private static final String SELECT_ROOT_CHAIN_CERTIFICATE_PEM_OR_CRT = "Select root chain certificate (.pem or .crt)";

    private static final String BROWSE = "Browse";

    private Button catenaProxyServerEnabled;

    private Button proxyTLSEnabled;

    private Button filePickerChain;

    private Button filePickerKey;

    private Button copyOAuthSettings;

    private Text proxyPort;

    private Text proxyCertChain;

    private Text proxyCertKey;
    
    /**
     * Set only by init and read by addControls and savePrefs, so init must come first.
     */
    private CatenaProxyPreferences preferences;

    
    @Override
    public void init(IOAuthSettingsEditor prefs) {
        // Later code reads the proxy settings through this type, so any other editor is rejected
        // here, before super.init runs.
        if (prefs instanceof CatenaProxyPreferences) {
            preferences = (CatenaProxyPreferences) prefs;
        } else {
            throw new IllegalArgumentException("prefs must be an instance of CatenaProxyPreferences");
        }
        super.init(prefs);
    }

    @Override
    protected void addControls(Composite container) {         
        createCatenaProxyServerEnablement(container);

        // The stored integer is shown as text; savePrefs parses it back, so a non-numeric entry is
        // only caught on save.
        proxyPort = addTextControl(container, "&Port:", String.valueOf(preferences.getProxyPort()));
        proxyTLSEnabled = addCheckbox(container, "TLS Enabled", preferences.isProxyTLSEnabled());
        
        // Read-only, so the path comes from the stored value or from the Browse dialog.
        proxyCertChain = addTextControlReadOnly(container, "Certificate Chain:", preferences.getProxyCertChain());
        createFilePickerButtonForProxyCertChain(container);
        
        proxyCertKey = addTextControlReadOnly(container, "Certificate &Key:", preferences.getProxyCertKey());
        createFilePickerButtonForProxyCertKey(container);
        
        createCopyButton(container);
        
        // Proxy controls are created before the superclass adds its own to the same container.
        super.addControls(container);
    }

    private void createCatenaProxyServerEnablement (Composite container) {
        catenaProxyServerEnabled = addCheckbox(container, "Enable Catena Proxy Server:", preferences.isProxyServerEnabled());
        // The empty label takes a layout cell ahead of the description text.
        new Label(container, SWT.NONE);
        Label label = new Label(container, SWT.NONE);
        label.setText("When enabled, a shared Frame or Device will also be shared via the Catena Proxy Server.");
    }
    
    private void createFilePickerButtonForProxyCertChain (Composite container) {
        new Label(container, SWT.NONE);
        
        filePickerChain = new Button(container, SWT.PUSH);
        // Starts disabled; dialogChanged enables it only when both the server and TLS checkboxes
        // are selected.
        filePickerChain.setEnabled(false);
        filePickerChain.setText(BROWSE);
        filePickerChain.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showFilePickerChain();            
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection, such as pressing Enter on the button, opens the same dialog.
                widgetSelected(e);
            }
        });
        
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        filePickerChain.setLayoutData(gridData);        
    }

    private void createFilePickerButtonForProxyCertKey (Composite container) {
        new Label(container, SWT.NONE);
        
        filePickerKey = new Button(container, SWT.PUSH);
        filePickerKey.setEnabled(false);        
        filePickerKey.setText(BROWSE);
        filePickerKey.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showFilePickerKey();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        filePickerKey.setLayoutData(gridData);
    }

    private void showFilePickerChain () {
        // The dialog is parented on the active workbench window's shell, so an open workbench
        // window is needed.
        FileDialog fileDialog = new FileDialog (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN | SWT.SINGLE);
        
        // Set the text
        fileDialog.setText(SELECT_ROOT_CHAIN_CERTIFICATE_PEM_OR_CRT);
         
        // Set filter on .pem and .crt files
        String[] filterExt = { PEM, CRT };
        String[] filterNames = { PEM_FILES_PEM, CERTIFICATE_FILES_CRT };
        fileDialog.setFilterNames(filterNames);
        fileDialog.setFilterExtensions(filterExt);
         
        // Open Dialog and save result of selection
        File currDir = new File(".");
        try {
            // The canonical path resolves the working directory; if that fails, the exception is
            // logged and the relative path's absolute form is used instead.
            currDir = new File(currDir.getCanonicalPath());
        } catch (Exception exception) {
            logger.info(exception.getMessage(), exception);
        }
        fileDialog.setFilterPath(currDir.getAbsolutePath());
        
        String fileName = fileDialog.open();
        // A cancelled dialog returns null, which keeps the current text.
        if (fileName != null && !fileName.isEmpty()) {
            proxyCertChain.setText(fileName);
        }
    }
    
    private void showFilePickerKey () {
        FileDialog fileDialog = new FileDialog (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN | SWT.SINGLE);
        
        // Set the text
        fileDialog.setText(SELECT_PRIVATE_KEY_KEY);
         
        // Set filter on .key files
        String[] filterExt = { KEY };
        String[] filterNames = { PRIVATE_KEY_KEY };
        fileDialog.setFilterNames(filterNames);
        fileDialog.setFilterExtensions(filterExt);
         
        // Open Dialog and save result of selection
        File currDir = new File(".");
        try {
            currDir = new File(currDir.getCanonicalPath());
        } catch (Exception exception) {
            logger.info(exception.getMessage(), exception);
        }
        fileDialog.setFilterPath(currDir.getAbsolutePath());
        
        String fileName = fileDialog.open();
        // As with the chain picker, cancelling leaves the key field as it was.
        if (fileName != null && !fileName.isEmpty()) {
            proxyCertKey.setText(fileName);
        }
    }
    
    private void createCopyButton (Composite container) {
        new Label(container, SWT.NONE);
        
        copyOAuthSettings = new Button(container, SWT.PUSH);
        copyOAuthSettings.setText(COPY_O_AUTH_2_0_LOGIN_SETTINGS);
        copyOAuthSettings.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                copySettings();            
            }
        
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        copyOAuthSettings.setLayoutData(gridData);        
    }

    private void copySettings() {
        // Uses a plain OAuthPreferences, not the proxy-prefixed subclass, and hands it to the
        // inherited loadFrom, so nothing is stored until save.
        OAuthPreferences oauthPrefs = new OAuthPreferences();
        oauthPrefs.init();
        loadFrom(oauthPrefs);
    }
    
    @Override
    protected Object dialogChanged() {
        boolean isProxyServerEnabled = catenaProxyServerEnabled.getSelection();
                
        // The server checkbox sets the enabled state first, and the TLS block then narrows the
        // certificate widgets. Example: server on and TLS off gives an enabled port field, while
        // the chain field, the key field and both Browse buttons are disabled.
        toggleEnablement(isProxyServerEnabled);        
        if (!isProxyServerEnabled) {
            // With the server off, every proxy widget stays disabled whatever the TLS checkbox
            // says.
            return super.dialogChanged();
        }
        
        boolean tlsEnabled = proxyTLSEnabled.getSelection();
        proxyCertChain.setEnabled(tlsEnabled);
        proxyCertKey.setEnabled(tlsEnabled);
        filePickerChain.setEnabled(tlsEnabled);
        filePickerKey.setEnabled(tlsEnabled);        
        
        return super.dialogChanged();
    }

    private void toggleEnablement(boolean isEnabled) {
        proxyTLSEnabled.setEnabled(isEnabled);
        copyOAuthSettings.setEnabled(isEnabled);
        
        proxyPort.setEnabled(isEnabled);
        
        proxyCertChain.setEnabled(isEnabled);
        proxyCertKey.setEnabled(isEnabled);
        filePickerChain.setEnabled(isEnabled);
        filePickerKey.setEnabled(isEnabled);   

        // useOAuth2 is inherited from the superclass and also follows the server checkbox.
        useOAuth2.setEnabled(isEnabled);
    }

    @Override
    public void savePrefs() {
        preferences.setProxyServerEnabled(catenaProxyServerEnabled.getSelection());

        // A port text that is not an integer is logged and leaves the stored port unchanged, so
        // the settings after it are still saved.
        try {
            // Example: 8443 stores 8443, while 84x3 is logged and the stored port stays as it was.
            preferences.setProxyPort(Integer.parseInt(proxyPort.getText()));
        } catch (NumberFormatException exception) {
            logger.error(exception.getMessage(), exception);
        }
        
        preferences.setProxyTLSEnabled(proxyTLSEnabled.getSelection());
        
        // Written before the TLS check and overwritten with empty strings below when TLS is off;
        // the setters skip values equal to the stored ones.
        preferences.setProxyCertChain(proxyCertChain.getText());
        preferences.setProxyCertKey(proxyCertKey.getText());

        // When TLS is disabled, clear the cert chain and key
        try {
            boolean tlsEnabled = proxyTLSEnabled.getSelection();
            if (!tlsEnabled) {
                preferences.setProxyCertChain("");
                preferences.setProxyCertKey("");
                
                // Clearing the text fields keeps the form in line with what was just stored.
                proxyCertChain.setText("");
                proxyCertKey.setText("");
            }
            
            // super.savePrefs runs inside the try, so an IllegalArgumentException from it is
            // logged, and the proxy values already set in the store stay there.
            super.savePrefs();
        
        } catch (IllegalArgumentException exception) {
            logger.error(exception.getMessage(), exception);
        }
    }

}
