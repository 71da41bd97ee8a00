package ciss.phase_viewer.plugins.projectmanipulator.phase;

import ciss.phase_viewer.common.Command;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * A panel of GUI elements bound to entries of the PHASE input. It listens to its elements and
 * lets each one (a Command) write its own entry.
 */
public abstract class PhaseInputItems extends JPanel implements ActionListener, CaretListener {
    public static final String NO_SELECTION = ConstParameters.NO_SELECTION;
    /** the choices of a switch: index 1 is on, 2 off */
    public static final String[] ON_OFF = {NO_SELECTION, "on", "off"};
    /** the other spellings of ON_OFF that an input file may hold */
    public static final String[] ON_OFF_DUPLI = {NO_SELECTION, "1", "0"};

    protected InputInterface inputInterface;
    protected ProjectInfo projectInfo;

    /**
     * For subclasses that set the fields and call createGUI themselves.
     */
    public PhaseInputItems() {
    }

    public PhaseInputItems(InputInterface inputInterface) {
	this.inputInterface = inputInterface;
	createGUI();
    }

    public PhaseInputItems(ProjectInfo projectInfo) {
	this.projectInfo = projectInfo;
	this.inputInterface = projectInfo.getInputInterface();
	createGUI();
    }

    public abstract void createGUI();

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() instanceof Command) ((Command) e.getSource()).execute(e);
    }

    public void caretUpdate(CaretEvent e) {
	if (e.getSource() instanceof Command) ((Command) e.getSource()).execute(e);
    }
}
