package ciss.phase_viewer.settings;

/**
 * A GUI element bound to one setting.
 */
public interface PropConfigGUI {

    /** writes the element's value to the setting */
    public void save();

    /** shows the setting's value */
    public void load();
}
