/*
 * Perl script flag shown as a check box: getAssociatedGUI creates the box labelled with the option
 * name, and generateOptions gives "-name" when ticked and an empty string otherwise.
 */
package ciss.phase_viewer.primitiveguis.perlscriptexecuters;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class ONOFFOption extends PerlScriptOption{
	private Logger logger=Logger.getLogger(ONOFFOption.class.getName());
	private JCheckBox checkBox;

	public ONOFFOption(String optionName){
		super(optionName);
		
	}
	
	public String generateOptions(){
		String ret="";
		// checkBox exists only after getAssociatedGUI, so calling this earlier dereferences null.
		if(checkBox.isSelected()){
			 ret="-"+optionName;
		}
		
		return ret;
	}
	
	public JComponent[] getAssociatedGUI(){
		
		checkBox=new JCheckBox(optionName);
		
		JPanel p=new JPanel();
		p.add(checkBox);
		
		return new JComponent[]{p};
	}
	
	public String getOptionType(){
		return "on_off";
	}
}
