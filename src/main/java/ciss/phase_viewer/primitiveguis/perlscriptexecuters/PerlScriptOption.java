package ciss.phase_viewer.primitiveguis.perlscriptexecuters;

import javax.swing.JComponent;

/**
 * An option of a perl script that a script panel offers: its fields, and the command-line
 * argument they make ("-name", "-name=value" or "" for none).
 */
public abstract class PerlScriptOption {
	protected String optionName;
	protected String[] choices;

	/**
	 * @param optionName name of the option on the script's command line
	 */
	public PerlScriptOption(String optionName) {
		this.optionName = optionName;
	}

	/**
	 * @param optionName name of the option on the script's command line
	 * @param choices the values the option can take
	 */
	public PerlScriptOption(String optionName, String[] choices) {
		this.optionName = optionName;
		this.choices = choices;
	}

	/**
	 * @return the argument the fields make, or "" for none; getAssociatedGUI must have run
	 */
	public abstract String generateOptions();

	/**
	 * Makes the option's fields.
	 */
	public abstract JComponent[] getAssociatedGUI();

	/**
	 * @return "on_off", "choosable", "range" or "text"
	 */
	public abstract String getOptionType();
}
