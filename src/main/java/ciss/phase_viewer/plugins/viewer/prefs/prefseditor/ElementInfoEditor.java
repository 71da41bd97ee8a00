/*
 * Builds the element-properties dialog at 400 by 180. It places an ElementEditor above the
 * superclass buttons in a vertical box and shows the dialog once it is assembled.
 */
package ciss.phase_viewer.plugins.viewer.prefs.prefseditor;

import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BoxLayout;

import org.apache.log4j.Logger;

/**
 * element属性のエディタダイアログです．
 */
public class ElementInfoEditor extends PreferenceEditor {

    private Logger logger = Logger.getLogger(ElementInfoEditor.class.getName());

    public ElementInfoEditor(MainPanel mp) {
        super(mp, "Element properties", new Dimension(400, 180));

        Container cont = getContentPane();
        cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));

        // The editor goes into the inherited editors field before it is added to the pane.
        editors = new ElementEditor(mp);
        cont.add(editors);
        cont.add(super.createButtons());

        setVisible(true);
    }

}
