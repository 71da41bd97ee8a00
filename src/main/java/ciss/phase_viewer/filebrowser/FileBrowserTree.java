/*
 * Shows a local or SFTP directory tree in a panel and runs file actions on its selected entries.
 * init picks and normalizes the root, then createTree builds the JTree, its toolbar and its
 * listeners. A node's children are listed only when it is about to expand, and each node's file is
 * rebuilt by joining node labels with the separator. Create, rename, mkdir and delete finish by
 * calling init again to rebuild the tree. Remote files are opened in two steps: bootProgram starts
 * a download to a temporary file, and downloadFinished launches the program once the download is
 * done.
 */
package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;
import ciss.phase_viewer.ssh.sftp.SftpEvent;
import ciss.phase_viewer.ssh.sftp.SftpListener;

import com.jcraft.jsch.ChannelSftp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class FileBrowserTree extends JPanel implements SftpListener
{
	private static Logger logger = 
		Logger.getLogger(FileBrowserTree.class.getName());
	
	public static final int WINDOWS = 0;
	public static final int UNIX = 1;
	
	private int type = WINDOWS;
	private int os = WINDOWS;
	
	private String initialDir;
		
	/**
	 * Starts as the local separator; init replaces it with "/" for UNIX, and getFileOfPath uses it
	 * to join node labels.
	 */
	private String FS = System.getProperty("file.separator");
	private int curdir = 0;
	private RemoteFile[] ftemp;	
	/**
	 * Ring of 512 sorted directory listings, with curdir naming the slot written last.
	 */
	private RemoteFile[][] work = new RemoteFile[512][];
	
	private RemoteFile rt;		
	
	private JScrollPane scrollpane;
	protected JTree tree;	

	/**
	 * Holds FileBrowserTreeListener objects, and each one is told whenever the tree selection
	 * changes.
	 */
	private Vector listeners = new Vector();	

	private boolean isremote = false;
		
	private ChannelSftp c;	
	
	/**
	 * Set to false by init when the property file_browser_init_expand reads "false" in any case;
	 * when true, createTree expands the root row right away.
	 */
	private boolean initExpand = true;
	
	private FileBrowserTreeListener parent;
	private String nodeClassString;
	
	private Vector mouseListeners = new Vector();

	private boolean useCombo = true;
	
	/**
	 * Nothing is built unless init is true; otherwise the caller must call init itself before
	 * using the tree.
	 */
	public FileBrowserTree(int os, String initialDir, 
			FileBrowserTreeListener parent, 
			String nodeClassString,
			boolean init) {
		this.os = os;
		this.initialDir = initialDir;
		this.parent = parent;
		this.nodeClassString = nodeClassString;
		if(init) init();
	}
	
	public FileBrowserTree(int os, String initialDir, 
			FileBrowserTreeListener parent, 
			String nodeClassString,
			boolean init,
			boolean useCombo) {
		this.os = os;
		this.initialDir = initialDir;
		this.parent = parent;
		this.nodeClassString = nodeClassString;
		this.useCombo = useCombo;
		if(init) init();
	}
	
	public JTree getTree() {
		return tree;
	}	
	
	public void setChannelSftp(ChannelSftp c) {
		this.c = c;
	}	
	
	public void setParent(FileBrowserTreeListener parent) {
		this.parent = parent;
	}
	
	/**
	 * Returns null, not an empty array, when nothing is selected; otherwise it returns one file
	 * per selected path, in the order of the selection paths.
	 */
	public RemoteFile[] getSelectedFiles() {
		TreePath[] paths = tree.getSelectionPaths();
		if(paths == null || paths.length == 0) {
			logger.info("no file selected!");
			return null;
		}
		RemoteFile[] ret = new RemoteFile[paths.length];
		for(int i = 0; i < paths.length; i++) {
			ret[i] = getFileOfPath(paths[i]);
		}
		return ret;
	}
	
	/**
	 * When the selected entry is a plain file, its parent directory is returned instead; with no
	 * selection the result is null.
	 */
	public RemoteFile getCurrentDir() {		
		TreePath path = tree.getSelectionPath();
		RemoteFile f = getFileOfPath(path);
		if(f == null) {
			return null;
		}
		
		logger.debug("file: " + f + ", isDir: " + f.isDirectory());
		RemoteFile ret = f;
		if(!f.isDirectory()) {
			ret = (RemoteFile)f.getParentFile();
			logger.debug("dir at getcurrentdir: " + ret);
		}
		
		return ret;
	}
	
	public void setRemote(boolean isremote) {
		this.isremote = isremote;
	}
	
	public boolean isRemote() {
		return isremote;
	}
	
	public void addFileBrowserListener(FileBrowserTreeListener fbl) {
		listeners.addElement(fbl);
	}
	
	public void init(String initialDir) {
		this.initialDir = initialDir;
		init();
	}
	
	/**
	 * Saves the expanded descendants of every visible row before init replaces the tree, then asks
	 * the new tree to expand each saved path and scroll it into view.
	 */
	public void reload() {				
		Vector vector = new Vector();		
		for(int i = 0; i < tree.getRowCount(); i++) {
			vector.addElement(tree.getExpandedDescendants(tree.getPathForRow(i)));
		}	
		init();	
		TreePath tp;
		for(int i = 0; i < vector.size(); i++)
		{
			Enumeration enumeration = (Enumeration)vector.get(i);
			if(enumeration != null)
			{
				while(enumeration.hasMoreElements()) 
				{
					tp = (TreePath)enumeration.nextElement();
					logger.debug("expanded path: " + tp.toString());
					tree.expandPath(tp);
					tree.scrollPathToVisible(tp);
				}
			}
		}		
	}
	
	/**
	 * Can be called many times: the root is chosen only while rt is null, so later calls rebuild
	 * the tree under the same root.
	 */
	public void init() {
		if(os == UNIX) FS = "/";
		GlobalProperties gp = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
		String exp = gp.getProperty("file_browser_init_expand");
		if(exp != null && exp.trim().equalsIgnoreCase("false")) {
			initExpand = false;
		}
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// Removes empty segments from non-Windows paths, so " //home//u/ " trims and splits into
		// "", "home", "", "u" and becomes "/home/u".
		if(initialDir != null && initialDir.trim().length() != 0 && os != WINDOWS) {
			logger.debug("initialDir: " + initialDir);
			String[] array = initialDir.trim().split("/");
			String newinitdir = "";
			if(array != null && array.length != 0) {
				for(int i = 0; i < array.length; i++) {
					if(array[i].trim().length() != 0) {
						newinitdir += "/" + array[i];
					}
				}
				initialDir = newinitdir; 
				logger.debug("new initdir: " + initialDir);
			}
		}
		// The root falls back to the user's home folder on Windows, or to "/" over the channel
		// otherwise, when initialDir is missing or doesn't exist.
		if(rt == null) {
			
			if(initialDir != null && new RemoteFile(initialDir, c).exists()) {
				logger.debug("initial dir exists.");
				rt = new RemoteFile(initialDir + FS, c);
			} else {
				logger.debug("initial dir doesn't exist / null");
				if(os == WINDOWS) {
					rt = new RemoteFile(System.getProperty("user.home"));
				} else {
					rt = new RemoteFile("/", c);
				}
			}
		}
		rt.isRoot(true);
				
		createTree();
	}
	
	/**
	 * A path that doesn't exist leaves the tree unchanged; otherwise rt is set first so that init
	 * keeps the new root.
	 */
	public void setRoot(String newRoot) {	
		RemoteFile test = new RemoteFile(newRoot, c);
		if(!test.exists()) {
			return;
		}
		initialDir = newRoot;
		rt = new RemoteFile(newRoot, c);
		rt.isRoot(true);
		init();
	}
	
	private GlobalProperties gp = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
	
	public void bootFilePropertyViewer() {
		RemoteFile[] files = getSelectedFiles();
		if(files != null) {
			new FilePropertyViewer(files);
		}
	}

	/**
	 * Uses the first selected entry as the place for the new file, and rebuilds the tree whether
	 * or not the file was created.
	 */
	public void createNewFile() {
		RemoteFile file = getSelectedFiles()[0];
		String message = "enter new file name";
		RemoteFile newfile = getNewFile(message, file);
		if(newfile == null) {
			logger.info("canceled.");
			return;
		}
		try {
			if(!newfile.createNewFile()) {
				logger.error("failed to create file " + file);
			}
		} catch(IOException e) {
		}			
		init();	
	}
	
	private boolean bootingProgram = false;
	private boolean editor = true;
	private String[] tmpFiles;
	private FileTransfer transfer;
	
	/**
	 * Local selections are launched directly, directories included. Remote selections keep only
	 * the names of non-directories and start a temporary download; the flag lets downloadFinished
	 * tell this download from ordinary ones.
	 */
	public void bootProgram(boolean editor) {
		this.editor = editor;
		RemoteFile[] files = getSelectedFiles();
		if(files != null && !isRemote()) {
			for(int i = 0; i < files.length; i++) {
				FileBrowserUtils.bootProgram(editor,
						files[i].getAbsolutePath());
			}
			return;
		} else if(files != null && isRemote()) {
			Vector tmpvec = new Vector();
			for(int i = 0; i < files.length; i++) {
				if(!files[i].isDirectory()) {
					tmpvec.addElement(files[i].getName());
				}
			}
			if(tmpvec.size() == 0) return;
			bootingProgram = true;
			tmpFiles = new String[tmpvec.size()];
			tmpvec.copyInto(tmpFiles);
			transfer.downloadToTmpFile();
		}
	}

	/**
	 * A warning dialog is shown unless the property sftp_client_ask_delfile trims to exactly
	 * "false", matched with case. Without it, res stays 0, which equals OK_OPTION, so the files
	 * are deleted. The tree is rebuilt even when deletion is declined.
	 */
	public void deleteSelectedFiles() {
		boolean warn = true;
		String ask = gp.getProperty("sftp_client_ask_delfile");
		if(ask != null) {
			logger.debug("ask: " + ask);
			if(ask.trim().equals("false")) {
				warn = false;
				logger.debug("deleteing file without warning");
			} else {
				logger.debug("warn");
			}
		} else {
			logger.debug("sftp_client_ask_deflfile not set, using default");
		}
		RemoteFile[] files = getSelectedFiles();
		if(files != null) {
			int res = 0;
			if(warn) {
				String message = "deleting " + files.length + " file(s) ... proceed?";
				res = JOptionPane.showInternalConfirmDialog(
						Desk.getDesktop(),
						message);
			}
			if(res == JOptionPane.OK_OPTION) {
				for(int i = 0; i < files.length; i++) {
					logger.info("deleteing file: " + files[i].getAbsolutePath());
					boolean b = files[i].delete();
					if(!b) logger.warn("failed to delete: " + 
							files[i].getAbsolutePath());
				}
			}
		}
		init();
	}

	/**
	 * The directory is created on a separate thread, so a slow SFTP call doesn't block the event
	 * thread.
	 */
	public void mkdir() {
		logger.debug("running....");
		RemoteFile file = getSelectedFiles()[0];
		String message = "enter new directory name";
		RemoteFile newdir = getNewFile(message, file);
		if(newdir == null) {
			logger.info("canceled.");
			return;
		}
		new Thread(new DirMaker(newdir)).start();
	}
	
	class DirMaker implements Runnable {
		private RemoteFile newdir;
		
		protected DirMaker(RemoteFile newdir) {
			this.newdir = newdir;
			logger.debug("instantiated DirMaker");
		}
		public void run() {
			logger.info("creating new dir: " + newdir.getAbsolutePath());
			newdir.mkdir();		
			// The tree is rebuilt on the event thread, which uses its widgets and fields.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					init();
				}
			});
		}
	}

	public void rename() {
		RemoteFile file = getSelectedFiles()[0];
		String message = "enter new file name";
		
		// A directory's new name goes beside it, in its parent, as a file's does, not inside it.
		RemoteFile beside = file.isDirectory() ? (RemoteFile)file.getParentFile() : file;
		RemoteFile renameTo = getNewFile(message, beside != null ? beside : file);
		if(renameTo == null) {
			logger.info("canceled.");
			return;
		}
		new Thread(new Renamer(file, renameTo)).start();
	}
	
	/**
	 * When renameTo returns false, the worker stops after logging, and the tree is not rebuilt.
	 */
	class Renamer implements Runnable {
		private RemoteFile origfile;
		private RemoteFile newfile;
		
		protected Renamer(RemoteFile origfile, RemoteFile newfile) {
			this.origfile = origfile;
			this.newfile = newfile;
		}
		
		public void run() {			
			boolean res = origfile.renameTo(newfile);	
			if(!res) {
				logger.warn("failed rename");
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					init();
				}
			});
		}
	}
	
	public void setFileTransfer(FileTransfer transfer) {
		this.transfer = transfer;
	}

	public void uploadFiles() {
		if(transfer != null) {
			transfer.uploadFiles();
		}
	}

	public void downloadFiles() {
		if(transfer != null) {
			transfer.downloadFiles();
		}
	}

	/**
	 * Returns null both when nothing is selected and when the selection is empty.
	 */
	public String[] getSelectedPaths() {
		RemoteFile[] files = getSelectedFiles();
		if(files == null || files.length == 0) return null;
		String[] ret = new String[files.length];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = files[i].getAbsolutePath();
		}
		return ret;
	}
	

	/**
	 * Reports false when no FileTransfer is set, without asking anything else.
	 */
	public boolean isConnected() {
		if(transfer != null) {
			return transfer.isConnected();
		}
		return false;
	}
	
	/**
	 * Returns null when the dialog is cancelled. Otherwise the name goes into the directory that
	 * holds a selected file, or into the selected directory itself, joined with the separator of
	 * the selected entry.
	 */
	private RemoteFile getNewFile(String message, RemoteFile file) {
		logger.debug("getting file name....");
		String name = JOptionPane.showInternalInputDialog(
				Desk.getDesktop(),
				message);
		logger.debug("got file name: " + name);
		if(name == null) return null;		
		
		RemoteFile parent = null;
		if(!file.isDirectory()) {
			parent = (RemoteFile)file.getParentFile();
		} else {
			parent = new RemoteFile(file.getAbsolutePath(), c);
		}
		
		String newfile = "";
		String fs = file.getSeparator();
		if(parent != null)	{
			newfile = parent.getAbsolutePath() + fs;
			newfile += name;
		}
		return new RemoteFile(newfile, c);
	}
	
	/**
	 * The root gets a child with an empty label so that it shows an expand handle before anything
	 * is listed. Expanding it fires treeWillExpand, and addExpandTree then replaces that child
	 * with the real listing.
	 */
	private void createTree() {		
		FileBrowserNode treenode = FileBrowserNode.getInstance(
				nodeClassString, new Object[]{rt});
		tree = new JTree(treenode);		
		tree.setSelectionRow(0);
		
		FileBrowserNode treenode_tmp = FileBrowserNode.getInstance(
				nodeClassString, new Object[]{""});
		treenode.add(treenode_tmp);
	
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {			
			public void treeWillExpand(TreeExpansionEvent e) {	
				TreePath tp = e.getPath();
				RemoteFile file = getFileOfPath(tp);
				addExpandTree(tp, file);
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
				// On collapse, the collapsing node's parent is listed again into work. Collapsing
				// the root gives a null parent path, so showDirectory stores a one-slot array
				// instead.
				TreePath tp = ((e.getPath()).getParentPath());
				RemoteFile file = getFileOfPath(tp);
				showDirectory(tp, file);
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				notifyListeners();
			}			
		});
		tree.addMouseListener(new MouseListenerTree(this));
		tree.addKeyListener(new KeyListenerTree(this));
		this.removeAll();
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));		
		// The toolbar has a combo box or an up button, decided by useCombo, followed by the reload
		// button.
		if(useCombo) {
			ComboBoxFileBrowser combo = new ComboBoxFileBrowser(this, c);
			p.add(combo);
		} else {
			BtnUp up = new BtnUp(this, c);
			p.add(up);
		}
		
		JButton btnreload = new JButton("reload");
		p.add(btnreload);
		this.add(p);
		scrollpane = new JScrollPane(tree);
		this.add(scrollpane);
		if(initExpand) tree.expandRow(0);
		this.revalidate();
		
		btnreload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reload();
			}			
		});
	}	
		
	/**
	 * The event's source is this panel; the parent listener given to the constructor isn't called
	 * here unless it was also added.
	 */
	private void notifyListeners() {
		FileBrowserEvent fbe = new FileBrowserEvent(this);
		for(int i = 0; i < listeners.size(); i++) {
			((FileBrowserTreeListener)listeners.elementAt(i)).directoryHasChanged(fbe);
		}
	}
	
	
	/**
	 * Lists the directory, sorts it, and puts directories first and then files, each group keeping
	 * its sorted order. For example, b.txt, a/ and c.txt sort to a/, b.txt, c.txt, and a/ is
	 * already first. An empty listing returns early and leaves the current children, such as the
	 * placeholder, in place.
	 */
	private void addExpandTree(TreePath tp, RemoteFile file) {		
		if(file == null) {
			return;
		}
		FileBrowserNode node =
			(FileBrowserNode)tp.getLastPathComponent();
		logger.debug("at addExpandTree: " + node.toString());
		if(node == null) return;
		
		if(file.isDirectory()) {
			ftemp = (RemoteFile[])file.listFiles();
			if(ftemp.length == 0) { 
				return;
			}
			Arrays.sort(ftemp);
			Vector dirs = new Vector();
			Vector fil = new Vector();
			for(int i = 0; i < ftemp.length; i++) {
				if(ftemp[i].isDirectory()) {
					dirs.add(ftemp[i]);
				} else {
					fil.add(ftemp[i]);
				}
			}
			int count = 0;
			for(int i = 0; i < dirs.size(); i++) {
				ftemp[count] = (RemoteFile)dirs.get(i);
				count++;
			}
			for(int i = 0; i < fil.size(); i++) {
				ftemp[count] = (RemoteFile)fil.get(i);
				count++;
			}
			// Every expand or collapse that reaches this point takes the next of the 512 slots of
			// work, and after the last one the first again.
			curdir = (curdir + 1) % work.length;
			work[curdir] = ftemp;
			logger.debug("templist");
			for(int i = 0; i < ftemp.length; i++) {
				logger.debug("templist: " + ftemp[i].getAbsolutePath());
			}
			// Old children are dropped so that expanding a node again shows its current contents.
			node.removeAllChildren();			
			for(int i = 0; i < work[curdir].length; i++) {			
				 FileBrowserNode temp = FileBrowserNode.getInstance(
						 nodeClassString, new Object[]{work[curdir][i]});
				logger.debug("at addExpandTree: " + temp.toString());
				node.add(temp);					
					
				// Each subdirectory also gets its own sorted entries as children, so it shows an
				// expand handle; expanding it later runs this method on it and replaces those
				// entries.
				if(work[curdir][i].isDirectory()) { 
					RemoteFile[] files = (RemoteFile[])work[curdir][i].listFiles();
					if(files == null || files.length == 0) continue;
					Arrays.sort(files);
					for(int j = 0; j < files.length; j++) {
						FileBrowserNode tempsub = FileBrowserNode.getInstance(
								nodeClassString, new Object[]{files[j]});
						logger.debug("tempsub: " + tempsub.toString());
						temp.add(tempsub);
					}
				}
			}		
		}
		return;
	}
	
	/**
	 * Changes no tree nodes; it only stores a directories-first listing, without sorting, in the
	 * next slot of work.
	 */
	private void showDirectory(TreePath tp, RemoteFile file) {
		if(file == null) {
			ftemp = new RemoteFile[1];
			curdir = (curdir + 1) % work.length;
			work[curdir] = ftemp;
			return;
		}
		
		FileBrowserNode node =
			(FileBrowserNode)tp.getLastPathComponent();
		if(node == null) return;
		
		if(file.isDirectory()) {
			ftemp = (RemoteFile[])file.listFiles();
			if(ftemp.length == 0) {				
				return;
			}
			curdir = (curdir + 1) % work.length;			
			
			Vector dirs = new Vector();
			Vector files = new Vector();
			for(int i = 0; i < ftemp.length; i++) {
				if(ftemp[i].isDirectory()) {
					dirs.add(ftemp[i]);
				} else {
					files.add(ftemp[i]);
				}				
			}
			int count = 0;
			for(int i = 0; i < dirs.size(); i++) {
				ftemp[count] = (RemoteFile)dirs.get(i);
				count++;
			}
			for(int i = 0; i < files.size(); i++) {
				ftemp[count] = (RemoteFile)files.get(i);
				count++;
			}
			
			work[curdir] = ftemp;			
		}
		return;
	}

	/**
	 * Starts from the root label and adds the separator unless the label already ends with one.
	 * Each later label is joined with the separator, with none after the last. For example,
	 * "/home/u/", "src" and "Main.java" become "/home/u/src/Main.java".
	 */
	private RemoteFile getFileOfPath(TreePath treepath) {
		if(treepath == null) return null;
		String path = treepath.getPathComponent(0).toString();
		if(!path.trim().endsWith(FS)) {
			path += FS;
		}
		int count = treepath.getPathCount();
		
		for(int i = 1; i < count; i++)	{			
			path += treepath.getPathComponent(i).toString();
			if(i + 1 == count) break;
			path += FS;
		}
		logger.debug("subdirlist: " + path);
		return new RemoteFile(path, c);
	}

	protected RemoteFile getCurrentRoot() {
		return rt;
	}
	
	/**
	 * Unlike setRoot, only createTree runs, so the root isn't normalized and the properties aren't
	 * read again.
	 */
	protected void setNewRoot(RemoteFile newRoot) {
		rt = newRoot;
		rt.isRoot(true);
		createTree();
	}
	
	protected ChannelSftp getChannelSftp() {
		return c;
	}
	
	public void uploadFinished(SftpEvent e) { }

	/**
	 * Only a download started by bootProgram is acted on. Each file is opened by its bare name in
	 * the system temp directory, and the flag is cleared so later downloads don't launch anything.
	 */
	public void downloadFinished(SftpEvent e) {
		if(!bootingProgram || 
				tmpFiles == null || tmpFiles.length == 0) {
			return;
		}
		String dir = System.getProperty("java.io.tmpdir") + 
			System.getProperty("file.separator");
		for(int i = 0; i < tmpFiles.length; i++) {
			FileBrowserUtils.bootProgram(editor, dir + tmpFiles[i]);
		}
		bootingProgram = false;
	}
}
