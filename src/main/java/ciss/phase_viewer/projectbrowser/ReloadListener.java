package ciss.phase_viewer.projectbrowser;

import javax.swing.JComponent;

/**
 * A tab that rebuilds itself from the project's files when its project browser reloads.
 */
public interface ReloadListener {

    public void reload();

    /**
     * @param reload whether the tab is reloaded the next time it is shown
     */
    public void setReload(boolean reload);

    /**
     * @return the component that shows the reloaded contents
     */
    public JComponent getReloadingComponent();
}
