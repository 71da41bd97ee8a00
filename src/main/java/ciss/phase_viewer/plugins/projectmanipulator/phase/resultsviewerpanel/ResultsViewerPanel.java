/*
 * Builds the results viewer panel, which holds the result tabs and a reload button. The
 * constructor sets the layout and the titled border, and init does the rest. init first creates an
 * OutputInterface over the project's ChaseFileManager and stores it on projectInfo. Only then does
 * it build the tabs from the XML resource, because tabs such as TrajectoryPanelPanel fetch their
 * parsers through projectInfo.getOutputInterface(). The reload button and buttonPressed both
 * delegate to that tabbed manipulator.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel;

import ciss.phase_viewer.outputinterface.OutputInterface;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;
import ciss.phase_viewer.projectbrowser.TabbedProjectManipulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/** loads the result tabs from tabbed_manipulator_result.xml
	and adds a button to reload them
*/
public class ResultsViewerPanel extends ProjectManipulator {

	private OutputInterface outputInterface;
	private TabbedProjectManipulator tpane;
	
	public ResultsViewerPanel(ProjectInfo projectInfo) {
		super(projectInfo);
		initComponents();
	}
	
	public void init() {
		outputInterface = new OutputInterface(projectInfo.getChaseFileManager());
		projectInfo.setOutputInterface(outputInterface);
		
		URL url = this.getClass().getResource("/ciss/phase_viewer/plugins/projectmanipulator/phase/tabbed_manipulator_result.xml");
		
		JPanel pa = new JPanel();
		pa.setLayout(new BoxLayout(pa, BoxLayout.Y_AXIS));
		
		// The resource path is absolute on the classpath, so getResource returns null when the
		// file is not packaged.
		tpane = new TabbedProjectManipulator(url, projectInfo);
		pa.add(tpane);
		
		JButton reload = new JButton("reload");
		pa.add(reload);
		
		add(pa);
		
		// The listener reads the tpane field when it fires, so it always acts on the manipulator
		// built in this call.
		reload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tpane.reload();
			}
		});
		
		
		
	}
	
	public void initializeProject() {}
	
	private void initComponents() {
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(null, "Results viewer panel", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,new Font("MS Sans Serif", Font.PLAIN, 11), new Color(0, 51, 153)));
	}

	/**
	 * tpane is set only in init, so init must have run before this is called.
	 */
	public void buttonPressed() {
		tpane.buttonPressed();
	}

}
