package ciss.phase_viewer.graph.plotattributes;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.jfree.util.ShapeUtilities;

/**
 * The shapes of points and the dash patterns of lines a series can be drawn with, by number.
 * Shapes are centred on (0,0), as the chart renderers want them.
 */
public class PlotShapesAndLines
{
	/** number of shape types: square, circle, triangle up, diamond, triangle down, cross */
	private static final int NUM_SHAPES = 6;
	/** number of line types: solid, dashed, dotted, dash-dotted */
	private static final int NUM_LINES = 4;

	private static final float[][] DASHES = {null, {6f, 6f}, {2f, 4f}, {8f, 4f, 2f, 4f}};

	/**
	 * @param shapeType 0 to NUM_SHAPES-1; others wrap round
	 * @param size width of the shape; 0 gives an empty shape
	 */
	public Shape getShape(int shapeType, double size)
	{
		float s = (float)size;
		float h = s / 2f;
		switch(Math.abs(shapeType) % NUM_SHAPES)
		{
		case 1:
			return new Ellipse2D.Double(-h, -h, s, s);
		case 2:
			return ShapeUtilities.createUpTriangle(h);
		case 3:
			return ShapeUtilities.createDiamond(h);
		case 4:
			return ShapeUtilities.createDownTriangle(h);
		case 5:
			return ShapeUtilities.createDiagonalCross(h, s / 8f);
		default:
			return new Rectangle2D.Double(-h, -h, s, s);
		}
	}

	/**
	 * @param lineType 0 to NUM_LINES-1; others wrap round
	 * @param width line width; a negative width (no line is drawn) gives a stroke of width 0
	 */
	public Stroke getLine(int lineType, float width)
	{
		float w = Math.max(width, 0f);
		float[] dash = DASHES[Math.abs(lineType) % NUM_LINES];
		if(dash == null)
		{
			return new BasicStroke(w);
		}
		return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
	}
}
