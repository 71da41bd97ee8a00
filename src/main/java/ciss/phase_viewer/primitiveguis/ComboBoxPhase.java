/*
 * Combo box that edits one primitive entry of an InputInterface, the one named by the first input
 * specification, either as its value or, when isUnit is set, as its unit. A selection handled by
 * execute is written into the entry, which is then replaced in the interface, or removed when
 * ConstParameters.NO_SELECTION is chosen; registered components are then enabled or disabled by
 * the selected index. Changes made elsewhere arrive through inputInterfaceEntryChanged and move
 * the selection while the action and popup listeners are detached.
 */
package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.common.Command;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceEntry;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeEvent;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeListener;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Logger;

public class ComboBoxPhase extends ToolTippedCombo implements Command, InputInterfaceEntryChangeListener{
	private static Logger logger = Logger.getLogger(ComboBoxPhase.class.getName()); 
	private String[] inputSpecifications;
	private InputInterface inputinterface;
	private String[] choices;
	/**
	 * Each element is a two-element Vector holding an int[] of choice indices and the JComponent
	 * disabled while one of them is selected.
	 */
	private Vector disabableGUIs=new Vector();
	/**
	 * When true, the selection is stored as the entry's unit; when false, the unit is cleared and
	 * the selection becomes the value.
	 */
	private boolean isUnit=false;
	/** other spellings of the choices, index for index, or null; set by ChoicePanelPhase */
	String[] dupliChoices;

	/**
	 * Filled by removeListeners and used by restoreListeners, so the two must be called in pairs:
	 * a nested removeListeners would overwrite the saved arrays with empty ones.
	 */
	private ActionListener[] alists;
	private PopupMenuListener[] plists;
	
	public ComboBoxPhase(String[] choices, String[] inputSpecifications, InputInterface inputinterface){
		super(choices);
		this.choices=choices;
		this.inputSpecifications=inputSpecifications;
		this.inputinterface=inputinterface;
		inputinterface.addInputInterfaceEntryChangeListener(this);
	}
	
	public ComboBoxPhase(String[] choices, String[] inputSpecifications, InputInterface inputinterface, boolean isUnit){
		super(choices);
		this.choices=choices;
		this.inputSpecifications=inputSpecifications;
		this.inputinterface=inputinterface;
		this.isUnit=isUnit;
		inputinterface.addInputInterfaceEntryChangeListener(this);
	}


	/**
	 * Writes the selection into the entry like execute, but without saveState or renaming, passes
	 * false as the third argument to replaceEntry and removeEntry, and leaves registered
	 * components alone.
	 */
	public void silentUpdate(){
		String newText=(String)super.getSelectedItem();
		InputInterfacePrimitiveEntry entry=inputinterface.getInputInterfacePrimitiveEntry(inputSpecifications[0]);
		
		String[] fn=inputSpecifications[0].split("\\.");
		String name=fn[fn.length-1];

		if(!isUnit){
			entry.setUnit("");
			entry.setValue(newText.trim());
		}
		else{
			entry.setUnit(newText.trim());
		}
		
		
		if(newText!=null 
			&& !newText.trim().equalsIgnoreCase(ConstParameters.NO_SELECTION)){
			inputinterface.replaceEntry(entry,this,false);
			logger.debug("replaced: "+entry.getName()+"="+entry.getValue());
		}
		else{
			inputinterface.removeEntry(entry,this,false);
			logger.debug("removed: "+entry.getName()+"="+entry.getValue());
		}
	}

	public void execute(EventObject e) {
		if(e instanceof ItemEvent){
			logger.debug("item event...");
		}
		else if(e instanceof ActionEvent){
			logger.debug("actionevent...");
		}
		else if(e instanceof PopupMenuEvent){
			logger.debug("pop-up menu event...");
		}
		
		String newText=(String)super.getSelectedItem();
		logger.debug("inputSpec: "+inputSpecifications[0]);
		InputInterfacePrimitiveEntry entry=inputinterface.getInputInterfacePrimitiveEntry(inputSpecifications[0]);
		
		String[] fn=inputSpecifications[0].split("\\.");
		String name=fn[fn.length-1];
		
		// The entry's state is saved before any change, and its name becomes the last dotted part
		// of the specification, so "control.condition" gives "condition".
		entry.saveState();
		entry.setName(name);
		


		if(!isUnit){
			entry.setUnit("");
			entry.setValue(newText.trim());
		}
		else{
			entry.setUnit(newText.trim());
		}
		
		
		// Any choice other than NO_SELECTION (trimmed, case ignored) is stored; the no-selection
		// choice removes the entry instead.
		if(newText!=null 
			&& !newText.trim().equalsIgnoreCase(ConstParameters.NO_SELECTION)){
			inputinterface.replaceEntry(entry,this);
			logger.debug("replaced: "+entry.getName()+"="+entry.getValue());
			logger.debug("at : "+inputinterface.getCurrentBlock().getFullName());
		}
		else{
			inputinterface.removeEntry(entry,this);
			logger.debug("removed: "+entry.getName()+"="+entry.getValue());
			logger.debug("from block: "+inputinterface.getCurrentBlock().getFullName());
		}
		
		//enable/disable GUIs
		disableRegisteredGUI();
	}
	
