/*
 * Perl script option picked from a fixed list: getAssociatedGUI builds a titled panel with a combo
 * of the choices, and generateOptions turns the current choice into a switch, e.g. name "mode" and
 * choice "fast" give "-mode=fast".
 */
package ciss.phase_viewer.primitiveguis.perlscriptexecuters;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class ChoosableOption extends PerlScriptOption{
	private Logger logger=Logger.getLogger(ChoosableOption.class.getName());
	private JComboBox combo;

	public ChoosableOption(String optionName, String[] choices){
		super(optionName,choices);
		
	}
	
	public String generateOptions(){
		// combo is null until getAssociatedGUI runs, and each call there makes a new combo that
		// this then reads.
		return "-"+optionName+"="+combo.getSelectedItem().toString();
	}
	
	public JComponent[] getAssociatedGUI(){
		JPanel panel=new JPanel();
		panel.setBorder(new TitledBorder(optionName));
		
		combo=new JComboBox(choices);
		panel.add(combo);
		return new JComponent[]{panel};
	}
	
	public String getOptionType(){
		return "choosable";
	}
}
