package ciss.phase_viewer.ssh.filechooser;

import com.jcraft.jsch.ChannelSftp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

public class RemoteFileSystemView extends FileSystemView {

	private static Logger logger = Logger.getLogger(RemoteFileSystemView.class.getName());
	
	private boolean isRemote = false;
	private ChannelSftp channel;
	private String FS = System.getProperty("file.separator");
	
	public RemoteFileSystemView() {
		super();
	}
	
	public RemoteFileSystemView(boolean isRemote) {
		this.isRemote = isRemote;
		if(isRemote) FS = "/";
	}

	public RemoteFileSystemView(ChannelSftp channel) {
		
		this.channel = channel;
		
		if(channel != null) {
			isRemote = true;
			FS = "/";
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileSystemView#createFileObject(java.lang.String)
	 */
	public File createFileObject(String path) {
		
		logger.debug("createFileObject");
		
		File retValue = null;
		
		if(!isRemote) retValue = super.createFileObject(path);
		else {
			logger.debug("path: "+path);
			retValue = new RemoteFile(path, channel);
		}

		return retValue;
	}
	/**
	 * Returns the files contained in dir; for a remote view they are
	 * listed over the SFTP channel.
	 */
	public File[] getFiles(File dir, boolean useFileHiding) {

		File[] retValue;
		if(!isRemote) retValue = super.getFiles(dir, useFileHiding);
		else {
			
			logger.debug("getFiles: "+dir.getAbsolutePath());
			RemoteFile rfile = new RemoteFile(dir.getAbsolutePath(), channel);
			retValue = rfile.listFiles();
			
		}
		return retValue;			
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileSystemView#getChild(java.io.File, java.lang.String)
	 */
	public File getChild(File parent, String fileName) {

		logger.debug("getChild");
		
		File retValue;
		
		if(!isRemote) retValue = super.getChild(parent, fileName);
		else retValue = new RemoteFile(parent.getAbsolutePath(), fileName, channel);
		
		return retValue;
	}
	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileSystemView#createFileObject(java.io.File, java.lang.String)
	 */
	public File createFileObject(File dir, String filename) {

		logger.debug("createFileObject");
		
		File retValue;
		
		if(!isRemote) retValue = super.createFileObject(dir, filename);
		else retValue = new RemoteFile(dir.getAbsolutePath(), filename, channel);
		
		return retValue;
	}
	
	
	public Boolean isTraversable(File f) {

		Boolean retValue;
		if(!isRemote) retValue = super.isTraversable(f);
		else {
			RemoteFile rfile = new RemoteFile(f.getAbsolutePath(), channel);
			retValue = new Boolean(rfile.isDirectory() && rfile.canRead());
		}
		
		return retValue;
	}
	
	/**
	 * Returns true if f represents the root directory of the
	 * host filesystem.
	 *
	 * On Unix, only "/" returns true.
	 *
	 * @see #isFileSystemRoot
	 */
	public boolean isRoot(File f) {

		logger.debug("isRoot");
		
		boolean retValue;
		
		if(!isRemote) retValue = super.isRoot(f);
		else {
			String path = f.getAbsolutePath();
			retValue = path.equals("/");
		}
		
		return retValue;
	}
	
	/**
	 * Returns true if file is a floppy drive (always false for a remote view).
	 */
	public boolean isFloppyDrive(File dir) {
		
		boolean retValue;
		
		if(!isRemote) retValue = super.isFloppyDrive(dir);
		else retValue = false;
		
		return retValue;
	}
	
	/**
	 * Returns true if file is a hidden file.
	 */
	public boolean isHiddenFile(File f) {
		
		boolean retValue;
		
		if(!isRemote) retValue = super.isHiddenFile(f);
		else retValue = false;
		
		return retValue;
	}
	
	
	public boolean isFileSystemRoot(File dir) {
		
		logger.debug("isFileSystemRoot");
		
		boolean retValue;
		
		if(!isRemote) {retValue = super.isFileSystemRoot(dir);}
		else {retValue = isRoot(dir);}
		
		return retValue;
	}
	
	/**
	 * Returns true if f is an actual file or directory, as opposed 
	 * to a special file, such as a UNIX symbolic link or a shortcut
	 * file.
	 */
	public boolean isFileSystem(File f) {
		
		logger.debug("isFileSystem");
		
		boolean retValue;
		
		if(!isRemote) retValue = super.isFileSystem(f);
		else retValue = true;
		
		return retValue;
	}
	
	/**
	 * Returns true if f is a "drive", such as "C:\" or "/".
	 */
	public boolean isDrive(File dir) {
		
		logger.debug("isDrive");
		
		boolean retValue;
		
		if(!isRemote) retValue = super.isDrive(dir);
		else retValue = false;
		
		return retValue;
	}
	
	/**
	 * Returns true if f is a drive, an actual file or a directory
	 * containing an actual file (This definition is crucial for Windows
	 * Desktop folder).
	 */
	public boolean isComputerNode(File dir) {
		
		boolean retValue;
		
		if(!isRemote) retValue = super.isComputerNode(dir);
		else retValue = true;
		
		return retValue;
	}
	

	
	
	/**
	 * Returns the "fake" root directory of the
	 * host filesystem.  An implementation for Unix
	 * might just return the file "/"; an implementation for Windows
	 * might return the "My Computer" folder.
	 */
	protected File createFileSystemRoot(File f) {
		logger.debug("createFileSystemRoot");
		
		File retValue;
		
		if(!isRemote) retValue = super.createFileSystemRoot(f);
		else retValue = new RemoteFile("/", channel);
		
		return retValue;
	}
	
	
	/**
	 * Creates a new folder with a default folder name.
	 */
	public File createNewFolder(File containingDir)
		throws IOException 
	{
		
		String filestring = containingDir.getAbsolutePath()+FS+"NewFolder";
		File file;
		
		if(!isRemote) {
			file = new File(filestring);
			file.mkdir();
		} else {
			file = new RemoteFile(filestring, channel);
			file.mkdir();
		}

		return file;
	}
	
	
	public File getParentDirectory(File dir) {

		logger.debug("getParentDirectory");

		File retValue;
		
		if(!isRemote) retValue = super.getParentDirectory(dir);
		else {
			logger.debug("dir: "+dir);
			
			if(dir == null) {
				retValue = new RemoteFile("/", channel);
			
			} else {
			
				RemoteFile rfile = new RemoteFile(dir.getAbsolutePath(), channel);
				retValue = rfile.getParentFile();
			}
		}
		
		return retValue;
	}
	
	
	/**
	 * Gets the name of the file, as it will be displayed in
	 * the parent directory.  On Unix, this is just the file's
	 * name, but on Windows it might look something like: "Desktop".
	 */
	public String getSystemDisplayName(File f) {
		
		String retValue;
		
		if(!isRemote) retValue = super.getSystemDisplayName(f);
		else retValue = f.getName();
		
		return retValue;
	}
	
	public javax.swing.Icon getSystemIcon(File f) {
		
		String folicon = System.getProperty("pviewer.home")+
									   System.getProperty("file.separator")+
									   "lib"+
									   System.getProperty("file.separator")+
									   "resource"+
									   System.getProperty("file.separator")+
									   "folder_white.png";

		BufferedImage image = null;
		try {
			image = ImageIO.read(new File(folicon));
		} catch (IOException e) {
		}
		// Without the icon file the remote view keeps the default view's icon.
		ImageIcon ic = image == null ? null : new ImageIcon(image);
		logger.debug("got image icon ...");
		
		Icon retValue; 
		
		retValue = super.getSystemIcon(f);
		if(isRemote && ic != null) retValue = ic;
		
		return retValue;
	}
	
	public String getSystemTypeDescription(File f) {
		String retValue;
			
		if(!isRemote) retValue = super.getSystemTypeDescription(f);
		else retValue = null;
		
		return retValue;
	}
	
	public String toString() {
		return super.toString();
	}
	
	public boolean isParent(File folder, File file) {
		
		boolean retValue;
		
		if(!isRemote) retValue = super.isParent(folder, file);
		else retValue = false;
		
		return retValue;
	}
	
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Returns the default directory. This may be user specific and
	 * created on the fly.
	 */
	public File getDefaultDirectory() {
		logger.debug("getDefaultDirectory");
		
		File retValue = null;
		
		if(!isRemote) retValue = super.getDefaultDirectory();
		else {
			String curdir = "";
			try {curdir = channel.pwd();} catch (Exception e) {e.printStackTrace();}
			logger.debug("curdir: "+curdir);
			retValue = new RemoteFile(curdir, channel);
		}
		
		return retValue;
	}
	
	/**
	 * Returns the current user's home directory.
	 */
	public File getHomeDirectory() {
		logger.debug("getHomeDirectory");
		
		File retValue = null;
		
		if(!isRemote) retValue = super.getHomeDirectory();
		else {
			String curdir = "";
			try {curdir = channel.pwd();} catch (Exception e) {e.printStackTrace();}
			logger.debug("curdir: "+curdir);
			retValue = new RemoteFile(curdir, channel);
		}
		
		return retValue;
	}
	
	/**
	 * Returns all root partitions on this system. On Windows, this will
	 * be the "My Computer" directories.  On Unix, this will be all partitions.
	 */
	public File[] getRoots() {
		logger.debug("getRoots");
		
		File[] retValue;
		
		if(!isRemote) retValue = super.getRoots();
		else {
			//the remote view only offers "/" as root
			retValue = new File[1];
			retValue[0] = new RemoteFile("/", channel);
		}
		
		return retValue;
	}
}
