package ciss.phase_viewer.imageviewer;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

/**
 * Image viewer: one image, or the pages of a converted document with buttons to turn them.
 */
public class MainPanel extends JPanel {
    private static Logger logger = Logger.getLogger(MainPanel.class.getName());
    private String originalName;
    private String[] pages;
    private int pageNum = 1;
    private int page = 0;
    private JScrollPane scroll = new JScrollPane();
    private JLabel pageLabel = new JLabel();
    private boolean status;

    /**
     * @param file image file to show first
     * @param originalName name of the file the image comes from, the title of the viewer
     */
    public MainPanel(String file, String originalName) {
	super(new BorderLayout());
	this.originalName = originalName;
	pages = new String[] {file};
	status = showPage(0);
	add(scroll, BorderLayout.CENTER);
	JPanel buttons = new JPanel();
	JButton prev = new JButton("<");
	JButton next = new JButton(">");
	prev.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    showPage(page - 1);
		}
	    });
	next.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    showPage(page + 1);
		}
	    });
	buttons.add(prev);
	buttons.add(pageLabel);
	buttons.add(next);
	add(buttons, BorderLayout.SOUTH);
    }

    /**
     * @return whether the first image could be read
     */
    public boolean getStatus() {
	return status;
    }

    /**
     * @param pageNum number of pages; 0 for a plain image
     */
    public void setPageNum(int pageNum) {
	this.pageNum = Math.max(1, pageNum);
	showPage(page);
    }

    public void setPageArray(String[] pages) {
	this.pages = pages;
	showPage(page);
    }

    /**
     * Shows the viewer in an internal frame.
     */
    public void display() {
	InternalFrameChase frame = new InternalFrameChase(originalName);
	frame.getContentPane().add(this);
	Dimension size = getPreferredSize();
	frame.setSize(Math.min(size.width + 20, 900), Math.min(size.height + 60, 700));
    }

    private boolean showPage(int index) {
	if (index < 0 || index >= Math.min(pageNum, pages.length)) return false;
	BufferedImage image = null;
	try {
	    image = ImageIO.read(new File(pages[index]));
	} catch (Exception e) {
	    logger.error("failed to read " + pages[index]);
	}
	if (image == null) return false;
	page = index;
	scroll.setViewportView(new GraphicsPanel(image));
	pageLabel.setText((page + 1) + " / " + Math.min(pageNum, pages.length));
	return true;
    }
}
