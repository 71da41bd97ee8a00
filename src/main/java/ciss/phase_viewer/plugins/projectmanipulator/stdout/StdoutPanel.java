/*
 * Shows a project's standard-output views: the panel stacks its children vertically, and init
 * replaces whatever it holds with one StdoutSubPanel built from the project info and its list of
 * stdout GUIs.
 */
package ciss.phase_viewer.plugins.projectmanipulator.stdout;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import javax.swing.BoxLayout;

import org.apache.log4j.Logger;

public class StdoutPanel extends ProjectManipulator {
    private Logger logger = Logger.getLogger(StdoutPanel.class.getName());

    public StdoutPanel(ProjectInfo projectInfo) {
        super(projectInfo);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void init() {
        try {
            // Clearing first lets init run again without stacking a second sub panel; if building
            // the sub panel fails, the error is only printed and the panel stays empty.
            removeAll();
            add(new StdoutSubPanel(projectInfo, projectInfo.getStdoutGUIs()));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void initializeProject() {
    }

    private Class [] clazz;

}
