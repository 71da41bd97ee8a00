/*
 * Holds the drawing style of one series in a JFreeChart XYPlot (color, plot type, line and shape
 * type, line width, shape size) and writes it back to a renderer. The plot-and-index constructor
 * seeds color, line width and shape size from the plot's current renderer. Setters then change the
 * fields, and an update overload pushes them onto a StandardXYItemRenderer, building the stroke
 * and shape through PlotShapesAndLines. The copy constructor and copy take only the style fields
 * from another instance.
 */
package ciss.phase_viewer.graph.plotattributes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;

import org.apache.log4j.Logger;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public class SeriesInfo
{
	private Logger logger=Logger.getLogger(SeriesInfo.class.getName());
	/**
	 * Plot type codes tested by update; the default plottype of 0 is LINE.
	 */
	public static int LINE=0;
	public static int SHAPE=1;
	public static int LINE_AND_SHAPE=2;

	private XYPlot xyplot;

	private Color color;
	private int plottype=0;
	private int linetype=0;
	private int shapetype=0;
	private int index;
	/**
	 * Stays -1 when the renderer's base stroke is not a BasicStroke, since init then reads no
	 * width.
	 */
	private float linewidth=-1;
	private double shapesize=-1;

	public SeriesInfo(XYPlot xyplot, int index)
	{
		this.xyplot=xyplot;
		this.index=index;
		init();
	}

	public SeriesInfo(SeriesInfo s)
	{
		copy(s);
	}

	private void init()
	{
		XYItemRenderer r=xyplot.getRenderer();
		// The cast requires the series paint to be a Color, otherwise a ClassCastException is
		// thrown.
		color=(Color)(r.getSeriesPaint(index));
		Stroke s=r.getBaseStroke();
		if(s instanceof BasicStroke)
		{
			BasicStroke bs=(BasicStroke)s;
			linewidth=bs.getLineWidth();
		}
		Shape sh=r.getBaseShape();
		// The width of the base shape's bounding rectangle is used as the size; for example, a 6
		// by 6 square gives 6.0.
		shapesize=sh.getBounds().width;
	}

	public void setPlotType(int plottype)
	{
		this.plottype=plottype;
	}
	public void setLineType(int linetype)
	{
		this.linetype=linetype;
	}
	public void setShapeType(int shapetype)
	{
		this.shapetype=shapetype;
	}
	public void setLineWidth(float linewidth)
	{
		this.linewidth=linewidth;
	}
	public void setShapeSize(double shapesize)
	{
		this.shapesize=shapesize;
	}
	public void setColor(Color color)
	{
		this.color=color;
	}

	public Color getColor()
	{
		return color;
	}
	public int getPlotType()
	{
		return plottype;
	}
	public int getLineType()
	{
		return linetype;
	}
	public int getShapeType()
	{
		return shapetype;
	}
	public float getLineWidth()
	{
		return linewidth;
	}
	public double getShapeSize()
	{
		return shapesize;
	}

	@Override
	public String toString()
	{
		StringBuilder buff=new StringBuilder();
		buff.append("index: ").append(index);
		buff.append(" color: ").append(color);
		buff.append(" plottype: ").append(plottype);
		buff.append(" linetype: ").append(linetype);
		buff.append(" shapetype: ").append(shapetype);
		buff.append(" linewidth: ").append(linewidth);
		buff.append(" shapesize: ").append(shapesize);
		return buff.toString();
	}

	/**
	 * Copies only the six style fields; this instance's plot and series index are left as they
	 * are.
	 */
	public void copy(SeriesInfo s)
	{
		color=s.getColor();
		linetype=s.getLineType();
		linewidth=s.getLineWidth();
		plottype=s.getPlotType();
		shapesize=s.getShapeSize();
		shapetype=s.getShapeType();
	}

	public boolean update(int rendererIndex)
	{
		// Uses this instance's own plot and series index.
		return update(xyplot,rendererIndex,index);
	}
	public boolean update(XYPlot xyPlot)
	{
		// Always targets renderer 0 and series 0, whatever index this instance holds.
		return update(xyPlot,0,0);
	}
	public boolean update(XYPlot xyPlot, int rendererIndex)
	{
		return update(xyPlot,rendererIndex,index);
	}
	public boolean update(XYPlot xyPlot, int rendererIndex, int seriesIndex)
	{
		StandardXYItemRenderer srenderer=null;
		// Only a StandardXYItemRenderer is handled; any other renderer type, or no renderer at
		// that index, logs an error and returns false with nothing changed.
		if(xyPlot.getRenderer(rendererIndex)instanceof StandardXYItemRenderer)
		{
			logger.debug("rendererIndex: "+rendererIndex);
			srenderer=(StandardXYItemRenderer)(xyPlot.getRenderer(rendererIndex));
		}
		else
		{
			logger.error("invalid renderer.");
			return false;
		}

		logger.debug(this);
		// These local copies let the plot-type branches blank the size or width for this call
		// without altering the stored fields.
		float linewidth=getLineWidth();
		double shapesize=getShapeSize();

		srenderer.setDrawSeriesLineAsPath(true);
		// A plot type outside the three codes matches no branch, so the renderer's shape and line
		// visibility stay as they were.
		if(getPlotType()==LINE)
		{
			// line only
			shapesize=0;
			srenderer.setBaseShapesVisible(false);
			srenderer.setPlotLines(true);
		}
		else if(getPlotType()==SHAPE)
		{
			// SHAPE only
			linewidth=-1;
			srenderer.setBaseShapesVisible(true);
			srenderer.setPlotLines(false);
		}
		else if(getPlotType()==LINE_AND_SHAPE)
		{
			srenderer.setBaseShapesVisible(true);
			srenderer.setPlotLines(true);
		}

		logger.debug("line width, shape size: "+linewidth+", "+shapesize);
		PlotShapesAndLines psal=new PlotShapesAndLines();
		srenderer.setShapesFilled(true);
		srenderer.setSeriesPaint(seriesIndex,getColor());
		srenderer.setSeriesShape(seriesIndex,
			psal.getShape(getShapeType(),shapesize));
		srenderer.setSeriesStroke(seriesIndex,
			psal.getLine(getLineType(),linewidth));
		xyPlot.setRenderer(rendererIndex,srenderer);

		return true;
	}
}
