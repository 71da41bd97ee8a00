package ciss.phase_viewer.plugins.projectmanipulator;

import ciss.phase_viewer.input.PhaseInputChecker;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.main.PluginLoader;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;
import ciss.phase_viewer.projectbrowser.TabbedProjectManipulator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The preparation tab of a project: the tabs that edit its input file (F_INP, read once and shared
 * through the ProjectInfo), a check of the input by the checkers that getInputCheckerProps lists
 * (name = class), and the saving of the input file.
 */
public abstract class PreparationPanelBase extends ProjectManipulator {
    private static Logger logger = Logger.getLogger(PreparationPanelBase.class.getName());

    public PreparationPanelBase(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    protected abstract URL getTabbedManipulatorSpec();

    protected abstract Properties getInputCheckerProps();

    public void init() {
	if (projectInfo.getInputInterface() == null) {
	    String finp = projectInfo.getProjectDirectory() + projectInfo.getChaseFileManager().getFile("F_INP").getFileName();
	    DataManager dm = new DataManager(finp, PhaseConstants.TABLESPEC, false);
	    dm.parse();
	    projectInfo.setInputInterface(dm.getInputInterface());
	}
	setLayout(new BorderLayout());
	add(new TabbedProjectManipulator(getTabbedManipulatorSpec(), projectInfo), BorderLayout.CENTER);
	JPanel buttons = new JPanel();
	JButton check = new JButton("check input");
	check.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    report(false);
		}
	    });
	JButton fix = new JButton("fix input");
	fix.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    report(true);
		}
	    });
	JButton save = new JButton("save");
	save.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (!save()) JOptionPane.showMessageDialog(PreparationPanelBase.this, "failed to save " + projectInfo.getInputInterface().getFileName());
		}
	    });
	buttons.add(check);
	buttons.add(fix);
	buttons.add(save);
	add(buttons, BorderLayout.SOUTH);
    }

    public void initializeProject() {
    }

    /**
     * Writes the input file.
     * @return false if it can't be written
     */
    public boolean save() {
	return projectInfo.getInputInterface().save();
    }

    private void report(boolean fix) {
	JOptionPane.showMessageDialog(this, checkInput(fix), "input check", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Runs the input checkers, in the order of their names.
     * @param fix whether a fixable checker that finds a fault fixes it
     * @return each checker's name, result and message
     */
    public String checkInput(boolean fix) {
	Properties props = getInputCheckerProps();
	StringBuilder report = new StringBuilder();
	if (props == null || props.isEmpty()) return "no input checks";
	for (String name : new TreeSet<String>(props.stringPropertyNames())) {
	    PhaseInputChecker checker = (PhaseInputChecker) PluginLoader.instantiate(props.getProperty(name).trim(), new Object[0]);
	    if (checker == null) continue;
	    checker.setProjectInfo(projectInfo);
	    if (checker.doCheck() != 0 && fix && checker.isFixable() && checker.fixInput()) {
		report.append(checker.getName()).append(": fixed (").append(checker.getCandidate()).append(")\n");
		checker.doCheck();
	    }
	    report.append(checker.getName()).append(": ").append(checker.doCheck() == 0 ? "OK" : "NOT OK").append("\n");
	    if (checker.getMessage().length() > 0) report.append(checker.getMessage()).append("\n");
	}
	return report.toString();
    }
}
