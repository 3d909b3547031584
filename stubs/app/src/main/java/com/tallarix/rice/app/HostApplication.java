/*
 * start runs the workbench until it closes, returns EXIT_RESTART only when the workbench asks for
 * a restart and disposes the display either way; stop closes the workbench on the UI thread
 * through syncExec.
 */
package com.tallarix.rice.app;

import com.tallarix.gear.catena.rice.CatenaProxyLoader;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Stand-in for the host application: a plain Eclipse workbench with File > New, File > Exit and
 * Window > Preferences that, as the host does, starts the Catena proxy loader once the workbench
 * is up and stops it on shutdown.
 */
public class HostApplication implements IApplication {

    /** The one perspective: no editor area. */
    public static class Perspective implements IPerspectiveFactory {

        @Override
        public void createInitialLayout(IPageLayout layout) {
            layout.setEditorAreaVisible(false);
        }
    }

    @Override
    public Object start(IApplicationContext context) {
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new HostAdvisor());
            return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    @Override
    public void stop() {
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
    }

    private static class HostAdvisor extends WorkbenchAdvisor {

        private final CatenaProxyLoader catenaProxyLoader = new CatenaProxyLoader();

        @Override
        public String getInitialWindowPerspectiveId() {
            return "com.tallarix.rice.app.perspective";
        }

        @Override
        public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            configurer.setTitle("Host");
            return new WorkbenchWindowAdvisor(configurer) {
                @Override
                public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
                    return new HostMenus(actionBars);
                }
            };
        }

        @Override
        public void postStartup() {
            catenaProxyLoader.setWorkbench(getWorkbenchConfigurer().getWorkbench());
            catenaProxyLoader.activate();
        }

        @Override
        public void postShutdown() {
            catenaProxyLoader.deactivate();
        }
    }

    private static class HostMenus extends ActionBarAdvisor {

        HostMenus(IActionBarConfigurer configurer) {
            super(configurer);
        }

        @Override
        protected void fillMenuBar(IMenuManager menuBar) {
            IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
            MenuManager file = new MenuManager("&File");
            file.add(registered(ActionFactory.NEW.create(window)));
            file.add(registered(ActionFactory.QUIT.create(window)));
            MenuManager windowMenu = new MenuManager("&Window");
            windowMenu.add(registered(ActionFactory.PREFERENCES.create(window)));
            menuBar.add(file);
            menuBar.add(windowMenu);
        }

        private IAction registered(IAction action) {
            register(action);
            return action;
        }
    }
}
