/*
 * Hosts the ekcal result tabs: init creates a fresh OutputInterface on the project's file manager,
 * stores it in the project info, and lays out a tabbed manipulator read from a bundled XML
 * resource above a reload button. The reload button asks the tabbed manipulator to reload its
 * tabs.
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal.resultsviewerpanel;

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

public class ResultsViewerPanel extends ProjectManipulator {
  private OutputInterface outputInterface;
  private TabbedProjectManipulator tpane;
  public ResultsViewerPanel(ProjectInfo projectInfo) {
    super(projectInfo);
    initComponents();
  }

  /**
   * starts project initialization.
   */
  public void init() {
    outputInterface = new OutputInterface(projectInfo.getChaseFileManager());
    // Stored before the tabbed manipulator is built, so tab panels made from the XML can reach
    // this OutputInterface through the project info.
    projectInfo.setOutputInterface(outputInterface);
    URL url = this.getClass().getResource(
        "/ciss/phase_viewer/plugins/projectmanipulator/ekcal/tabbed_manipulator_result.xml");
    JPanel pa = new JPanel();
    pa.setLayout(new BoxLayout(pa, BoxLayout.Y_AXIS));
    tpane = new TabbedProjectManipulator(url, projectInfo);
    pa.add(tpane);
    JButton reload = new JButton("reload");
    pa.add(reload);
    add(pa);
    reload.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		// Only the tabs reload; the OutputInterface made in init stays in place.
    		tpane.reload();
    	}
    });
  }

  /**
   * called when starting loading up the project.
   */
  public void initializeProject() {
  }

  /**
   * Runs from the constructor, so the border layout and titled border are set before init adds the
   * content panel.
   */
  private void initComponents() {
    this.setLayout(new BorderLayout());
    this.setBorder(new TitledBorder(null,
                                    "Results viewer panel",
                                    TitledBorder.DEFAULT_JUSTIFICATION,
                                    TitledBorder.DEFAULT_POSITION,
                                    new Font("MS Sans Serif", Font.PLAIN, 11),
                                    new Color(0, 51, 153)));

  }
}
