/*
 * Moves files between RemoteFile trees over one SFTP channel to a single host and reports finished
 * transfers to registered SftpListener objects. connect() must run first: it opens a JSch session
 * and an "sftp" channel, and the ChannelSftp it stores is what every other operation checks before
 * doing anything. Uploads and downloads are handed to an Upload or Download runnable, usually on a
 * new thread, which walks the file array recursively, creates matching directories and applies
 * each file's ChaseFile duplicate policy (skip, append or rename). Both runnables use the same
 * listeners Vector object held here, not a copy of it.
 */
package ciss.phase_viewer.ssh.sftp;

import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Sftp {

	private static Logger logger = Logger.getLogger(Sftp.class.getName());
	
	private HostInfo host;
	private ChannelSftp channelSftp;
	private Session session; 
	private Channel channel;

	/**
	 * Raw Vector of SftpListener objects; each transfer notifies every entry once its whole file
	 * array has been processed.
	 */
	private Vector listeners = new Vector();

	//TODO: abort on failed connection

	public Sftp( HostInfo host) {
		this.host = host;	
	}

	/**
	 * Add a listener to listen to download or upload completion events.
	 * An initialized listener is passed to this method.
	 * 
	 * @param listener
	 */
	public void addSftpListener( SftpListener listener ) {
		listeners.add( listener );
	}

	/** 
	 * Establish a connection.
	 *
	 */
	public void connect()  {
		try {
			logger.info( "sftp connection to host: " + this.host.getName() );
			session=SessionCreator.getSession(this.host);
			// A socket timeout of 0 means reads on the session wait without limit.
			session.setTimeout(0);
			channel=session.openChannel("sftp");
			channel.connect();
		} catch( JSchException e ) {
			logger.error("failed connection");
			e.printStackTrace(); //TODO: generate exception
			// Returning here leaves channelSftp unassigned, so on a first call it stays null and
			// later operations only log "not connected".
			return;
		}
		// The cast holds because the channel was opened with the "sftp" type, for which JSch
		// returns a ChannelSftp.
		this.channelSftp=(ChannelSftp)this.channel;

	}

	public void disconnect() {
		// Only the session is closed; channelSftp keeps its reference, so the null checks in the
		// other methods still pass after a disconnect.
		if( session != null && session.isConnected() )
			session.disconnect();
	}

	public Session getSession() {
		return session;
	}

	public Channel getChannel() {
		return channel;
	}

	/**
	 * Change the local working directory on this host
	 * @param lcdpath the location of this new local directory
	 */
	public void lcd( String lcdpath ) {
		// Sets the channel's local working directory, against which later relative local paths in
		// put/get calls are resolved; failures are only logged, so the caller cannot tell whether
		// the change happened.
		if( channelSftp == null ) {
			logger.info( "not connected." ); //TODO: Exception
			return;
		}
		try {
			channelSftp.lcd( lcdpath );  
			logger.debug( "changed local directory to: " + lcdpath );
		} catch ( SftpException exception )  {
			logger.error( "failed to change local directory" );
			//TODO: exception
		}
	}

	/**
	 * Change the local working directory on this host
	 * @param file the new local directory
	 */
	public void lcd( File file ) {
		if( channelSftp == null ) {
			logger.info( "not connected." ); //TODO: Exception
			return;
		}
		// The File overload passes the absolute path, so the result does not depend on the
		// channel's current local directory.
		String lcdpath = file.getAbsolutePath();
		try {
			channelSftp.lcd( lcdpath );  
			logger.debug( "changed local directory to: " + lcdpath );
		} catch ( SftpException exception ) {
			logger.error( "failed to change local directory" );
			//TODO: exception
		}
	}

	/**
	 * Change the remote working directory
	 * @param cdpath the location of the new remote directory
	 */
	public void cd( String cdpath ) {

		if( channelSftp == null ) {
			logger.info( "not connected" );
			return;
		}

		try {
			channelSftp.cd( cdpath );  
			logger.debug( "changed remote directory to: " + cdpath );
		} catch ( SftpException exception )  {
			logger.error( "failed to change remote directory" );
			//TODO: exception
		}
	}

	/**
	 * Creates the target directory, then runs the download on a new thread and returns at once;
	 * completion is signalled only through downloadFinished on the listeners.
	 */
	public void download( RemoteFile[] files, RemoteFile dir, boolean recursive ) {
		if( channelSftp == null ) {
			logger.info( "not connected." );
			return;
		}
		dir.mkdirs();

		new Thread( new Download(files, dir, channelSftp, listeners, recursive ) ).start();
	}
	
	/**
	 * Same as the overload above, but the Download keeps its default recursive value of true, so
	 * subdirectories are always descended into.
	 */
	public void download( RemoteFile[] files, RemoteFile dir ) {
		if( channelSftp == null ) {
			logger.info( "not connected." );
			return;
		}
		dir.mkdirs();

		new Thread( new Download(files, dir, channelSftp, listeners ) ).start();
	}

	/**
	 * With fork false the upload runs on the caller's thread, and the method returns only after
	 * the listeners have been told uploadFinished.
	 */
	public void upload(  RemoteFile[] files, RemoteFile dir, String localDir, boolean fork ) {
		if( channelSftp == null ) {
			logger.info( "not connected." );
			return;
		}
		dir.mkdirs();

		if( fork )
			new Thread( new Upload( files, dir, localDir, channelSftp, listeners ) ).start();
		else {
			Upload up = new Upload( files, dir, localDir, channelSftp, listeners );
			up.upload();
		}
	}


	/**
	 * Defaults to running the upload on a new thread.
	 */
	public void upload(  RemoteFile[] files, RemoteFile dir, String localDir ) {
		upload( files, dir, localDir, true );

	}



	/**
	 * Produces no return value; each entry's long listing line is only written to the debug log.
	 */
	public void ls( File dir ) {
		if( channelSftp == null ) {
			logger.info( "not connected." );
			return;
		}

		String path = dir.getAbsolutePath();
		try {
			Vector lsvec = channelSftp.ls( path );
			if( lsvec != null ) {
				for( int i=0; i<lsvec.size(); i++ ) {
					logger.debug( ((ChannelSftp.LsEntry)lsvec.get(i)).getLongname() );
				}
			}	
		} catch( SftpException exception ) {
			logger.error( "failed to perform the \"ls\" command" );
			//TODO: exception
		}

	}

	public ChannelSftp getChannelSftp() { return channelSftp; }

	/**
	 * Debug helper that logs a RemoteFile built from an empty path, its parent and its listing.
	 */
	public void test() {
		if( channelSftp == null )
			return;
		RemoteFile remote = new RemoteFile( "", channelSftp );
		logger.debug( "rem. file: " + remote );

		RemoteFile parent = (RemoteFile)remote.getParentFile();
		logger.debug( "parent of rem: " + parent );

		remote.exists();
		parent.exists();

		RemoteFile[] files = (RemoteFile[])remote.listFiles(); 
		if( files != null ) {
			logger.debug( "list of files" );
			for( int i=0; i<files.length; i++ ) {
				logger.debug( files[i] );
			}
		}

	}
	
	/**
	 * Linear scan of dir's listing for an entry named fname, compared exactly or
	 * case-insensitively; a null or empty listing counts as no duplicate.
	 */
	private boolean checkDupli( String fname, RemoteFile dir, boolean ignoreCase ) {
		File[] list = dir.listFiles();
		if( list == null || list.length == 0 )
			return false;
		
		for( int i=0; i<list.length; i++ ) {
			if( ignoreCase ) {
				if( list[i].getName().equalsIgnoreCase( fname ) )
					return true;
			} else {	
				if( list[i].getName().equals( fname ) )
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Recursively adds or bumps a numeric "_N" suffix before the extension until no entry in dir
	 * has the name. E.g. with data.txt present: "data" has no "_" part, so "data_1.txt" is tried;
	 * if that exists too, the part "1" is incremented to give "data_2.txt". Periods before the
	 * extension are dropped, so "a.b.txt" becomes "ab_1.txt".
	 */
	private String getUniqueFileName( String origFname, RemoteFile dir, boolean ignoreCase ) {
		File[] list = dir.listFiles();
		if( list == null || list.length == 0 ) {
			logger.debug( "returning orig. name " + origFname );
			return origFname;
		}
			
		if( checkDupli( origFname, dir, ignoreCase ) ) {
			// The period is escaped because split takes a regular expression; a name without a
			// period yields one element and gets no extension back.
			String[] split_by_period = origFname.split( "\\." );
			String testString = "";
			if( split_by_period.length > 1 ) {
				for( int i=0; i<split_by_period.length-1; i++ ) {
					testString += split_by_period[i];
				}
			} else {
				testString = split_by_period[0];
			}
			
			String[] arr = testString.split( "_" );
			// Only a last underscore-separated part accepted by Utils.isNumber is incremented;
			// otherwise "_1" is appended to the whole base name.
			if( arr.length > 1 && Utils.isNumber( arr[arr.length-1] ) ) {
				int num = Integer.parseInt( arr[arr.length-1] );
				String ret = "";
				for( int i=0; i<arr.length-1; i++ ) {
					ret += arr[i] + "_";
				}
				
				ret += String.valueOf( num+1 );
				if( split_by_period.length > 1 )
					ret += "." +  split_by_period[split_by_period.length-1];
				return getUniqueFileName( ret, dir, ignoreCase );
			} else {
				String newName = testString + "_1";
				if( split_by_period.length > 1 )
					newName += "." +  split_by_period[split_by_period.length-1];
				return getUniqueFileName( newName, dir, ignoreCase );
			}	
		} else {
			logger.debug( "returning " + origFname );
			return origFname;
		}
	}

	/**
	 * Uploads files into dir; when localDir is set, each file's position below localDir decides
	 * its subdirectory under dir.
	 */
	class Upload implements Runnable {
		private RemoteFile[] files;
		private RemoteFile dir;
		private String localDir;
		private ChannelSftp channelSftp;

		private Vector listeners;

		protected Upload( RemoteFile[] files, RemoteFile dir, String localDir, ChannelSftp channelSftp, Vector listeners ) {
			this.files = files;
			this.dir = dir;
			this.localDir = localDir;
			this.channelSftp = channelSftp;
			this.listeners = listeners;
		}

		public void run() {
			upload( files, dir );	
		}

		public void upload() {
			upload( files, dir );
		}

		/**
		 * Recursive worker; the dir parameter hides the field, and the two are equal only in the
		 * outermost call.
		 */
		private void upload( RemoteFile[] files, RemoteFile dir ) {
			if( files != null && dir != null ) {


				for( int i=0; i<files.length; i++ ) {
					String upfile = files[i].getAbsolutePath();
					String tmpfile = upfile;
					if( files[i].isDirectory() ) {
						// Skipping "." and ".." keeps the recursion from revisiting the directory
						// itself or its parent.
						if( files[i].getName().trim().equals( "." ) || files[i].getName().trim().equals( ".." ) )
							continue;
						String dirPath = dir.getAbsolutePath();
						RemoteFile newDir = new RemoteFile(dirPath, files[i].getName() + "/" , channelSftp);
						newDir.mkdir();
						logger.debug( "created newdir: " + newDir );
						upload( (RemoteFile[])files[i].listFiles(), newDir );
					} else {
						String toDir = dir.getAbsolutePath();

						if( localDir != null ) {
							// Backslashes are turned into forward slashes so Windows-style paths
							// can be compared with localDir.
							String tmpLocalDir = localDir.replaceAll( "\\\\", "/" );
							tmpLocalDir = tmpLocalDir.trim();
							String tmpTargetFile = upfile.replaceAll( "\\\\", "/" );
							tmpTargetFile = tmpTargetFile.trim();
							// The split treats tmpLocalDir as a regular expression; its result is
							// used only to skip the file when nothing at all remains, as happens
							// when the whole path is made up of matches.
							String[] tmparray = tmpTargetFile.split( tmpLocalDir );

							logger.debug( "tmpLocalDir, tmpTargetFile: " + tmpLocalDir + ", " + tmpTargetFile );

							if( tmparray == null || tmparray.length == 0 ){
								continue;
							}
							
							// This is the part of the local path after localDir. Its parent
							// directory ("." or "./sub") is appended to the transfer's own target
							// dir, also for files met inside an uploaded directory, so that the
							// subdirectory layout under localDir is repeated on the remote side.
							String tmpTargetRelative = tmpTargetFile.substring( tmpLocalDir.length(), tmpTargetFile.length() );
							if( !tmpTargetRelative.startsWith( "./" ) )
								tmpTargetRelative = "./" + tmpTargetRelative;

							logger.debug( "tmpTargetRelative: " + tmpTargetRelative );
							toDir = this.dir.getAbsolutePath();
							if( !toDir.endsWith( "/" ) )
								toDir += "/";
							// E.g. localDir "/home/u/data", file "/home/u/data/sub/x.dat" and dir
							// "/remote/in": the relative part "/sub/x.dat" becomes ".//sub/x.dat",
							// whose parent is "./sub", giving "/remote/in/./sub". The "./" prefix
							// means getParent is never null.
							toDir += new File( tmpTargetRelative ).getParent().replaceAll( "\\\\", "/" );
							logger.debug( "toDir: " + toDir );										
						}
						try {
							RemoteFile tmpToDir = new RemoteFile( toDir, channelSftp );
							// This object is used only to log whether the target file already
							// exists.
							RemoteFile test = new RemoteFile(toDir + "/" + new File( upfile ).getName(), channelSftp );
							logger.debug( "does file " + test.getAbsolutePath() + " exist? " + test.exists() );

							ChaseFile cf = files[i].getChaseFile();
							// OVERWRITE stays in effect when there is no ChaseFile, when its
							// policy matches no branch below, or for RENAME with no duplicate.
							int mode = ChannelSftp.OVERWRITE;
							boolean dup, rename;
							boolean ignoreCase = false;
							
							rename = false;
							dup = checkDupli( new File( upfile ).getName(), tmpToDir, ignoreCase );
						    
							// DO_NOTHING skips the file only when a duplicate exists; APPEND
							// appends whether or not there is one; RENAME is flagged only for an
							// actual duplicate.
							if( cf != null && cf.getDuplicateFile().equals( ChaseFile.DO_NOTHING ) ) {
								if( dup )
									continue;
							} else if( cf != null && cf.getDuplicateFile().equals( ChaseFile.APPEND ) ) {
								mode  = ChannelSftp.APPEND;
							} else if( cf != null && cf.getDuplicateFile().equals( ChaseFile.RENAME ) ) {
								if( dup ) {
									rename = true;
									mode = ChannelSftp.OVERWRITE;
								}
							}
							
							// fetch a copy of the upload file //
							String tmpSuffix = "~~~____";
							if( rename && dup ) {
							 	// The copy gets the suffix so that put, which keeps the local file
							 	// name inside the target directory, writes a new remote file
							 	// instead of replacing the existing one; that file is renamed
							 	// afterwards.
							 	tmpfile = System.getProperty( "java.io.tmpdir" ) + System.getProperty( "file.separator" ) + new File( upfile ).getName() + tmpSuffix;
							 	try {
									ExternalProgramExecuter.copy( upfile, tmpfile );
								} catch( IOException ioe ) {
									logger.error( "failed pre-renme operation" );
									rename = false;
								}
							}
							
							// Creates the target directory, including a subdirectory derived from
							// localDir, before put writes into it.
							tmpToDir.mkdirs();
							logger.info("uploading file: " + upfile + " to " + tmpToDir.getAbsolutePath() );
							SilentMyProgressMonitor monitor = new SilentMyProgressMonitor( "uploading " + new File( upfile ).getName() );
							channelSftp.put( tmpfile, toDir, monitor, mode );

							if( rename && dup ) {
								new File( tmpfile ).delete();
								// The unique name is built from the original name, which is known
								// to exist here, so it always gets at least a "_1" suffix.
								String newName = getUniqueFileName( new File( upfile ).getName(), tmpToDir, ignoreCase );
								if( !toDir.endsWith( "/" ) )
									toDir += "/";
								logger.debug( "toDir: " + toDir );
								logger.debug( "renaming " + new File( tmpfile ).getName() + " to " + newName );
								try {
									// Moves the suffixed upload to its unique name; if the rename
									// fails, the suffixed remote file is removed so it does not
									// stay next to the original.
									channelSftp.rename( toDir + new File( tmpfile ).getName(), toDir + newName );
								} catch( SftpException sexc ) {
									logger.error( "failed post-rename operation." );
									try {
										channelSftp.rm( toDir + new File( tmpfile ).getName() );
									} catch( Exception exc ) {
										new File( tmpfile ).delete();
									}
									sexc.printStackTrace();
								}
							}
							logger.info( "... done" );
						} catch( SftpException e ) {
							logger.error("failed to upload: " + upfile );
							e.printStackTrace();
						} 
					} 
				}

			}

			// Only the outermost call (of the transfer's own target dir) tells the listeners, once
			// the whole transfer is done.
			if( listeners != null && dir == this.dir ) {
				for( int i=0; i<listeners.size(); i++ ) {
					((SftpListener)listeners.elementAt(i)).uploadFinished( new SftpEvent(this) );
				}
			}
		}//end upload method
	}//end class Upload 

	/**
	 * Downloads files into dir; when recursive is false, directories in the array are skipped
	 * rather than descended into.
	 */
	class Download implements Runnable {
		private RemoteFile[] files;
		private RemoteFile dir;
		private ChannelSftp channelSftp;

		private Vector listeners;
		private boolean recursive = true;

		protected Download( RemoteFile[] files, RemoteFile dir, ChannelSftp channelSftp, Vector listeners ) {
			this.files = files;
			this.dir = dir;
			this.channelSftp = channelSftp;
			this.listeners = listeners;
		}
		
		protected Download( RemoteFile[] files, RemoteFile dir, ChannelSftp channelSftp, Vector listeners, boolean recursive ) {
			this.files = files;
			this.dir = dir;
			this.channelSftp = channelSftp;
			this.listeners = listeners;
			this.recursive = recursive;
		}

		public void run() {
			download( files, dir );	
		}

		private void download( RemoteFile[] files, RemoteFile dir ) {
			if( files != null && dir != null ) {

				for( int i=0; i<files.length; i++ ) {

					String downfile = files[i].getAbsolutePath();

					if( files[i].isDirectory() ) {
						if( recursive && !files[i].getName().trim().equals( "." ) && !files[i].getName().trim().equals( ".." ) ) {
							RemoteFile newDir = new RemoteFile( dir.getAbsolutePath(), files[i].getName() ); 
							newDir.mkdir();
							download( (RemoteFile[])files[i].listFiles(), newDir );
						}
					} else {
						String toDir = dir.getAbsolutePath();
						try {
							int mode = ChannelSftp.OVERWRITE;
							ChaseFile cf = files[i].getChaseFile();
							String osName = System.getProperty( "os.name" ).toLowerCase();
							// Names are compared case-insensitively on Windows and macOS, whose
							// file systems usually treat names that way.
							boolean ignoreCase = osName.startsWith( "windows" ) || osName.startsWith( "mac" );
							boolean dup = checkDupli( new File( downfile ).getName(), dir, ignoreCase );
							logger.debug( "duplicate files: " + dup );
							boolean rename = false;
							boolean rename_local = false;
							// Backup location for an existing local file of the same name; get
							// overwrites that file in place.
							String tmpfile = System.getProperty( "java.io.tmpdir" ) + System.getProperty( "file.separator" ) + new File( downfile ).getName();
							if( cf != null ) {
								if( dup && cf.getDuplicateFile().equals( ChaseFile.DO_NOTHING ) ) {
									continue;
								} else {
									// For both rename policies the existing local file is copied
									// to tmpfile first, so its content survives the download that
									// follows.
									if( dup && ( cf.getDuplicateFile().equals( ChaseFile.RENAME ) || cf.getDuplicateFile().equals( ChaseFile.RENAME_LOCAL ) ) ) {
										String localFile;
										rename = true;
										try {
											localFile = toDir + System.getProperty( "file.separator" ) + new File( downfile ).getName();
											if( new File( localFile ).exists() )
												ExternalProgramExecuter.copyBinary( localFile, tmpfile );
										} catch( IOException ioe ) {
											logger.error( "failed pre-rename manipulation" );
											ioe.printStackTrace();
											rename = false;
										}
									} 
									// APPEND is checked separately, so it applies whether or not a
									// duplicate exists.
									if( cf.getDuplicateFile().equals( ChaseFile.APPEND ) ) {
										mode  = ChannelSftp.APPEND;
									}
								}
							} 
							
							logger.info("downloading file: " + downfile + " to " + dir.getAbsolutePath() );				
							SilentMyProgressMonitor monitor = new SilentMyProgressMonitor( "downloading " + new File( downfile ).getName() );
							// The local file keeps the remote file's name inside toDir.
							channelSftp.get( downfile, toDir, monitor, mode ); 
							
							if( rename ) {
								String newName = getUniqueFileName( new File( downfile ).getName(), dir, ignoreCase );
								try {	
									String fromName = toDir + System.getProperty( "file.separator" ) + new File( downfile ).getName();
									String toName = toDir + System.getProperty( "file.separator" ) + newName;
									logger.debug( "fromName, toName: " + fromName + ", " + toName );
									// E.g. report.txt already exists locally: under RENAME the new
									// download moves to report_1.txt and the old content is
									// restored to report.txt; under RENAME_LOCAL the download
									// stays report.txt and the old content goes to report_1.txt.
									if( cf.getDuplicateFile().equals( ChaseFile.RENAME ) ) {
										ExternalProgramExecuter.copyBinary( toDir + System.getProperty( "file.separator" ) + new File( downfile ).getName(), toDir + System.getProperty( "file.separator" ) + newName  );
										ExternalProgramExecuter.copyBinary( tmpfile, toDir + System.getProperty( "file.separator" ) + new File( downfile ).getName()  );
									} else if( cf.getDuplicateFile().equals( ChaseFile.RENAME_LOCAL ) ) {
										ExternalProgramExecuter.copyBinary( tmpfile, toDir + System.getProperty( "file.separator" ) + newName );
									}
								} catch( IOException ioe ) {
									logger.error( "failed post-rename manipulation." );
									ioe.printStackTrace();
								}
							}
							logger.info( "... done" );
						} catch( SftpException e ) {
							logger.error("failed to download: " + downfile );
							e.printStackTrace();
						} 
					} 
				}
			}
			// Only the outermost call tells the listeners, once the whole download is done.
			if( listeners != null && dir == this.dir ) {
				for( int i=0; i<listeners.size(); i++ ) {
					((SftpListener)listeners.elementAt(i)).downloadFinished( new SftpEvent(this) );
				}
			}
		}//end download method
	}//end class Download

}
