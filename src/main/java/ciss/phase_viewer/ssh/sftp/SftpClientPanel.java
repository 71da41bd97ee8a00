package ciss.phase_viewer.ssh.sftp;

import ciss.phase_viewer.filebrowser.FileBrowserEvent;
import ciss.phase_viewer.filebrowser.FileBrowserTree;
import ciss.phase_viewer.filebrowser.FileBrowserTreeListener;
import ciss.phase_viewer.filebrowser.FileTransfer;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNodeChangeEvent;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNodeChangeListener;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.SshClient;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**************************************************************
 ** <b>sftp client panel.</b>
 ** This class provides sftp client GUI. 
 ***************************************************************
 */

public class SftpClientPanel extends JPanel implements  SshClient,
														SftpListener, 
	 													FileBrowserTreeListener, 
	 													FileTransfer,
	 													ProjectDirBrowserNodeChangeListener{
	
	/**
	 * Log category is the class name, shared by every instance of this panel.
	 */
	private Logger				logger = Logger.getLogger(SftpClientPanel.class.getName());
	
	/**
	 * Built in createBrowsers; connect and every transfer method dereference these, so init must
	 * run first.
	 */
	private FileBrowserTree		local;				// local file browser pane
	private FileBrowserTree		remote;				// remote file browser pane
	private HostInfo			hostinfo;
	private Sftp				sftp;
    private ChannelSftp 		c;
    private boolean				isConnected = false;

    private GlobalProperties 	gp;
    private String				localInitDir; 		// initial local directory
    private String				remoteInitDir;		// initial remote directory

    private boolean				local_has_projbrowser = false;

    /**
     * Pane selector for reload and getBrowserTree; any other value makes reload do nothing and
     * getBrowserTree return null.
     */
    public static final int		REMOTE_PANE	= 0;
	public static final int 	LOCAL_PANE  = 1;
    
    /**
     * create new sftp client window. (not connected instance)
     */
    public SftpClientPanel(){
    	gp = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
    	localInitDir = System.getProperty("user.home");
    	init();
		setVisible(true);
    }
 
    /**
     * create new sftp client window. 
     * @param hostinfo HostInfo instance
     */
	public SftpClientPanel(HostInfo hostinfo){
    	gp = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
    	localInitDir = System.getProperty("user.home");
    	this.hostinfo = hostinfo;
   		// init must come before connect, because connect registers the remote pane as a listener
   		// and retitles its border.
   		init();
    	connect(hostinfo);
	}
	
	/**
	 * create new sftp client window and connect server
	 * @param hostinfo HostInfo instance
	 * @param local_has_projbrowser flag to indicate attaching a project browser.
	 */
	public SftpClientPanel(HostInfo hostinfo, boolean local_has_projbrowser){
    	gp = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
    	localInitDir = System.getProperty("user.home");
    	this.hostinfo = hostinfo;
    	this.local_has_projbrowser = local_has_projbrowser;
   		init();
    	connect(hostinfo);
	}

	/**
     * create new sftp client window (not connected to server yet).
	 * @param initDir initial directory
	 */
	public SftpClientPanel(String initDir) {
    	// This constructor and the ones below leave the panel unconnected; sftp stays null until
    	// connect is called.
    	gp = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
		this.localInitDir = initDir;
    	init();
	}

	/**
     * create new sftp client window (not connected to server yet).
	 * @param initDir initial directory
	 * @param local_has_projbrowser flag to indicate attaching a project browser.
	 */
	public SftpClientPanel(String initDir, boolean local_has_projbrowser) {
    	gp = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
		this.localInitDir = initDir;
		this.local_has_projbrowser = local_has_projbrowser;
    	init();
	}

	/**
     * create new sftp client window (not connected to server yet).
	 * using user's home directory for initial local directory.
	 * @param local_has_projbrowser flag to indicate attaching a project browser.
	 */
	public SftpClientPanel(boolean local_has_projbrowser) {
    	gp = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
    	localInitDir = System.getProperty("user.home");
		this.local_has_projbrowser = local_has_projbrowser;
    	init();
	}

	/**
	 * upload finished event handler. it makes remote refreshed.
	 * @param se
	 */
	public void uploadFinished(SftpEvent se){	
		reload(SftpClientPanel.REMOTE_PANE);
	}

	/**
	 * download finished event handler. it makes local refreshed.
	 * @param se
	 */
	public void downloadFinished(SftpEvent se){	
		reload(SftpClientPanel.LOCAL_PANE);
	}
	
	/**
	 * setup local initial browsing directory.
	 * @param dir initial directory
	 */
	public void setLocalInitialDir(String dir) { this.localInitDir = dir; }
	
	/**
	 * setup remote initial browsing directory.
	 * @param dir initial directory
	 */
	public void setRemoteInitialDir(String dir) { this.remoteInitDir = dir; }
	
	/* (non-Javadoc)
	 * @see ciss.phase_viewer.ssh.SshClient#connect(ciss.phase_viewer.ssh.hosts.HostInfo)
	 */
	public void connect(HostInfo host) {
		hostinfo = host;
		logger.debug("connecting to host: " + host.getName());
		sftp = new Sftp(host);
		// Both this panel and the remote pane get sftp events, so finished transfers can refresh
		// the matching pane.
		sftp.addSftpListener(this);
		sftp.addSftpListener(remote);
		sftp.connect();
		if(sftp.getChannelSftp() == null){
			// A failed login leaves the panel unconnected.
			sftp = null;
			((TitledBorder)remote.getBorder()).setTitle("failed to connect to host: " + host.getName());
			remote.repaint();
			return;
		}
		((TitledBorder)remote.getBorder()).setTitle("connected to host: " + host.getName());	
		c = sftp.getChannelSftp();
		remote.setChannelSftp(c);
		// Without a preset remote directory, the server's working directory after login is used;
		// if pwd fails, remoteInitDir stays null or blank.
		if(remoteInitDir == null || remoteInitDir.trim().length() == 0){
			try {	remoteInitDir = sftp.getChannelSftp().pwd();	}
			catch (Exception e) {	e.printStackTrace();	}
		}
		remote.init(remoteInitDir);
		setSize(getSize().width, getSize().height);
		// Set only after the remote pane has been initialised; a failure above leaves the flag
		// false.
		isConnected=true;
	}
	
	/* (non-Javadoc)
	 * @see ciss.phase_viewer.ssh.SshClient#disconnect()
	 */
	public void disconnect() {		
		// The null check covers a panel that was never connected.
		if(sftp != null) sftp.disconnect();
		isConnected = false;
		revalidate();
	}
	
	/* (non-Javadoc)
	 * @see ciss.phase_viewer.ssh.SshClient#setHostInfo(ciss.phase_viewer.ssh.hosts.HostInfo)
	 */
	public void setHostInfo(HostInfo hostinfo) {
		this.hostinfo = hostinfo;
	}	
	
	/* (non-Javadoc)
	 * @see ciss.phase_viewer.ssh.SshClient#getHostInfo()
	 */
	public HostInfo getHostInfo() {
		return hostinfo;
	}	
	
	/**
	 * get sftp instance of this client window.
	 * @return sftp instance
	 */
	public Sftp getSftp() { return sftp; }

	/* (non-Javadoc)
	 * @see ciss.phase_viewer.filebrowser.FileBrowserTreeListener#directoryHasChanged(ciss.phase_viewer.filebrowser.FileBrowserEvent)
	 */
	public void directoryHasChanged(FileBrowserEvent fbe){
		 // The event source is always one of the two panes, since this panel only registers on
		 // local and remote.
		 FileBrowserTree pane = (FileBrowserTree)fbe.getSource();
  		 boolean isremote = pane.isRemote();
  		 RemoteFile cur = pane.getCurrentDir();
  		 String curdir = new String();
  		 // With no current directory, the first filesystem root is used instead.
  		 if(cur != null) 	curdir = cur.getAbsolutePath();
  		 else	curdir = RemoteFile.listRoots()[0].getAbsolutePath();
  		 // Keeps the sftp session's remote or local working directory in step with the pane;
  		 // before connecting, only the pane moves.
  		 if(isremote){
  			 logger.debug("remote directory has changed to " + curdir);
  			 if(sftp != null) sftp.cd(curdir);
  		 }else{
  			 logger.debug("local directory has changed to " + curdir);
  			 if(sftp != null) sftp.lcd(curdir);
  		 }
  }

	/* (non-Javadoc)
	 * @see ciss.phase_viewer.filebrowser.FileTransfer#isConnected()
	 */
	public boolean isConnected() { return isConnected; }
		
	/**
	 * reloading current directory and browsing tree
	 * @param mode indicates local or remote
	 */
	protected void reload(int mode){
		if(mode == LOCAL_PANE) 	local.init();
		else if(mode == REMOTE_PANE) 	remote.init();
	}
	
	/**
	 * laying out the panel and adding the browsing panes.
	 */
    private void init() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel pane = createBrowsers();
        this.add(pane);
    }

    /**
     * creating two pane browsing window. accessing local and remote.
     */
    private JPanel createBrowsers(){
    	// 0: windows style, 1: posix style
    	int os = FileBrowserTree.WINDOWS;
    	// Any os.name not starting with "windows" is browsed posix style.
    	if(!System.getProperty("os.name").trim().toLowerCase().startsWith("windows")) os = FileBrowserTree.UNIX;
    	
 	   local = new FileBrowserTree(os, localInitDir, this, "ciss.phase_viewer.ssh.sftp.SftpNode", false);
 	   local.init();
 	   local.setBorder(new TitledBorder("local"));
 	   local.addFileBrowserListener(this);
 	   local.setFileTransfer(this);

 	   // The remote pane is always posix style and starts at "."; connect re-initialises it with
 	   // the real remote directory.
 	   remote = new FileBrowserTree(FileBrowserTree.UNIX, ".", this, "ciss.phase_viewer.ssh.sftp.SftpNode", false);
 	   remote.setBorder(new TitledBorder("(not connected)"));
 	   remote.setRemote(true);
 	   remote.addFileBrowserListener(this);
 	   remote.setFileTransfer(this);

 	   JPanel p = new JPanel();   
 	   JSplitPane split0 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
 											 true, local, remote);
 	   // A weight of 0.5 shares extra height equally between the local and remote panes.
 	   split0.setResizeWeight(0.5);
 	  split0.setDividerLocation(0.5);
 	   split0.setPreferredSize(this.getPreferredSize());
 	   p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
 	   JScrollPane pan =  new JScrollPane(split0);
 	   pan.setPreferredSize(split0.getPreferredSize());
 	   // With a project browser, it sits to the right of the local/remote split.
 	   if(this.local_has_projbrowser){
 			ProjectDirBrowser dirBrowser = new ProjectDirBrowser("projects",
 																new ProjectDirBrowserNodeChangeListener[]{this});
 		   JSplitPane split1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					 true, split0, dirBrowser);
 		   p.add(split1);
 	   }else{
 		   p.add(split0);
 		   
 	   }
 	   return p;
    }
 
    /**
	 * setup FileTransfer interface.
	 * uploading local files to remote.
	 */
	public void uploadFiles() {
		
		// The selection is only logged before the connection check; nothing is transferred when
		// sftp is null.
		RemoteFile[] localFiles = local.getSelectedFiles();
		if(localFiles != null){
			for(int i = 0; i < localFiles.length; i++){
				logger.debug("selected file: " + localFiles[i].getAbsolutePath());
			}
		}			
		if(sftp == null) {
			logger.info("not connected");
			return;
		}
		if(localFiles == null) return;
				
		String localDir  = localFiles[0].getParent();
		if(!localDir.endsWith(System.getProperty("file.separator"))) 
			localDir += System.getProperty("file.separator");
		// Files go into the remote pane's current directory; uploadFinished then reloads the
		// remote pane.
		sftp.upload(localFiles, remote.getCurrentDir(), null);
	}
	
	/* (non-Javadoc)
	 * @see ciss.phase_viewer.filebrowser.FileTransfer#downloadFiles()
	 * downloading remote files to local.
	 */
	public void downloadFiles() {
		
		RemoteFile[] remoteFiles = remote.getSelectedFiles();
		if(remoteFiles != null){
			for(int i = 0; i < remoteFiles.length; i++){
				logger.debug("selected file: " + remoteFiles[i].getAbsolutePath());
			}
		}			
		if(sftp == null) {
			logger.info("not connected");
			return;
		}

		// Files go into the local pane's current directory; downloadFinished then reloads the
		// local pane.
		sftp.download(remoteFiles, local.getCurrentDir());
	}
	
	/**
	 * return file browser instance.
	 * @param mode indicates local or remote
	 * @return FileBrowserTree instance
	 */
	public FileBrowserTree getBrowserTree(int mode){
		if(mode == REMOTE_PANE){
			return this.remote;
		}else if(mode == LOCAL_PANE){
			return this.local;
		}else{
			logger.error("invalid specification of 'mode'");
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see ciss.phase_viewer.filebrowser.FileTransfer#downloadToTmpFile()
	 */
	public void downloadToTmpFile() {
		
		String tmp = System.getProperty("java.io.tmpdir");
		
		RemoteFile[] remoteFiles = remote.getSelectedFiles();
		if(remoteFiles != null){
			for(int i = 0; i < remoteFiles.length; i++){
				logger.debug("selected file: " + remoteFiles[i].getAbsolutePath());
			}
		}			
		
		if(sftp == null) {
			logger.info("not connected");
			return;
		}
		if(remoteFiles == null) return;
		// Each target path is registered for deletion at JVM exit before the download runs, so the
		// temporary copies are removed once the application ends.
		for(int i=0; i < remoteFiles.length; i++){
			// For example, tmpdir "/tmp" and name "a.txt" give "/tmp/a.txt"; a tmpdir that already
			// ends in a separator just yields a doubled separator.
			File tmpfile = new File(tmp+System.getProperty("file.separator")+remoteFiles[i].getName());
			tmpfile.deleteOnExit();
		}
		RemoteFile tmpdir = new RemoteFile(tmp);
		sftp.download(remoteFiles, tmpdir);

	}

	/*
	 * (non-Javadoc)
	 * @see ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNodeChangeListener#nodeSelected(ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNodeChangeEvent)
	 */
	public void nodeSelected(ProjectDirBrowserNodeChangeEvent e) {
		// Events without a source node are ignored.
		if(e == null || e.getSource() == null) return;
		ProjectDirBrowserNode node = (ProjectDirBrowserNode)e.getSource();
		ProjectInfo proj = node.getProjectInfo();
		String dir = proj.getProjectDirectory();
		logger.debug("dir: " + dir);
		// The local pane always moves to the project directory; the remote pane follows only when
		// a host is known.
		local.setRoot(dir);
		if(hostinfo != null){
			// The project is tied to this panel's host before its target directory is read.
			proj.setHostInfo(hostinfo);
			String targetDir = proj.getTargetDirectory();
			remote.setRoot(targetDir);
		}		
	}

}
