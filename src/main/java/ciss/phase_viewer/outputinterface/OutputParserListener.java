package ciss.phase_viewer.outputinterface;

/**
 * Told by an OutputParser when its parse has finished.
 */
public interface OutputParserListener {

    /**
     * Called on the event thread once the parser's data can be read.
     */
    public void parseFinished();
}
