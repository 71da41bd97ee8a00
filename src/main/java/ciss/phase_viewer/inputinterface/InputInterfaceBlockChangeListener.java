package ciss.phase_viewer.inputinterface;

import java.util.EventListener;

/**
 * Hears when a block of an InputInterface is replaced.
 */
public interface InputInterfaceBlockChangeListener extends EventListener {

    public void inputInterfaceBlockChanged(InputInterfaceBlockChangeEvent e);
}
