/*
 * Button that saves through its ButtonFrameInterface owner, which both constructors register as
 * the click listener; execute calls the owner's save.
 */
package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.common.Command;

import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;

public class SaveButton extends JButton implements Command{
	private ButtonFrameInterface parent;
	
	public SaveButton(String text, ButtonFrameInterface parent){
		super(text);
		this.parent=parent;
		// The owner must also be an ActionListener, or this cast fails at construction.
		addActionListener((ActionListener)parent);
	}
	
	public SaveButton(ButtonFrameInterface parent){
		super("Save");
		this.parent=parent;
		addActionListener((ActionListener)parent);
	}

	public void execute(EventObject e) {
		parent.save();
	}
}
