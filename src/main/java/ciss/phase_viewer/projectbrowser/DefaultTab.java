package ciss.phase_viewer.projectbrowser;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * DefaultTab serves as a default tab in project browser.
 * This class has a blank implementation.
 *
 */
public class DefaultTab extends JPanel implements ReloadListener {
	private Logger logger = Logger.getLogger(DefaultTab.class.getName());

	public DefaultTab()
	{

	}
	/**
	 * Nothing happens on reload. getReloadingComponent returns this panel itself.
	 */
	@Override
	public void reload() {

	}
	@Override
	public void setReload(boolean reload)
	{
		this.reload = reload;
	}
	private boolean reload = false;
	@Override
	public JComponent getReloadingComponent() {
		return this;
	}

}
