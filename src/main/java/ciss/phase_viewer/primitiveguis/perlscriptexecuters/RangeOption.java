/*
 * Perl script option with a lower and upper bound: getAssociatedGUI returns two titled panels,
 * each holding a six-column text field, and generateOptions joins their contents into one
 * comma-separated switch.
 */
package ciss.phase_viewer.primitiveguis.perlscriptexecuters;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class RangeOption extends PerlScriptOption {
	private Logger logger=Logger.getLogger(RangeOption.class.getName());
	
	private JTextField minText;
	private JTextField maxText;

	public RangeOption(String opt){
		super(opt);
	}

	public String generateOptions(){
		// Both bounds are needed; with either blank the option is left out. Name "r", min "0" and
		// max "10" give "-r=0,10".
		if(minText.getText().trim().length()==0||maxText.getText().trim().length()==0){
			return "";
		}

		// The text is used untrimmed, so a min of " 1" yields "-r= 1,10"; both fields are null
		// until getAssociatedGUI runs.
		return  "-"+optionName+"="+minText.getText()+","+maxText.getText();
	}

	public JComponent[] getAssociatedGUI(){
		JPanel pmin=new JPanel();
		pmin.setBorder(new TitledBorder(optionName+"(min)"));
		
		minText=new JTextField(6);
		pmin.add(minText);
		
		JPanel pmax=new JPanel();		
		pmax.setBorder(new TitledBorder(optionName+"(max)"));
		
		maxText=new JTextField(6);
		pmax.add(maxText);
		return new JComponent[]{pmin,pmax};
	}

	public String getOptionType(){
		return "range";
	}
}
