/*
 * Abstract internal frame that stacks a subclass-supplied main panel above a row of two buttons.
 * Every constructor sets its fields before calling create(), so createMainPanel runs inside the
 * superclass constructor, before the subclass's own field initializers. The first button calls
 * action() and closes the frame only on success with disposeAfterAction set; the second calls
 * destructor() and then disposes.
 */
package ciss.phase_viewer.common;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * a super class for simple GUI; the contents panel is supplied by
 * "createMainPanel".
 */
public abstract class SimpleHeavyGUI extends InternalFrameChase {

    private Logger logger = Logger.getLogger(SimpleHeavyGUI.class.getName());

    protected DecimalFormat formater = ConstParameters.formater;
    /**
     * Defaults to false, so a successful first button leaves the frame open unless a constructor
     * sets it.
     */
    private boolean disposeAfterAction = false;
    /**
     * Labels must be assigned before create(), because createButtonPanel reads them when building
     * the buttons.
     */
    private String button1String = "OK";
    private String button2String = "Close";
    protected JPanel pbutton;
    protected JButton btnok;

    public SimpleHeavyGUI(String title, Dimension size) {
        super(title, size);
        create();

    }

    public SimpleHeavyGUI(String title, boolean disposeAfterAction, Dimension size) {
        super(title, size);
        this.disposeAfterAction = disposeAfterAction;
        create();
    }

    public SimpleHeavyGUI(String title, String button1String, String button2String, Dimension size) {
        super(title, size);
        this.button1String = button1String;
        this.button2String = button2String;
        create();
    }

    public SimpleHeavyGUI(String title, boolean disposeAfterAction, String button1String, String button2String,
                          Dimension size) {
        super(title, size);
        this.disposeAfterAction = disposeAfterAction;
        this.button1String = button1String;
        this.button2String = button2String;
        create();
    }


    /**
     * The vertical BoxLayout puts the main panel on top and the buttons below, in the order they
     * are added.
     */
    private void create() {
        Container cont = getContentPane();
        cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));
        cont.add(createMainPanel());
        cont.add(createButtonPanel());

    }

    /**
     * Keeps the panel and the first button in fields so subclasses can add buttons or change the
     * first button later.
     */
    private JPanel createButtonPanel() {
        pbutton = new JPanel();
        pbutton.setLayout(new FlowLayout());
        btnok = new JButton(button1String);
        JButton btncancel = new JButton(button2String);
        pbutton.add(btnok);
        pbutton.add(btncancel);

        btnok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The frame is disposed only when action() succeeds and disposeAfterAction is
                // set, so a failed action leaves the input for the user to correct.
                if (action() && disposeAfterAction) {
                    dispose();
                }
            }

        });

        btncancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The destructor hook runs before dispose, so a subclass can release resources
                // while the frame still exists; by default it does nothing.
                destructor();
                dispose();
            }

        });


        return pbutton;
    }

    /**
     * true if the action succeeds.
     */
    protected abstract boolean action();

    /**
     * create main panel.
     */
    protected abstract JPanel createMainPanel();

    protected void destructor() {

    }

    /**
     * Appends after the two built-in buttons; the indexed variant inserts at that position, e.g. 0
     * places a button before the first one.
     */
    protected void addButtons(JButton button) {
        pbutton.add(button);
    }

    protected void addButtons(JButton button, int pos) {
        pbutton.add(button, pos);
    }
}
