package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.common.MyJMenu;
import ciss.phase_viewer.common.MyJMenuItem;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;

/**
 * The main window: the menu bar over the desk of internal frames.
 */
public class ChaseGUI extends JFrame {
    private static Logger logger = Logger.getLogger(ChaseGUI.class.getName());

    /**
     * @param startup whether the splash screen is shown first
     */
    public ChaseGUI(boolean startup) {
	super("PHASE-Viewer");
	// The splash blocks this thread for its sleep time, and stays until the window is up.
	LogoBooter logo = null;
	if (startup) {
	    logo = new LogoBooter(this);
	}
	setDefaultCloseOperation(EXIT_ON_CLOSE);
	setJMenuBar(createMenuBar());
	getContentPane().add(new JScrollPane(Desk.getDesktop()));
	setSize(getScreenWidth() * 4 / 5, getScreenHeight() * 4 / 5);
	setLocationRelativeTo(null);
	setVisible(true);
	if (logo != null) {
	    logo.stop();
	}
	logger.debug("main window is up");
    }

    public static int getScreenWidth() {
	return Toolkit.getDefaultToolkit().getScreenSize().width;
    }

    public static int getScreenHeight() {
	return Toolkit.getDefaultToolkit().getScreenSize().height;
    }

    private JMenuBar createMenuBar() {
	JMenuBar bar = new JMenuBar();
	bar.add(fileMenu());
	bar.add(windowMenu());
	return bar;
    }

    private MyJMenu fileMenu() {
	MyJMenu file = new MyJMenu("File", KeyEvent.VK_F, false);
	MyJMenuItem exit = new MyJMenuItem("Exit", KeyEvent.VK_X);
	exit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.exit(0);
		}
	    });
	file.add(exit);
	return file;
    }

    /**
     * The Window menu lists the frames that are open on the desk each time it opens.
     */
    private MyJMenu windowMenu() {
	final MyJMenu window = new MyJMenu("Window", KeyEvent.VK_W, false);
	window.addMenuListener(new MenuListener() {
		public void menuSelected(MenuEvent e) {
		    window.removeAll();
		    for (JInternalFrame frame : Desk.getDesktop().getAllFrames()) {
			if (!frame.isVisible()) continue;
			MyJMenuItem item = new MyJMenuItem(frame.getTitle(), 0);
			item.addActionListener(new ActionListenerWindowMenuItem(frame));
			item.addMouseListener(new MouseListenerWindowMenuItem(frame));
			window.add(item);
		    }
		}
		public void menuDeselected(MenuEvent e) {
		}
		public void menuCanceled(MenuEvent e) {
		}
	    });
	return window;
    }
}
