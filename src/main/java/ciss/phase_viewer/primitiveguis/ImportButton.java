/*
 * Button that opens an import dialog for an Importable: the listener passed in receives its
 * clicks, and execute creates an ImportFileChooser over the caller with this button.
 */
package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.atomcoord.io.ImportFileChooser;
import ciss.phase_viewer.atomcoord.io.Importable;
import ciss.phase_viewer.common.Command;

import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JButton;

import org.apache.log4j.Logger;

public class ImportButton extends JButton implements Command{
	private Logger logger = Logger.getLogger(ImportButton.class.getName());
	private Importable caller;

	public ImportButton(String title, EventListener listener, Importable caller) {
		super(title);
		super.addActionListener((ActionListener) listener);
		this.caller=caller;
	}

	public void execute(EventObject e) {
		// No exception is caught here, so a failure in the chooser reaches the caller of execute.
		new ImportFileChooser(caller,this);
	}
}