	/**
	 * A component stays enabled unless the selected index is in its array; with {0,2} registered,
	 * index 2 disables it and index 1 enables it.
	 */
	public void disableRegisteredGUI(){
		//disableはこっちでやる。
		for(int i=0;i<disabableGUIs.size();i++){
			Vector disset=(Vector)disabableGUIs.get(i);
			int[] index=(int[])disset.get(0);
			JComponent jcomponent=(JComponent)disset.get(1);
			int selectedIndex=super.getSelectedIndex();
			boolean enable=true;
			for(int j=0;j<index.length;j++){
				if(selectedIndex==index[j]){
					enable=false;
				}
			}
			jcomponent.setEnabled(enable);
		}

	}


    /**
     * Resets to the first choice with action and popup listeners detached, so they are not told of
     * the reset.
     */
    public void inputInterfaceInitializing(){
		removeListeners();

		this.setSelectedIndex(0);

		restoreListeners();
    }

    /**
     * Selects the choice that is the given value (or unit), or one of its other spellings.
     */
    void selectChoice(String current){
		// Matching trims the argument and ignores case; every item is checked without stopping, so
		// the last match wins, and with no match the selection is unchanged.
		for(int i=0;i<this.getItemCount();i++){
			String spelling=dupliChoices!=null && i<dupliChoices.length?dupliChoices[i]:null;
			if(current.trim().equalsIgnoreCase((String)this.getItemAt(i)) || current.trim().equalsIgnoreCase(spelling)){
				this.setSelectedIndex(i);
			}
		}
    }

    /**
     * Selects the input's value (or unit) again, as ChoicePanelPhase does when it is built.
     */
    public void inputInterfaceInitialized(){
		InputInterfacePrimitiveEntry entry=inputinterface.getInputInterfacePrimitiveEntry(inputSpecifications[0]);
		removeListeners();
		selectChoice(isUnit?entry.getUnit():entry.getValue());
		restoreListeners();
		disableRegisteredGUI();
    }
    
    public void removeListeners(){
		alists=this.getActionListeners();
		plists=this.getPopupMenuListeners();

		if(alists!=null){
			for(int i=0;i<alists.length;i++){
				this.removeActionListener(alists[i]);
			}
		}
		if(plists!=null){
			for(int i=0;i<plists.length;i++){
				this.removePopupMenuListener(plists[i]);
			}
		}
    }

    /**
     * The saved arrays list the last added listener first, so they are added back from their end
     * and keep the order in which they are called.
     */
    public void restoreListeners(){
		if(alists!=null){
			for(int i=alists.length-1;i>=0;i--){
				this.addActionListener(alists[i]);
			}
		}
		if(plists!=null){
			for(int i=plists.length-1;i>=0;i--){
				this.addPopupMenuListener(plists[i]);
			}
		}
    }


	public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent evt){
		// execute and silentUpdate pass this combo as the source, so their own changes are ignored
		// here.
		if(evt.getSource()==this){
			return;
		}
		logger.debug("at inputInterfaceEntryChanged");
		String tag=evt.getTag();
		InputInterfaceEntry entry=evt.getEntry();
		//only primitive entries (type 0) are handled
		if(entry.getEntryType()!=InputInterfaceEntry.PRIMITIVE){
			return;
		}
		InputInterfacePrimitiveEntry pentry=(InputInterfacePrimitiveEntry)entry;

		// The tag plus the entry name, such as "control" and "condition" giving
		// "control.condition", is compared with every specification, trimmed and ignoring case.
		String fullName=tag+"."+pentry.getName();
		
		String rep="";
		if(this.isUnit){
			rep=pentry.getUnit();
		}
		else{
			rep=pentry.getValue();
		}

		// This return comes before removeListeners, so nothing needs restoring.
		if(rep==null||rep.trim().length()==0){
			return;
		}
		removeListeners();


		for(int ii=0;ii<this.inputSpecifications.length;ii++){
			if(fullName.trim().equalsIgnoreCase(inputSpecifications[ii].trim())){
				logger.debug("replace string: "+rep+" (fullName: "+fullName+")");
				int irep=-1;
				for(int i=0;i<this.getItemCount();i++){
					if(((String)this.getItemAt(i)).equalsIgnoreCase(rep)){
						irep=i;
						break;
					}
				}
				// A value not among the choices falls back to index 0, and listeners are restored
				// before returning.
				if(irep==-1){
					this.setSelectedIndex(0);
					restoreListeners();
					return;
				}
				this.setSelectedIndex(irep);
			}
		}
		restoreListeners();
	}

	public void setDisabableGUI(int[] index, JComponent jcomponent){
		Vector disset=new Vector();
		disset.addElement(index);
		disset.addElement(jcomponent);
		disabableGUIs.addElement(disset);
	}
}
