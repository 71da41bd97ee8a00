/*
 * Perl script option holding free text: getAssociatedGUI builds a titled panel with a six-column
 * field, and generateOptions returns "-name=text", or an empty string when the field is blank.
 */
package ciss.phase_viewer.primitiveguis.perlscriptexecuters;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class TextOption extends PerlScriptOption {
	private Logger logger=Logger.getLogger(TextOption.class.getName());
	
	private JTextField textField;

	public TextOption(String optionName){
		super(optionName);
	}
	
	public String generateOptions(){
		// Only this emptiness test trims; the emitted text keeps its spaces. textField is null
		// until getAssociatedGUI runs.
		if(textField.getText().trim().length()==0){
			return "";
		}

		return  "-"+optionName+"="+textField.getText();
	}
	
	public JComponent[] getAssociatedGUI(){
		JPanel panel=new JPanel();
		panel.setBorder(new TitledBorder(optionName));
		
		textField=new JTextField(6);
		panel.add(textField);
		return new JComponent[]{panel};
	}
	
	public String getOptionType(){
		return "text";
	}
}
