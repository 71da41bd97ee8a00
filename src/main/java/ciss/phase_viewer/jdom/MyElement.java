package ciss.phase_viewer.jdom;

/**
 * Text of the program's XML elements. JDOM escapes markup itself when a document is written, so
 * the text is stored as it is; a missing element (null) stays null.
 */
public class MyElement {

    public static String encode(String text) {
	return text;
    }

    public static String decode(String text) {
	return text;
    }
}
