package ciss.phase_viewer.inputinterface;

import java.util.EventListener;

/**
 * Hears the changes of the entries of an InputInterface.
 */
public interface InputInterfaceEntryChangeListener extends EventListener {

    public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent e);

    /** a block is about to be replaced as a whole */
    public void inputInterfaceInitializing();

    /** a block has been replaced as a whole */
    public void inputInterfaceInitialized();
}
