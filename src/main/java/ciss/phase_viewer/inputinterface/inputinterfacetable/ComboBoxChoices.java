package ciss.phase_viewer.inputinterface.inputinterfacetable;

/**
 * Source of the choices of a table column, named by the column's choices_from in the table
 * specification.
 */
public interface ComboBoxChoices {

    /**
     * @param column name of the column
     * @return its choices
     */
    public Object[] getChoices(String column);

    /**
     * @return tool tip of the choice at that index
     */
    public String getToolTipTexts(int index);
}
