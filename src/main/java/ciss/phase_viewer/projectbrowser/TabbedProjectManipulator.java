package ciss.phase_viewer.projectbrowser;

import ciss.phase_viewer.main.PluginLoader;

import java.net.URL;
import java.util.List;

import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The tabs of a project that a tab-spec XML lists: {@code <tabs><tab title="..."
 * class="a ProjectManipulator"/> ...</tabs>}. Each tab is created with the project and set up
 * with init().
 */
public class TabbedProjectManipulator extends JTabbedPane {
    private static Logger logger = Logger.getLogger(TabbedProjectManipulator.class.getName());
    private ProjectInfo projectInfo;

    public TabbedProjectManipulator(URL spec, ProjectInfo projectInfo) {
	this.projectInfo = projectInfo;
	try {
	    List tabs = new SAXBuilder().build(spec).getRootElement().getChildren("tab");
	    for (Object o : tabs) {
		Element tab = (Element) o;
		ProjectManipulator pm = (ProjectManipulator) PluginLoader.instantiate(tab.getAttributeValue("class"), new Object[] {projectInfo});
		if (pm == null) continue;
		pm.init();
		addTab(tab.getAttributeValue("title"), pm);
	    }
	} catch (Exception e) {
	    logger.error("failed to read the tabs of " + spec + ": " + e.getMessage());
	}
    }

    /**
     * Builds every tab again from the project's files; the parsers of the project's output are
     * made anew.
     */
    public void reload() {
	if (projectInfo.getOutputInterface() != null) projectInfo.getOutputInterface().initCache();
	for (int i = 0; i < getTabCount(); i++) {
	    ((ProjectManipulator) getComponentAt(i)).init();
	}
	revalidate();
    }

    /**
     * Builds the shown tab again.
     */
    public void buttonPressed() {
	if (getSelectedComponent() != null) ((ProjectManipulator) getSelectedComponent()).init();
	revalidate();
    }
}
