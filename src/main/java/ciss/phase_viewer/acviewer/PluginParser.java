package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.main.PluginLoader;

import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads a panel's plug-in list, a classpath XML file with one element per action:
 * <pre>&lt;plugins&gt;
 * &lt;action menu="Measure" label="distance" class="ciss.phase_viewer.plugins.viewer.measure.DistanceAction"/&gt;
 * &lt;/plugins&gt;</pre>
 * and builds the menus: one per menu name in the order first met, holding an item per action whose
 * listener is the action, made with the panel as its only argument. An action that cannot be made
 * for this panel is logged and left out.
 */
public class PluginParser {
	private static Logger logger = Logger.getLogger(PluginParser.class.getName());
	private LinkedHashMap menus = new LinkedHashMap();

	/**
	 * @param parent the panel the actions act on
	 * @param path classpath resource of the plug-in list
	 */
	public PluginParser(J3DPanel parent, String path) {
		try (InputStream in = PluginParser.class.getResourceAsStream(path)) {
			if (in == null) {
				logger.error("no plug-in list " + path);
				return;
			}
			List actions = new SAXBuilder().build(in).getRootElement().getChildren("action");
			for (Object o : actions) {
				Element e = (Element) o;
				Object action = PluginLoader.instantiate(e.getAttributeValue("class"), new Object[] {parent});
				if (!(action instanceof ActionListener)) continue;
				String menu = e.getAttributeValue("menu");
				JMenu m = (JMenu) menus.get(menu);
				if (m == null) {
					m = new JMenu(menu);
					menus.put(menu, m);
				}
				JMenuItem item = new JMenuItem(e.getAttributeValue("label"));
				item.addActionListener((ActionListener) action);
				m.add(item);
			}
		} catch (Exception exc) {
			logger.error("failed to read the plug-in list " + path, exc);
		}
	}

	/** @return the menus of the plug-ins */
	public JMenu[] getMenus() {
		return (JMenu[]) menus.values().toArray(new JMenu[0]);
	}
}
