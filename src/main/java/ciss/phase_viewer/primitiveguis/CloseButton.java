/*
 * Button that closes its ButtonFrameInterface owner: both constructors register the owner as the
 * click listener, and execute forwards to the owner's close.
 */
package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.common.Command;

import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;

public class CloseButton extends JButton implements Command {
	private ButtonFrameInterface parent;
	
	public CloseButton(String text, ButtonFrameInterface parent){
		super(text);
		this.parent=parent;
		// The owner must also implement ActionListener, or this cast throws ClassCastException
		// during construction.
		addActionListener((ActionListener)parent);
	}
	
	public CloseButton(ButtonFrameInterface parent){
		super("Close");
		this.parent=parent;
		addActionListener((ActionListener)parent);
	}

	public void execute(EventObject e) {
		parent.close();
	}
}
