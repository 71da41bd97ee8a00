package ciss.phase_viewer.inputinterface.inputinterfacetable;

import ciss.phase_viewer.main.PluginLoader;

import org.jdom.Element;

/**
 * A column of a table specification: its name, its cell editor, the choices of a combo box, a
 * default value and how the GUI treats it.
 */
public class InputInterfaceTableColumns {
    public static final String TEXT_FIELD = "text_field";
    public static final String COMBO_BOX = "combo_box";
    public static final String CHECK_BOX = "check_box";

    private String name;
    private String cellEditor;
    private String[] choices;
    private ComboBoxChoices choiceSource;
    private String defaultValue;
    private boolean editable;
    private boolean applyToAll;
    private boolean hideable;
    private String toolTip;

    /**
     * Reads a column element. Choices are either listed in its choices attribute (separated by
     * blanks) or come from the ComboBoxChoices class that its choices_from attribute names.
     */
    InputInterfaceTableColumns(Element column) {
	name = column.getAttributeValue("name", "");
	cellEditor = column.getAttributeValue("editor", TEXT_FIELD);
	defaultValue = column.getAttributeValue("default", "");
	editable = !"false".equals(column.getAttributeValue("editable"));
	applyToAll = "true".equals(column.getAttributeValue("apply_to_all"));
	hideable = "true".equals(column.getAttributeValue("hideable"));
	toolTip = column.getAttributeValue("tooltip", "");
	String source = column.getAttributeValue("choices_from");
	if (source != null) {
	    choiceSource = (ComboBoxChoices) PluginLoader.instantiate(source, new Object[0]);
	    Object[] c = choiceSource == null ? null : choiceSource.getChoices(name);
	    if (c != null) {
		choices = new String[c.length];
		for (int i = 0; i < c.length; i++) choices[i] = String.valueOf(c[i]);
	    }
	} else if (column.getAttributeValue("choices") != null) {
	    choices = column.getAttributeValue("choices").trim().split("\\s+");
	}
    }

    public String getName() {
	return name;
    }

    /**
     * @return TEXT_FIELD, COMBO_BOX or CHECK_BOX
     */
    public String getCellEditor() {
	return cellEditor;
    }

    /**
     * @return the choices of a combo box, or null
     */
    public String[] getChoices() {
	return choices;
    }

    public String getDefaultValue() {
	return defaultValue;
    }

    public boolean isEditable() {
	return editable;
    }

    /**
     * @return whether the GUI offers to set every row of the column at once
     */
    public boolean hasApplytoAll() {
	return applyToAll;
    }

    /**
     * @return whether the user may hide the column
     */
    public boolean isHideable() {
	return hideable;
    }

    public String getToolTip() {
	return toolTip;
    }

    public String getToolTipAssociatedWithChoice(int index) {
	return choiceSource == null ? "" : choiceSource.getToolTipTexts(index);
    }
}
