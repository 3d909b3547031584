/*
 * Workbench preference page that shows the proxy settings through a CatenaProxyPreferenceUI and
 * writes them back on Apply and OK. init hands the UI a new CatenaProxyPreferences, and the UI's
 * controls read from it when createContents builds them, so init must run first.
 */
package com.tallarix.gear.catena.rice.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CatenaProxyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    
    private CatenaProxyPreferenceUI ui = new CatenaProxyPreferenceUI();
    
    public CatenaProxyPreferencePage() {
        this("Catena Proxy Preferences");
    }

    public CatenaProxyPreferencePage(String title) {
        super(title);        
    }

    public CatenaProxyPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }
    
    @Override
    public void init(IWorkbench workbench) {        
        ui.init(new CatenaProxyPreferences());        
    }
    
    @Override
    protected void performApply() {
        // Saves the widget values into the store before the base page handles Apply.
        ui.savePrefs();        
        super.performApply();
    }

    @Override
    public boolean performOk() {
        // The UI's savePrefs logs a bad port entry instead of throwing, so that entry does not
        // block OK.
        ui.savePrefs();        
        return super.performOk();
    }

    @Override
    protected Control createContents(Composite parent) {
        return ui.createContents(parent);
    }

}
