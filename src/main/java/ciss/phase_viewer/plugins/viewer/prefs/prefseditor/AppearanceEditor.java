/*
 * Builds the appearance preferences dialog. The PreferenceEditor superclass gets a 540 by 550
 * size, a PrefsEditor is stacked above the superclass buttons, and the dialog is shown at the end
 * of construction.
 */
package ciss.phase_viewer.plugins.viewer.prefs.prefseditor;

import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BoxLayout;

import org.apache.log4j.Logger;

/**
 * 外観の設定のエディタダイアログです．
 */
public class AppearanceEditor extends PreferenceEditor {

    private Logger logger = Logger.getLogger(AppearanceEditor.class.getName());

    public AppearanceEditor(MainPanel mp) {
        super(mp, "Appearance", new Dimension(540, 550));

        Container cont = getContentPane();
        // A vertical BoxLayout stacks the children in the order they are added, so the editor sits
        // above the buttons.
        cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));

        editors = new PrefsEditor(mp);
        cont.add(editors);
        cont.add(super.createButtons());
        // The dialog is made visible only after both children are added, so it opens with its full
        // layout.
        setVisible(true);
    }

}
