/*
 * An internal frame that edits the place, size and label count shared by every ColorBar, since
 * those are static fields of ColorBar. The spinners start from the current static values. Apply
 * writes the spinner values back into those statics and rebuilds only the bars whose panel is this
 * viewer. Bars of other viewers keep their old drawing until their own create or recreate runs,
 * and at that point they read the new values too.
 */
package ciss.phase_viewer.acviewer.colormap;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

/**
 * Edits the place, size and number of labels of the colour bars, and redraws the bars shown in
 * the viewer with them.
 */
public class ColorBarAttributesEditor extends InternalFrameChase {

	private Logger logger = Logger.getLogger(ColorBarAttributesEditor.class.getName());
	private MainPanel parent;
	private JSpinner sx, sy, swidth, sheight, slabels;

	/** @param parent the viewer whose bars are redrawn */
	public ColorBarAttributesEditor(MainPanel parent) {
		super("color bar attributes", new Dimension(300, 230));
		this.parent = parent;
		// A float static widens to the double constructor, so this spinner's model holds doubles;
		// apply reads every spinner through Number for that reason.
		sx = new JSpinner(new SpinnerNumberModel(ColorBar.x, -2.0, 2.0, 0.05));
		sy = new JSpinner(new SpinnerNumberModel(ColorBar.y, -2.0, 2.0, 0.05));
		swidth = new JSpinner(new SpinnerNumberModel(ColorBar.width, 0.01, 1.0, 0.01));
		sheight = new JSpinner(new SpinnerNumberModel(ColorBar.height, 0.1, 3.0, 0.05));
		// Zero labels is allowed, and create then draws none; one label is drawn at the bottom of
		// the bar, at place 0.
		slabels = new JSpinner(new SpinnerNumberModel(ColorBar.labels, 0, 20, 1));
		JPanel fields = new JPanel(new GridLayout(5, 2));
		fields.add(new JLabel("x"));
		fields.add(sx);
		fields.add(new JLabel("y"));
		fields.add(sy);
		fields.add(new JLabel("width"));
		fields.add(swidth);
		fields.add(new JLabel("height"));
		fields.add(sheight);
		fields.add(new JLabel("labels"));
		fields.add(slabels);
		JButton apply = new JButton("apply");
		JButton close = new JButton("close");
		JPanel buttons = new JPanel();
		buttons.add(apply);
		buttons.add(close);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		apply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closing without apply leaves the statics and the bars as they were.
				dispose();
			}
		});
	}

	/** takes the values of the fields and redraws the bars of the viewer */
	private void apply() {
		// The statics must be set before the loop below, because create reads them on every call.
		ColorBar.x = ((Number) sx.getValue()).floatValue();
		ColorBar.y = ((Number) sy.getValue()).floatValue();
		ColorBar.width = ((Number) swidth.getValue()).floatValue();
		ColorBar.height = ((Number) sheight.getValue()).floatValue();
		ColorBar.labels = ((Number) slabels.getValue()).intValue();
		// Iterates a snapshot of the shared list, so a bar that detaches itself, and with that
		// leaves the list, during the loop cannot disturb it.
		for (ColorBar bar : ColorBar.bars.toArray(new ColorBar[0])) {
			// Identity test: bars drawn in other viewers are skipped here.
			if (bar.getParentPanel() == parent) {
				bar.create();
			}
		}
		logger.debug("colorbar attributes applied.");
	}
}
