package ciss.phase_viewer.primitiveguis;

/**
 * A window with Save, Close and Save-and-close buttons; it is also the buttons' ActionListener
 * and lets each button (a Command) call its action.
 */
public interface ButtonFrameInterface {

    public void close();

    public void save();

    public void saveClose();
}
