/*
 * Paints a single Shape with antialiasing in a fixed 80 by 18 component. It also acts as a JList
 * cell renderer that returns itself for every cell, showing the shape of a ShapeSample list value.
 */
package ciss.phase_viewer.graph.plotattributes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.log4j.Logger;

public class ShapeSample extends JComponent implements ListCellRenderer {

	private Logger logger=Logger.getLogger(ShapeSample.class.getName());

	private Shape shape;
	private Dimension preferredSize;

	public ShapeSample(Shape shape)
	{
		this.shape=shape;
		this.preferredSize=new Dimension(80,18);
	}

	public Shape getShape()
	{
		return shape;
	}

	public void setShape(Shape shape)
	{
		this.shape=shape;
		this.repaint();
	}

	public Dimension getPreferredSize()
	{
		return preferredSize;
	}

	public void paintComponent(Graphics g)
	{
		Graphics2D g2=(Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		// The outline is drawn and then the interior filled, both at the shape's own coordinates
		// with no translation.
		g2.draw(shape);
		g2.fill(shape);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus)
	{
		// Any other value keeps the shape shown last; selection and focus do not change the look.
		if(value instanceof ShapeSample)
		{
			ShapeSample in=(ShapeSample)value;
			setShape(in.getShape());
		}

		return this;
	}

}
