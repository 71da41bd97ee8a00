package ciss.phase_viewer.mainpanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * The desktop of the main window, holding the internal frames. It grows with the frames on it,
 * so the scroll bars of its scroll pane reach every frame.
 */
public class Desk extends JDesktopPane implements Scrollable {
    private static Desk desk;

    /** follows the frames, so the scrollable area does too */
    private ComponentAdapter frameListener = new ComponentAdapter() {
	    public void componentMoved(ComponentEvent e) {
		scrollBarUpdate();
	    }
	    public void componentResized(ComponentEvent e) {
		scrollBarUpdate();
	    }
	    public void componentHidden(ComponentEvent e) {
		scrollBarUpdate();
	    }
	};

    private Desk() {
	setPreferredSize(new Dimension(0, 0));
    }

    /**
     * Returns the single desktop.
     * @return desktop
     */
    public static synchronized Desk getDesktop() {
	if (desk == null) {
	    desk = new Desk();
	}
	return desk;
    }

    protected void addImpl(Component comp, Object constraints, int index) {
	super.addImpl(comp, constraints, index);
	comp.addComponentListener(frameListener);
    }

    /**
     * Sets the scrollable area to the bounds of the visible frames.
     */
    public void scrollBarUpdate() {
	Rectangle area = new Rectangle();
	for (JInternalFrame frame : getAllFrames()) {
	    if (frame.isVisible()) {
		area.add(frame.getBounds());
	    }
	}
	setPreferredSize(new Dimension(area.x + area.width, area.y + area.height));
	revalidate();
    }

    public Dimension getPreferredScrollableViewportSize() {
	return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
	return 10;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
	return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    /** the desk fills the view where the frames need less room */
    public boolean getScrollableTracksViewportWidth() {
	return getParent().getWidth() > getPreferredSize().width;
    }

    public boolean getScrollableTracksViewportHeight() {
	return getParent().getHeight() > getPreferredSize().height;
    }
}
