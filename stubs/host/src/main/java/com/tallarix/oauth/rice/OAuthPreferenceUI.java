package com.tallarix.oauth.rice;

import com.tallarix.oauth.IOAuthSettingsEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for the host's OAuth 2.0 settings UI: a two-column grid, label then control, for the
 * settings of an IOAuthSettingsEditor. Subclasses add their own controls through addControls;
 * every control made here re-runs dialogChanged when it changes.
 */
public class OAuthPreferenceUI {

    protected Button useOAuth2;

    private Text authorizationServerUrl;

    private Text clientId;

    private IOAuthSettingsEditor settings;

    public void init(IOAuthSettingsEditor settings) {
        this.settings = settings;
    }

    public Control createContents(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        addControls(container);
        dialogChanged();
        return container;
    }

    protected void addControls(Composite container) {
        useOAuth2 = addCheckbox(container, "Use OAuth 2.0:", settings.isOAuthEnabled());
        authorizationServerUrl = addTextControl(container, "Authorization Server URL:", settings.getAuthorizationServerUrl());
        clientId = addTextControl(container, "Client ID:", settings.getClientId());
    }

    protected Button addCheckbox(Composite container, String label, boolean selected) {
        new Label(container, SWT.NONE).setText(label);
        Button checkbox = new Button(container, SWT.CHECK);
        checkbox.setSelection(selected);
        checkbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> dialogChanged()));
        return checkbox;
    }

    protected Text addTextControl(Composite container, String label, String value) {
        return addText(container, label, value, SWT.BORDER | SWT.SINGLE);
    }

    protected Text addTextControlReadOnly(Composite container, String label, String value) {
        return addText(container, label, value, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
    }

    private Text addText(Composite container, String label, String value, int style) {
        new Label(container, SWT.NONE).setText(label);
        Text text = new Text(container, style);
        text.setText(value);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Added after the first value so that building the page does not validate half-made controls.
        text.addModifyListener(e -> dialogChanged());
        return text;
    }

    /**
     * Fills the OAuth controls from other preferences; they are saved with savePrefs.
     */
    protected void loadFrom(OAuthPreferences other) {
        useOAuth2.setSelection(other.isOAuthEnabled());
        authorizationServerUrl.setText(other.getAuthorizationServerUrl());
        clientId.setText(other.getClientId());
        dialogChanged();
    }

    /**
     * The OAuth text fields are enabled while the useOAuth2 checkbox is enabled and ticked.
     */
    protected Object dialogChanged() {
        boolean oAuthEnabled = useOAuth2.isEnabled() && useOAuth2.getSelection();
        authorizationServerUrl.setEnabled(oAuthEnabled);
        clientId.setEnabled(oAuthEnabled);
        return null;
    }

    public void savePrefs() {
        settings.setOAuthEnabled(useOAuth2.getSelection());
        settings.setAuthorizationServerUrl(authorizationServerUrl.getText());
        settings.setClientId(clientId.getText());
        settings.save();
    }
}
