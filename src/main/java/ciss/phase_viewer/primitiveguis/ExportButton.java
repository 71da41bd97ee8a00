/*
 * Button that opens an export dialog for an Exportable: the listener given to the constructor
 * receives its clicks, and execute builds an ExportFileChooser over the caller, passing this
 * button as well.
 */
package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.atomcoord.io.ExportFileChooser;
import ciss.phase_viewer.atomcoord.io.Exportable;
import ciss.phase_viewer.common.Command;

import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JButton;

import org.apache.log4j.Logger;

public class ExportButton extends JButton implements Command {
	private Logger logger = Logger.getLogger(ExportButton.class.getName());

	private Exportable caller;

	public ExportButton(String title, EventListener listener, Exportable caller) {
		super(title);
		super.addActionListener((ActionListener) listener);
		this.caller=caller;
	}

	public void execute(EventObject e){
		try{
			new ExportFileChooser(caller,this);
		}
		catch(Exception exc){
			// Exceptions from opening the chooser are printed here rather than rethrown to whoever
			// called execute.
			exc.printStackTrace();
		}
	}
}
