/*
 * Shows one image file in a non-resizable internal frame with a close button beneath it. Each
 * constructor stores the file name and builds the content from top to bottom: first an image panel
 * sized from the image, then the button panel.
 */
package ciss.phase_viewer.imageviewer;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class FixedImageViewer extends InternalFrameChase
{
	private String fileName=new String();
	/**
	 * Height added below the image to make room for the button panel; for example, a 400 by 300
	 * image gives a frame of 400 by 380.
	 */
	private int extraHeight=80;

	private final class MyListener extends WindowAdapter
	{
		public void windowClosing(WindowEvent ev)
		{
			dispose();
		}
	}

	public FixedImageViewer(String fileName)
	{
		this.fileName=fileName;
		createMainPanel();
	}

	public FixedImageViewer(String fileName,String title)
	{
		super(title);
		this.fileName=fileName;
		createMainPanel();
	}

	private void createMainPanel()
	{
		Container cont=getContentPane();
		cont.setLayout(new BoxLayout(cont,BoxLayout.Y_AXIS));
		JPanel panel;
		if((panel=createImagePanel())!=null)
		{
			cont.add(panel);
		}
		else
		{
			System.out.println("unsupported image");
		}
		cont.add(createButtonPanel());
	}

	private JPanel createImagePanel()
	{
		GraphicsPanel graphics;

		JPanel pimage=new JPanel();
		pimage.setLayout(new FlowLayout(FlowLayout.CENTER));
		try
		{
			// ImageIO.read returns null for formats it cannot decode, so getWidth then throws and
			// the catch reports the file as unsupported. The empty panel is still returned, and
			// the frame size is never set.
			BufferedImage bi=ImageIO.read(new File(fileName));
			int width=bi.getWidth();
			int height=bi.getHeight()+extraHeight;
			graphics=new GraphicsPanel(bi);
			setSize(width,height);
			setResizable(false);
			pimage.add(graphics);
		}
		catch(Exception exc)
		{
			System.out.println(fileName+" : unsupported");
		}

		return pimage;
	}

	private JPanel createButtonPanel()
	{
		JPanel pbtn=new JPanel();
		JButton btnclose=new JButton("close");
		pbtn.add(btnclose);
		btnclose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				dispose();
			}
		});

		return pbtn;
	}
}
