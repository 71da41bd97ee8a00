/*
 * Moves a project's files between the local project directory and a host's target directory over
 * SFTP. The constructor reads the target directory and the chase file list once; upload() and
 * download() open a fresh Sftp connection inside chaseFile2RemoteFile, which picks the concrete
 * files, and then start the transfer on that connection. Paths added with registerFiles join every
 * later batch. On completion the upload event is passed to listeners from addSftpListener and the
 * connection is closed; on the local host nothing is transferred.
 */
package ciss.phase_viewer.ssh.remotehostexecuter;

import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.sftp.Sftp;
import ciss.phase_viewer.ssh.sftp.SftpEvent;
import ciss.phase_viewer.ssh.sftp.SftpListener;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BatchFileTransferer implements SftpListener, Serializable {

	private static Logger logger = Logger.getLogger(BatchFileTransferer.class.getName());
	
	private HostInfo hostinfo;
	private String targetdir;
	private String localdir;
	/**
	 * sftp and c belong to the latest connection; each batch or single-file upload replaces them,
	 * and getSession and the finished callbacks act on whichever is current.
	 */
	private Sftp sftp;
	private ChannelSftp c;
	/**
	 * Extra local paths from registerFiles, added after the chase files of every batch without an
	 * existence check and never cleared.
	 */
	private Vector regfiles = new Vector();
	private Vector listeners = new Vector();
	private ProjectInfo projectInfo;
	private ChaseFile[] chaseFiles;
	
	/**
	 * init runs here, so the target directory and the file list are read once, when the object is
	 * built.
	 */
	public BatchFileTransferer(ProjectInfo projectInfo, HostInfo hostinfo) {
		this.localdir = projectInfo.getProjectDirectory();
		this.projectInfo = projectInfo;
		this.hostinfo = hostinfo;
		init();
	}

	public void disconnect() {
		if (sftp != null)
			sftp.disconnect();
	}
	
	public void registerFiles(String path) {
		regfiles.add(path);
	}

	/**
	 * Listeners run before the connection is closed; JobExecuter starts its job from this call.
	 */
	public void uploadFinished(SftpEvent se) {
		logger.info("finished upload.");
		for (int i = 0; i < this.listeners.size(); i++) {
			((SftpListener)this.listeners.elementAt(i)).uploadFinished(se);
		}
		sftp.disconnect();
	}

	public void downloadFinished(SftpEvent se) {
		logger.info("finished download.");
		sftp.disconnect();
	}
	
	public void addSftpListener(SftpListener l) {
		this.listeners.addElement(l);
	}
	
	private void init() {
		logger.debug("initializing....");

		targetdir = projectInfo.getTargetDirectory();
		ChaseFileManager cfmanager = projectInfo.getChaseFileManager();
		// Without a manager chaseFiles stays null, so every later upload or download finds no
		// files and returns false, registered paths included.
		if (cfmanager == null) {
			logger.error("invalid ChaseFileManager.");
			return;
		}
		chaseFiles = cfmanager.getFiles();

		logger.debug("initialization finished...");
		
	}

	public String getTargetDir() {
		return targetdir;
	}

	/**
	 * Null until an upload or download has opened a connection.
	 */
	public com.jcraft.jsch.Session getSession() {
		if (sftp != null)
			return sftp.getSession();
		return null;
	}

	/**
	 * Sends one local file into the target directory on its own new connection, apart from the
	 * chase file list; always returns true.
	 */
	public boolean upload(File file) {
		// The local host's target dir is the project dir itself: a transfer would empty the files.
		if (hostinfo.isLocalHost()) return true;
		RemoteFile rfs[] = new RemoteFile[1];
		rfs[0] = new RemoteFile(file.getAbsolutePath());
		sftp = new Sftp(hostinfo);
		sftp.addSftpListener(this);
		sftp.connect();
		c = sftp.getChannelSftp();
		sftp.upload(rfs, new RemoteFile(targetdir, c), projectInfo.getProjectDirectory());
		return true;
	}
	
	public boolean upload() {
		
		if (hostinfo == null) {
			logger.error("invalid hostinfo.");
			return false;
		}

		logger.debug("uploading .... host: " + hostinfo.getName());
		if (hostinfo.isLocalHost()) return true;

		// An empty target means the SFTP start directory; a leading $HOME/ is stripped to make the
		// path relative to it, e.g. $HOME/run1 becomes run1.
		if ((targetdir == null) || (targetdir.trim().length() == 0)) {
			targetdir = "";
		}
		if (targetdir.startsWith("$HOME/")) {
			targetdir = targetdir.substring(6, targetdir.length());
		}

		logger.debug("uploading file to " + hostinfo.getName() + ", target dir: " + targetdir);

		// This call also opens the connection stored in sftp and c that the upload below uses.
		RemoteFile[] rfs = this.chaseFile2RemoteFile("upload");
		if (rfs == null) {
			logger.debug("found no valid files...");
			return false;
		}

		for (int i = 0; i < rfs.length; i++) {
			logger.debug("file no. " + i + ": " + rfs[i].toString());
		}
		// Completion comes back through uploadFinished, since this object listens on the Sftp.
		sftp.upload(rfs, new RemoteFile(targetdir, c), projectInfo.getProjectDirectory());
		
		return true;
	}

	public boolean download() {
		if (hostinfo == null) {
			return false;
		}
		if (hostinfo.isLocalHost()) return true;
		if ((targetdir == null) || (targetdir.trim().length() == 0)) {
			targetdir = "";
		}
		if (targetdir.startsWith("$HOME/")) {
			targetdir = targetdir.substring(6, targetdir.length());
		}
		logger.debug("downloading file to " + hostinfo.getName() + ", target dir: " + targetdir);
		RemoteFile rfs[] = this.chaseFile2RemoteFile("download");
		if (rfs == null) {
			return false;
		}
		sftp.download(rfs, new RemoteFile(projectInfo.getProjectDirectory()), false);
		return true;
	}

	private String replaceHOME(String dir) {
		if (dir.startsWith("$HOME/")) {
			return dir.substring(6, dir.length());
		} else {
			return dir;
		}
	}

	
	/**
	 * Turns the chase file entries for the given mode into existing RemoteFile objects, local for
	 * upload and remote for download. A regular-expression name expands to every match when
	 * transfer is ALL and otherwise to the newest match. Returns null when there is no file list,
	 * no channel or nothing to transfer.
	 */
	private RemoteFile[] chaseFile2RemoteFile(String mode) {

		if (chaseFiles == null) {
			logger.debug("invalid chaseFiles");
			return null;
		}
		
		int numfiles = this.chaseFiles.length;
		logger.debug("at chaseFile2RemoteFile, mode: " + mode + ", num. files: " + numfiles);
		this.sftp = new Sftp(hostinfo);
		this.sftp.addSftpListener(this);
		this.sftp.connect();
		this.c = this.sftp.getChannelSftp();
		if (c == null)
			return null;
		// only downloads look at the remote side; uploads resolve files locally
		ChannelSftp ctmp = null;
		if (mode.equals("download")) {
			ctmp = c;
		}
		Vector remfiles = new Vector();
		
		for (int i = 0; i < numfiles; i++) {
			ChaseFile file = this.chaseFiles[i];
			logger.debug("processing file: " + file);

			if (!file.upload_or_download(mode)) continue;
			
			if (file == null) {
				logger.error("element is null!");
				return null;
			}

			String directory = "";
			String filesep = System.getProperty("file.separator");
			// Upload paths use the local separator under the project directory, download paths use
			// / under the remote target directory; the trailing separator lets the relative path
			// be appended.
			if (mode.equals("upload")) {
				directory = replaceHOME(projectInfo.getProjectDirectory());
				if (!directory.endsWith(System.getProperty("file.separator"))) {
					directory += System.getProperty("file.separator");
				}
			} else if (mode.equals("download")) {
				filesep = "/";
				directory = replaceHOME(projectInfo.getTargetDirectory());
				if (!directory.endsWith(filesep)) {
					directory += filesep;
				}
			}

			String transfer = file.getTransfer();
			Vector fnamevec = new Vector();
			logger.debug("directory, transfer: " + directory + ", " + transfer);
			if (!file.getDefaultName().hasRegExp()) {
				fnamevec.add(file.getFileName());
			} else {
				if (transfer.equals(ChaseFile.ALL)) {

					String rname = file.getDefaultName().getValue();
					fnamevec = getFileNamesFromRegExpEntry(directory + file.getRelativePath(), rname, ctmp);
					
				} else {
					String rname = file.getDefaultName().getValue();
					String newest = getFileNameFromRegExpEntry(directory + file.getRelativePath(), rname, ctmp);
					// An empty name means no match, so this entry adds nothing.
					if (newest.length() != 0) fnamevec.addElement(newest);
				}
			}
			
			if (fnamevec.size() == 0) continue;

			for (int j = 0; j < fnamevec.size(); j++) {
				String filepath = directory + file.getRelativePath() + filesep + (String)fnamevec.get(j);

				RemoteFile rf = new RemoteFile(filepath, ctmp);

				// Literal and matched names alike must exist; a missing file is skipped without a
				// log line.
				if (!rf.exists()) continue;

				rf.setChaseFile(file);
				// The entry's duplicate policy decides whether the transfer may replace an
				// existing target.
				if (file.getDuplicateFile().equals(ChaseFile.OVERWRITE)) {
					rf.overwrite(true);
				} else {
					rf.overwrite(false);
				}
				remfiles.addElement(rf);
				
			}
			logger.debug("ok done with " + file.getFileName());
		}

		for (int i = 0; i < this.regfiles.size(); i++) {
			remfiles.add(new RemoteFile((String)this.regfiles.elementAt(i), ctmp));
		}

		if (remfiles.size() == 0) return null;
		
		RemoteFile ret[] = new RemoteFile[remfiles.size()];
		remfiles.copyInto(ret);
		return ret;
	}

	/**
	 * Lists the directory and returns the name with the latest modification time among names that
	 * fully match the pattern, or an empty string. Only a strictly later time replaces the pick,
	 * so among equal times the first listed wins; e.g. run1.log at 100 and run2.log at 200 gives
	 * run2.log.
	 */
	private String getFileNameFromRegExpEntry(String targetdir, String name, ChannelSftp c) {
		String ret = "";

		logger.debug("targetdir: " + targetdir);

		RemoteFile rf = new RemoteFile(targetdir, c);
		
		RemoteFile[] rfs = (RemoteFile[])rf.listFiles();

		if (rfs == null || rfs.length == 0) {
			logger.debug("remote file list was null.");
			return ret;
		}

		long newest = 0;
		int inew = 0;
		for (int i = 0; i < rfs.length; i++) {
			if (rfs[i].getName().matches(name)) {
				logger.debug("caught: " + rfs[i].getName());
				
				long last = rfs[i].lastModified();
				if (last > newest) {
					newest = last;
					ret = rfs[i].getName();
				}
			} else {
				logger.debug(rfs[i].getName() + " does not match " + name + ".");
			}
		}

		logger.debug("newest file: " + ret);
		
		
		return ret;
	}

	/**
	 * Same listing and full-match rule, but returns every matching name in listing order, or an
	 * empty vector.
	 */
	private Vector getFileNamesFromRegExpEntry(String targetdir, String name, ChannelSftp c) {

		logger.debug("targetdir: " + targetdir);
		Vector ret = new Vector();

		RemoteFile rf = new RemoteFile(targetdir, c);
		
		RemoteFile[] rfs = (RemoteFile[])rf.listFiles();

		if (rfs == null || rfs.length == 0) {
			logger.debug("remote file list was null.");
			return ret;
		}

		for (int i = 0; i < rfs.length; i++) {
			if (rfs[i].getName().matches(name)) {
				logger.debug("caught: " + rfs[i].getName());
				ret.addElement(rfs[i].getName());
			} else {
				logger.debug(rfs[i].getName() + " does not match " + name + ".");
			}
		}

		return ret;
	}
}
