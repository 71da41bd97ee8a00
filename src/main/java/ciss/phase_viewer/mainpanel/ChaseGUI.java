/*
 * Builds the main window and the menus that open the program's tools. The constructor may start
 * the splash, builds the menu bar from the four menu builders in order, wraps the single Desk in a
 * scroll pane, sizes and shows the window, and only then stops the splash. Most tool items create
 * a new window on every choice; the shell frame is kept in a field and shown again instead. The
 * Window menu is refilled from the desk's frames each time it opens.
 */
package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.common.ChaseFileChooser;
import ciss.phase_viewer.common.MyJMenu;
import ciss.phase_viewer.common.MyJMenuItem;
import ciss.phase_viewer.imageviewer.FixedImageViewer;
import ciss.phase_viewer.imageviewer.ImageViewerBooter;
import ciss.phase_viewer.movie.MovieViewer;
import ciss.phase_viewer.process.ProcessFrame;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.settings.PreferencesFrame;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.hosts.HostConfigurator;
import ciss.phase_viewer.ssh.sftp.SftpClient;
import ciss.phase_viewer.ssh.terminal.SshTerminal;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import javax.imageio.ImageIO;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;

/**
 * The main window: the menu bar over the desk of internal frames.
 */
public class ChaseGUI extends JFrame {
    private static Logger logger = Logger.getLogger(ChaseGUI.class.getName());
    /** the shell window, hidden and shown again */
    private ProcessFrame shell;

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
	// Closing the main window ends the whole program, the same as the Exit item.
	setDefaultCloseOperation(EXIT_ON_CLOSE);
	setJMenuBar(createMenuBar());
	// The Desk raises its preferred size as frames move or grow, so this scroll pane's bars can
	// reach a frame dragged past the visible edge.
	getContentPane().add(new JScrollPane(Desk.getDesktop()));
	// Integer arithmetic on the full screen size; for example, a 1920x1080 screen gives a 1536x864
	// window.
	setSize(getScreenWidth() * 4 / 5, getScreenHeight() * 4 / 5);
	// A null reference centres the window on the screen.
	setLocationRelativeTo(null);
	setVisible(true);
	// logo is null when startup is false, so stop is called only on a splash that was actually
	// created.
	if (logo != null) {
	    logo.stop();
	}
	logger.debug("main window is up");
    }

    /**
     * Asks the toolkit on every call rather than caching, so it reflects the screen at the time of
     * the call.
     */
    public static int getScreenWidth() {
	return Toolkit.getDefaultToolkit().getScreenSize().width;
    }

    public static int getScreenHeight() {
	return Toolkit.getDefaultToolkit().getScreenSize().height;
    }

    private JMenuBar createMenuBar() {
	JMenuBar bar = new JMenuBar();
	bar.add(fileMenu());
	bar.add(optionsMenu());
	bar.add(toolsMenu());
	bar.add(windowMenu());
	return bar;
    }

    private MyJMenu fileMenu() {
	MyJMenu file = new MyJMenu("File", KeyEvent.VK_F, false);
	MyJMenuItem projects = new MyJMenuItem("Project browser", KeyEvent.VK_P);
	projects.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    new ProjectBrowser();
		}
	    });
	file.add(projects);
	MyJMenuItem exit = new MyJMenuItem("Exit", KeyEvent.VK_X);
	exit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Ends the program at once, without asking and without closing the frames first.
		    System.exit(0);
		}
	    });
	file.add(exit);
	return file;
    }

    private MyJMenu optionsMenu() {
	MyJMenu options = new MyJMenu("Options", KeyEvent.VK_O, false);
	MyJMenu laf = new MyJMenu("Look and feel", KeyEvent.VK_L, false);
	// Adds one item for each installed look and feel; info is final so that each listener keeps
	// its own entry.
	for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
	    MyJMenuItem item = new MyJMenuItem(info.getName(), 0);
	    item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			Chase.setUI(info.getClassName());
		    }
		});
	    laf.add(item);
	}
	options.add(laf);
	MyJMenuItem restore = new MyJMenuItem("Restore default settings", KeyEvent.VK_R);
	restore.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    int answer = JOptionPane.showConfirmDialog(ChaseGUI.this,
			"Overwrite the settings in ~/.phase-viewer with the default ones?",
			"Restore default settings", JOptionPane.OK_CANCEL_OPTION);
		    // Both Cancel and closing the dialog give something other than OK_OPTION, so the
		    // settings are left untouched.
		    if (answer != JOptionPane.OK_OPTION) return;
		    // On failure, the method returns before reloading, so the settings in memory keep
		    // their old values.
		    if (!Chase.generateDefaultDotChaseDir(true)) {
			JOptionPane.showMessageDialog(ChaseGUI.this, "failed to restore the default settings");
			return;
		    }
		    // the settings held since the start take the restored files' values
		    for (int type = PropertiesManager.PROPERTIES_PVIEWER; type <= PropertiesManager.PROPERTIES_WINDOW; type++) {
			PropertiesManager.getGlobalProperties(type).reload();
		    }
		}
	    });
	options.add(restore);
	MyJMenuItem prefs = new MyJMenuItem("Preferences", KeyEvent.VK_P);
	prefs.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    new PreferencesFrame();
		}
	    });
	options.add(prefs);
	return options;
    }

    private MyJMenu toolsMenu() {
	MyJMenu tools = new MyJMenu("Tools", KeyEvent.VK_T, false);
	MyJMenuItem shellItem = new MyJMenuItem("Shell", KeyEvent.VK_S);
	shellItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The ProcessFrame is created on the first choice only; later choices call displayProc
		    // on the same frame, so its state survives being hidden.
		    if (shell == null) {
			shell = new ProcessFrame(ChaseGUI.this);
		    }
		    shell.displayProc();
		}
	    });
	tools.add(shellItem);
	MyJMenuItem image = new MyJMenuItem("Image viewer", KeyEvent.VK_I);
	image.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    openImages();
		}
	    });
	tools.add(image);
	// This item and the ones below it build a new window on every choice; none of them is reused.
	MyJMenuItem movie = new MyJMenuItem("Movie viewer", KeyEvent.VK_M);
	movie.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    new MovieViewer();
		}
	    });
	tools.add(movie);
	MyJMenuItem hosts = new MyJMenuItem("Host configurator", KeyEvent.VK_H);
	hosts.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    new HostConfigurator();
		}
	    });
	tools.add(hosts);
	MyJMenuItem terminal = new MyJMenuItem("SSH terminal", KeyEvent.VK_T);
	terminal.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    new SshTerminal();
		}
	    });
	tools.add(terminal);
	MyJMenuItem sftp = new MyJMenuItem("SFTP client", KeyEvent.VK_F);
	sftp.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    new SftpClient(null);
		}
	    });
	tools.add(sftp);
	MyJMenuItem viewer = new MyJMenuItem("Atom viewer", KeyEvent.VK_A);
	viewer.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    new MainPanel();
		}
	    });
	tools.add(viewer);
	return tools;
    }

    /**
     * Shows the chosen image files: one plain image in a FixedImageViewer, anything else (several
     * files, ps, eps and pdf pages) through ImageViewerBooter on its own thread.
     */
    private void openImages() {
	ChaseFileChooser chooser = new ChaseFileChooser("image");
	chooser.setMultiSelectionEnabled(true);
	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	// If the dialog is cancelled, nothing is opened.
	if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
	File[] files = chooser.getSelectedFiles();
	String name = files[0].getName().toLowerCase();
	// When the name has no dot, lastIndexOf returns -1, so the whole name is used as the suffix.
	// For example, a single "cell.PNG" gives "png", which has an ImageIO reader, so it opens in a
	// FixedImageViewer. "plot.eps" has no reader among the standard ones, so it goes to the
	// booter.
	if (files.length == 1 && ImageIO.getImageReadersBySuffix(name.substring(name.lastIndexOf('.') + 1)).hasNext()) {
	    new FixedImageViewer(files[0].getPath(), files[0].getName());
	    return;
	}
	String[] paths = new String[files.length];
	for (int i = 0; i < files.length; i++) {
	    paths[i] = files[i].getPath();
	}
	// Running the booter on a new thread lets the menu action return at once and keeps the event
	// thread free while the files are loaded.
	new Thread(new ImageViewerBooter(paths)).start();
    }

    /**
     * The Window menu lists the frames that are open on the desk each time it opens.
     */
    private MyJMenu windowMenu() {
	final MyJMenu window = new MyJMenu("Window", KeyEvent.VK_W, false);
	window.addMenuListener(new MenuListener() {
		public void menuSelected(MenuEvent e) {
		    // Emptying the menu first means it lists only the frames on the desk at this moment,
		    // so frames that were closed drop out.
		    window.removeAll();
		    for (JInternalFrame frame : Desk.getDesktop().getAllFrames()) {
			// Frames on the desk that are not visible get no item.
			if (!frame.isVisible()) continue;
			// Two frames with the same title get two items with the same text, but each item is
			// still tied to its own frame.
			MyJMenuItem item = new MyJMenuItem(frame.getTitle(), 0);
			// MouseListenerWindowMenuItem is not attached: its toggles change the selection while
			// the menu is open, and a frame's deselection closes every open menu, so the click of a
			// mouse choice fell on the desk and selected the frame under it
			item.addActionListener(new ActionListenerWindowMenuItem(frame));
			window.add(item);
		    }
		}
		// Nothing is needed here, because the items are rebuilt the next time the menu is
		// selected.
		public void menuDeselected(MenuEvent e) {
		}
		public void menuCanceled(MenuEvent e) {
		}
	    });
	return window;
    }
}
