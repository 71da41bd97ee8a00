package ciss.phase_viewer.ssh.filechooser;

import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.hosts.MyUserInfo;
import ciss.phase_viewer.ssh.sftp.Sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * An extension of the java.io.File class to enable accessing files
 * in remote systems using SFTP. Note that at this point the output of
 * the 'ls' command is assumed to be in the long listing format of a *NIX OS.
 * 
 * @see java.io.File
 *
 */
public class RemoteFile extends File
{
	private static Logger logger = Logger.getLogger(RemoteFile.class.getName());

	/**
	 * This channel is handed to every RemoteFile derived from this one, so they all share its
	 * working directory.
	 */
	private ChannelSftp c = null;

	private Sftp sftp;

	private MyUserInfo userinfo;

	/**
	 * The default value of the remote status is false.
	 * The status only changes to true using {@link #setChannelSftp(ChannelSftp) 
	 * setChannelSftp} or a constructor such as {@link #RemoteFile(String, ChannelSftp)}
	 * where a non-null ChannelSftp is supplied.
	 */
	private boolean isRemote = false;

	private File file = null;

	private String pathname = null;

	private String FS = System.getProperty("file.separator");

	public RemoteFile(File parent, String child)
	{
		super(parent, child);
		this.file = new File(parent, child);
		this.pathname = 
			parent.getAbsolutePath() + this.FS + child; 
	}

	public RemoteFile(String pathname)
	{
		super(pathname);
		this.file = new File(pathname);
		this.pathname = pathname;
	}

	public RemoteFile(String parent, String child)
	{
		super(parent, child);
		this.file = new File(parent, child);
		this.pathname = parent + this.FS + child; 
	}

	public RemoteFile(URI uri)
	{
		super(uri);
		this.file = new File(uri);
		this.pathname = uri.getPath(); 
	}

	public RemoteFile(File parent, String child, ChannelSftp c)
	{
		super(parent, child);
		this.file = new File(parent, child);
		this.c = c;
		if(c != null)
	    {
			this.isRemote = true;
			// FS must become "/" before the pathname is concatenated below, so remote paths never
			// take the local separator.
			this.FS = "/";
		}
		this.pathname = 
			parent.getAbsolutePath() + this.FS + child; 
	}

	public RemoteFile(String pathname, ChannelSftp c)
	{
		super(pathname);
		this.file = new File(pathname);
		this.c = c;
		if(c != null)
		{
			this.isRemote = true;
			this.FS = "/";
		}
		this.pathname = pathname; 
	}

	public RemoteFile(String parent, String child, ChannelSftp c)
	{
		super(parent, child);
		this.file = new File(parent, child);
		this.c = c;
		if(c != null)
		{
			this.isRemote = true;
			this.FS = "/";
		}
		this.pathname = parent + this.FS + child; 
	}

	public RemoteFile(URI uri, ChannelSftp c)
	{
		super(uri);
		this.file = new File(uri);
		this.c = c;
		if(c != null)
		{
			this.isRemote = true;
			this.FS = "/";
		}
		this.pathname = uri.getPath(); 
	}

	private ChaseFile chaseFile;
	public void setChaseFile(ChaseFile cfile)
	{
		this.chaseFile = cfile;
	}

	public ChaseFile getChaseFile()
	{
		return this.chaseFile;
	}

	public void setUserInfo(MyUserInfo userinfo)
	{
		this.userinfo = userinfo;
	}

	/**
	 * Compares two RemoteFiles for equality of path
	 * name.
	 */
	public boolean equals(Object obj)
	{
		RemoteFile fi = null;
		try
		{
		  fi = (RemoteFile) obj;
		}
		catch(ClassCastException cce)
		{
		  return false;
		}
		if(fi == null)
			return false;

		// Remote files compare their stored pathname as given; local files compare the resolved
		// absolute path.
		return (getAbsolutePath()).equals(fi.getAbsolutePath());
	}

	public File getJavaIOFile()
	{
		return this.file;
	}

	/**
	 * Passing null leaves the remote status and separator unchanged, and the pathname is not
	 * rebuilt with the new separator.
	 */
	public void setChannelSftp(ChannelSftp c)
	{
		this.c = c;
		if(c != null)
		{
			this.isRemote = true;
			this.FS = "/";
		}
	}

	/**
	 * Returns the pathname of the parent as a String. For remote
	 * files this is the directory that holds this file, as the server names it.
	 * 
	 * @see java.io.File#getParent()
	 */
	public String getParent()
	{
	  if(!this.isRemote)
		return super.getParent();
	  else
	  {
		try
		{
			// The working directory is saved before cd to the parent ("/a/b/." for "/a/b/c"; "."
			// for a bare name), so it can be restored. If the restoring cd fails, the channel
			// stays in the parent.
			String pd_buff = this.c.pwd();
		  	this.c.cd(parentPath(this.pathname)[0] + ".");
			String pd = this.c.pwd();
			this.c.cd(pd_buff); 
		  	return pd;
		}
		catch(SftpException se)
		{
			this.logger.error("failed to change dir.");
			// On failure this returns this file's own path, not null.
			return this.pathname;	
		}
	  }
	}

	/** 
	 * Returns the parent file in RemoteFile form.
	 * 
	 * @see java.io.File#getParentFile()
	 */
	public File getParentFile()
	{
		this.logger.debug("getting parent file ...");

		int maxdirdepth = 100;
		String d = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER).getProperty("sftp_client_max_dir_depth");
		if(d != null) {
		    try {
				maxdirdepth = 
					Integer.parseInt(d);
			}
			catch(NumberFormatException nfe) {
				maxdirdepth = 100;
			}
		}

		if(!this.isRemote)
		{
			File parent = this.file.getParentFile();
			if(parent != null)
				return new RemoteFile(parent.getAbsolutePath());
			else 
				return null;
		}
	  else
	  {
			String pd_buff = "";

			// Here FS is "/". "/home/u/a.txt" splits to ["", "home", "u", "a.txt"]; a file keeps 3
			// elements and joins to "/home/u", with no trailing separator.
			String[] pd_buffs = this.pathname.split(this.FS);
			int len = 0;
			// A directory keeps every element; its parent is then taken from the server's pwd
			// after cd "..".
			if(this.isDirectory())
				len = pd_buffs.length;
			else
				len = pd_buffs.length - 1;

			logger.debug("num. parent dir: " + len); 
			// No elements remain, as for "/" itself or a bare file name, so there is no parent.
			if(len == 0)
			  return null;

			for(int i = 0; i < len; i++)
			{
				pd_buff = pd_buff + pd_buffs[i];
				if(i != len - 1)
					pd_buff = pd_buff + this.FS;
			}

			logger.debug("parent file: " + pd_buff);

			// A parent that reduces to the separator alone returns null.
			if(pd_buff.equals(this.FS))
				return null;

			logger.debug("cd'ing dir to: " + pd_buff);

			// This moves the shared channel's working directory and leaves it there. A failed cd
			// is ignored, so pd_buff stays the string-built path.
			try {
				this.c.cd(pd_buff);
				if(this.isDirectory()) {
					this.c.cd("..");
					pd_buff = this.c.pwd();
				}
			}
			catch(SftpException se) {}

			logger.debug("returning file: " + pd_buff);
			return new RemoteFile(pd_buff, this.c);
	  }
	}

	public ChannelSftp getChannelSftp()
	{
		return this.c;
	}

	public boolean exists()
	{
	  if(!this.isRemote)
		return super.exists();
	  else
	  {
		boolean ret = true;
		try
		{
			// Any stat failure, not only a missing path, counts as not existing.
			this.c.stat(this.pathname);
		}
		catch(SftpException se)
		{
			ret = false;
		}
		return ret;
	  }
	}

	public String getSeparator()
	{
		return this.FS;
	}

	public boolean isRemote()
	{
		return this.isRemote;
	}

	public File[] listFiles()
	{
		RemoteFile[] rfiles = null;
	  if(!this.isRemote)
	  {
		File[] files = super.listFiles();
		if(files != null)
		{
			rfiles = new RemoteFile[files.length];
			for(int i = 0; i < files.length; i++)
			{
				// Local children are wrapped without a channel and so stay local.
				rfiles[i] =	new RemoteFile(files[i].getAbsolutePath());
			}
			return rfiles;
		}
		else
			return rfiles;
	  }
	  else
	  {
		// Like File.listFiles, a non-directory returns null.
		if(!this.isDirectory())
			return null;

	    try
		{
			Vector lsres = this.c.ls(this.pathname);
			if(lsres != null)
			{
				rfiles = new RemoteFile[lsres.size()];
				for(int i = 0; i < lsres.size(); i++)
				{
					logger.debug(lsres.elementAt(i));
					ChannelSftp.LsEntry lsentry = 
						(ChannelSftp.LsEntry)lsres.elementAt(i);
					String lsstr = lsentry.getLongname();
					// Columns follow the long listing "perm links owner group size month day time
					// name...". Any entry with fewer than 9 columns makes the whole listing return
					// null, not just skip that entry.
					String[] elems = lsstr.split("[\\s]+");
					if(elems.length < 9) return null;
					String name = this.pathname;
					// Ensures exactly one separator between the directory path and the child name.
					if(!name.trim().endsWith(this.FS))
					  name += this.FS;
					// The entry's own name, which the long listing may follow with " -> target" and
					// whose spaces its columns do not keep.
					name += lsentry.getFilename();
						
					rfiles[i] = new RemoteFile(name, this.c);
				}
				return rfiles;
			}
			else
				return rfiles;
		}
		catch(SftpException se)
		{
			this.logger.debug("failed to perform the command \"ls\" for path " + this.pathname);
			return rfiles;
		}
	  }
	}

	public String getName()
	{
	  if(!this.isRemote)
	    return super.getName();
	  else
	  {
		// split drops trailing empty elements, so "/a/b/" yields "b" and "/" yields "".
		String[] pathelems = this.pathname.split(this.FS);
		String ret = "";
		if(pathelems == null || pathelems.length == 0)
		  ret = "";
		else
		  ret = pathelems[pathelems.length - 1]; 
		return ret;
	  }
	}

	public boolean isDirectory()
	{
	  if(!this.isRemote)
		return super.isDirectory();
	  else
	  {
		boolean ret = false;
		try
		{
			// A failed stat reports false, so unreachable paths look like plain files.
			SftpATTRS attrs = this.c.stat(this.pathname);
			ret = attrs.isDir();
		}
		catch(SftpException se)
		{
			this.logger.debug("couldn't stat path: " + this.pathname);
		}
		return ret;
	  }
	}

	/**
	 * Returns the pathname of the file as a String.
	 * 
	 * @see java.io.File#getAbsolutePath()
	 */
	public String getAbsolutePath()
	{
	  if(!this.isRemote)
		return super.getAbsolutePath();
	  else
		return this.pathname;
	}

	/**
	 * Tries to access the SFTP server and make a new directory.
	 * 
	 * @see java.io.File#mkdir()
	 */
	public boolean mkdir()
	{
	  if(!this.isRemote)
	    return super.mkdir(); 
	  else
	  {
		try
		{
			this.c.mkdir(this.pathname);
			return true;
		}
		catch(SftpException se)
		{
			return false;
		}
	  }
	}

	/**
	 * Tries to access the SFTP server and make directories including 
	 * parents.
	 * 
	 * @see java.io.File#mkdirs()
	 */
	public boolean mkdirs()
	{
		int maxdirdepth = 500;
		int dircount = 0;
	  	if(this.isRemote)
	  	{
			if(this.c == null)
				return super.mkdirs(); 
			else
			{
				String tmpstring = this.pathname;
				String trimmeddir = "";
				// missing path elements, innermost first
				java.util.Vector trimmeddirs = new java.util.Vector();
				// Walks up one element per pass, recording the trimmed names innermost first, and
				// stops at the first ancestor that exists or after maxdirdepth passes.
				while(!exists(tmpstring) && dircount < maxdirdepth)
				{
					String[] rets = parentPath(tmpstring);	
					tmpstring = rets[0];
					trimmeddir = rets[1];
					dircount++;
					this.logger.debug("tmpstring, trimmed string: " +
						tmpstring + " " + trimmeddir);
					trimmeddirs.addElement(trimmeddir);
					if(exists(tmpstring))
						break;
				}
				this.logger.debug("tmpstring: " + tmpstring);

				RemoteFile newdir = null;
				String newpath = tmpstring; 
				// Creates from the outermost missing name inward. For "/a/b/c" with "/a" present,
				// trimmeddirs is [c, b] and mkdir runs on "/a/b/" and then "/a/b/c/". The first
				// failure returns false and keeps the directories already made.
				for(int i = trimmeddirs.size() - 1; i >= 0; i--)
				{
					this.logger.debug("trimmed dir: " + 
						trimmeddirs.elementAt(i));
					newdir = new RemoteFile(newpath, this.c);
					newpath = newpath + (String) trimmeddirs.elementAt(i) + "/";
					newdir = new RemoteFile(newpath, this.c);

					if(!newdir.mkdir())
						return false;
				}
			}
			return true;
	  	}
	 	else
		{
	  		return super.mkdirs();
		}
	}

	private boolean exists(String str)
	{
		// Checks the path on this file's channel.
		RemoteFile rf = new RemoteFile(str, this.c);	
		return rf.exists();
	}

	/**
	 * Returns {parent with trailing "/", last element}. "/a/b/c" gives {"/a/b/", "c"}; "/" splits
	 * to nothing and gives {"/", ""}.
	 */
	private String[] parentPath(String str)
	{
		String[] rets = new String[2];
		String ret = "";
		String trim = "";
		String[] paths = str.split("/");
		if(paths == null || paths.length == 0)
		{
			ret = "/";
			trim = "";
		}
		else
		{
			for(int i = 0; i < paths.length - 1; i++)
			{
				ret += paths[i] + "/";	
			}
			trim = paths[paths.length - 1];
		}
		rets[0] = ret;
		rets[1] = trim;
		return rets;
	}

	/**
	 * Returns the pathname of the file as a String.
	 * 
	 * @see java.io.File#toString()
	 */
	public String toString()
	{
	  if(!this.isRemote)
		return super.toString();
	  else
		return this.pathname;
	}

	/**
	 * For remote files, reads the owner permission from the 'ls' long
	 * listing; returns false if the listing fails.
	 * 
	 * @see java.io.File#canRead()
	 */
	public boolean canRead()
	{
	  if(!this.isRemote)
		return super.canRead();
	  else
	  {
		try
		{
			Vector lsres = this.c.ls(this.pathname);
			// A directory's listing holds its entries; the directory itself is the "." entry.
			boolean dir = this.isDirectory();
			if(lsres != null)
			{
				for(int i = 0; i < lsres.size(); i++)
				{
					ChannelSftp.LsEntry lsentry = 
						(ChannelSftp.LsEntry)lsres.elementAt(i);
					if(dir && !lsentry.getFilename().equals("."))
						continue;
					String lsstr = lsentry.getLongname();
					String[] elems = lsstr.split("[\\s]+");
					if(elems.length < 9) 
					{
						this.logger.warn("invalid output from 'ls -l' command");
						return false;
					}
				  	String permission = elems[0];
					char[] per = permission.toCharArray();
			   		// In "drwxr-xr-x", index 1 is the owner read bit. The first entry with a long
			   		// enough permission string decides the result; for a file there is only one.
			   		if(per != null && per.length > 4)
						return (new Character(per[1])).equals(new Character('r'));
				}
			}
			else
				return false;
			return false;
		}
		catch(SftpException se)
		{
			this.logger.debug("failed to perform the command \"ls\" for path " + this.pathname);
			return false;
		}
	  }
	}

	/**
	 * For remote files, reads the owner permission from the 'ls' long
	 * listing; returns false if the listing fails.
	 * 
	 * @see java.io.File#canWrite()
	 */
	public boolean canWrite()
	{
	  if(!this.isRemote)
		return super.canWrite();
	  else
	  {
		try
		{
			Vector lsres = this.c.ls(this.pathname);
			// A directory's listing holds its entries; the directory itself is the "." entry.
			boolean dir = this.isDirectory();
			if(lsres != null)
			{
				for(int i = 0; i < lsres.size(); i++)
				{
					ChannelSftp.LsEntry lsentry = 
						(ChannelSftp.LsEntry)lsres.elementAt(i);
					if(dir && !lsentry.getFilename().equals("."))
						continue;
					String lsstr = lsentry.getLongname();
					String[] elems = lsstr.split("[\\s]+");
					if(elems.length < 9) 
					{
						this.logger.warn("invalid output from 'ls -l' command");
						return false;
					}
				  	String permission = elems[0];
					char[] per = permission.toCharArray();
			   		// Index 2 is the owner write bit.
			   		if(per != null && per.length > 4)
						return (new Character(per[2])).equals(new Character('w'));
				}
			}
			else
				return false;
			return false;
		}
		catch(SftpException se)
		{
			this.logger.debug("failed to perform the command \"ls\" for path " + this.pathname);
			return false;
		}
	  }
	}

	public long lastModified()
	{
		boolean dir = false;
		long lastmodified = 0;
	  	if(!this.isRemote)
		  	return super.lastModified();
	  	else
		{
			int mtime = 0;
			try
			{
				Vector lsres = this.c.ls(this.pathname);
				if(this.isDirectory()) dir = true;
				if(lsres != null)
				{
					ChannelSftp.LsEntry lsentry;
					for(int i = 0; i < lsres.size(); i++)
					{
						lsentry = (ChannelSftp.LsEntry)lsres.elementAt(i);
						// As in canRead, a directory's own entry is ".".
						if(dir && !lsentry.getFilename().equals("."))
							continue;
						SftpATTRS attrs = lsentry.getAttrs();	
						// JSch gives the mtime in seconds since the epoch, and it stays 0 if the
						// listing fails.
						mtime = attrs.getMTime();
					}
				}
			}
			catch(SftpException se)
			{
				this.logger.debug("failed to perform the command \"ls\" for path " + this.pathname);
			}
			// File.lastModified counts milliseconds.
			return mtime * 1000L;
	  	}
	}

	/**
	 * Reads columns 5-7 (month, day, time). "HH:MM" means the current year; anything else is
	 * parsed as a year at midnight. An unmatched month stays January, and a field that fails to
	 * parse keeps its default.
	 */
	private long computeLastModified(String[] elems)
	{
		Calendar calendar = Calendar.getInstance();

		String month = elems[5];
			month = month.trim().toLowerCase();
		String day = elems[6];
		String time = elems[7]; 
		int iyear = 0;	
		int imonth = 1;	
		int iday = 1;	
		int ihour = 0;	
		int iminute = 0;
		int isec = 0;
		if(month.startsWith("jan"))
			imonth = 1;
		else if(month.startsWith("feb"))
			imonth = 2;
		else if(month.startsWith("mar"))
			imonth = 3;
		else if(month.startsWith("apr"))
			imonth = 4;
		else if(month.startsWith("may"))
			imonth = 5;
		else if(month.startsWith("jun"))
			imonth = 6;
		else if(month.startsWith("jul"))
			imonth = 7;
		else if(month.startsWith("aug"))
			imonth = 8;
		else if(month.startsWith("sep"))
			imonth = 9;
		else if(month.startsWith("oct"))
			imonth = 10;
		else if(month.startsWith("nov"))
			imonth = 11;
		else if(month.startsWith("dec"))
			imonth = 12;

		try
		{
			iday = Integer.parseInt(day);
		}
		catch(NumberFormatException nfe)
		{
			this.logger.warn("date-info not valid for " + this.pathname);
		}

		String[] times = time.split(":");
		if(times.length == 2)
		{
		  iyear = calendar.get(Calendar.YEAR);
		  try
		  {
			ihour = Integer.parseInt(times[0]);
			iminute = Integer.parseInt(times[1]);
		  }
		  catch(NumberFormatException nfe)
		  {
			this.logger.warn("time-info not valid for " + this.pathname);
		  }
		} 
		else
		{
			try
			{
			  int yearprop = Integer.parseInt(time);
			  iyear = yearprop; ihour = 0; iminute = 0;
			}
			catch(NumberFormatException nfe)
			{
			  this.logger.warn("year-info not valid for " + this.pathname);
			}
		}

		// Calendar months are zero-based, so March (3) becomes 2.
		imonth--;

	  	// The five-field set leaves seconds and milliseconds as taken from the current time by
	  	// getInstance.
	  	calendar.set(iyear, imonth, iday, ihour, iminute);
	  	return calendar.getTimeInMillis();
	}

	/**
	 * For remote files, reads the size column of the 'ls' long listing.
	 * 
	 * @see java.io.File#length()
	 */
	public long length()
	{
	  if(!this.isRemote)
		return super.length();
	  else
	  {
		long ret = 0;
	    try
		{
			Vector lsres = this.c.ls(this.pathname);
			// A directory's listing holds its entries; the directory itself is the "." entry.
			boolean dir = this.isDirectory();
			if(lsres != null)
			{
				for(int i = 0; i < lsres.size(); i++)
				{
					ChannelSftp.LsEntry lsentry = 
						(ChannelSftp.LsEntry)lsres.elementAt(i);
					if(dir && !lsentry.getFilename().equals("."))
						continue;
					String lsstr = lsentry.getLongname();
					String[] elems = lsstr.split("[\\s]+");
					if(elems.length < 9) 
					{
						this.logger.warn("invalid output from 'ls -l' command");
						return 0;
					}
				  	// Column 5 is the size. A file's listing has one entry, and a non-numeric size
				  	// gives 0.
				  	String size = elems[4];
			   		try 
				  	{
						ret = Long.valueOf(size).longValue();
					}
					catch(NumberFormatException nfe)
					{
						ret = 0;
					}
				}
			}
			else
				return ret;
			return ret;
		}
		catch(SftpException se)
		{
			this.logger.debug("failed to perform the command \"ls\" for path " + this.pathname);
			return 0;
		}
	  }
	}

	/** 
	 * Renames the file; remote files are renamed on the SFTP server.
	 * 
	 * @see java.io.File#renameTo(File)
	 */
	public boolean renameTo(File rfile)
	{
	  if(!this.isRemote)
	  {
		File rrfile = new File(rfile.getAbsolutePath());
		return super.renameTo(rrfile);
	  }
	  else
	  {
		// For a remote RemoteFile target this is its stored pathname; for a plain File it is the
		// local absolute path.
		String renamepath = rfile.getAbsolutePath();
		try
		{
			this.logger.debug("renaming " + this.pathname + " to " + renamepath);
			this.c.rename(this.pathname, renamepath);
			return true;
		}
		catch(SftpException se)
		{
			this.logger.warn("failed rename.");
			return false;
		}
	  }
	}

	/**
	 * Deletes the file; remote files are removed on the SFTP server, a directory with rmdir,
	 * which the server refuses unless it is empty.
	 * 
	 * @see java.io.File#delete()
	 */
	public boolean delete()
	{
	  if(!this.isRemote)
		return super.delete();
	  else
	  {
		try
		{
			if(this.isDirectory())
				this.c.rmdir(this.pathname);
			else
				this.c.rm(this.pathname);
			return true;
		}
		catch(SftpException se)
		{
			this.logger.error("failed to delete " + this.pathname + ".");
			return false;
		}
	  }
	}

	/**
	 * For remote files, puts an empty file on the server unless the path exists.
	 * 
	 * @see java.io.File#createNewFile()
	 */
	public boolean createNewFile() throws IOException
	{
	  if(!this.isRemote)
		return super.createNewFile();
	  if(this.exists())
		return false;
	  try
	  {
		this.c.put(new ByteArrayInputStream(new byte[0]), this.pathname);
		return true;
	  }
	  catch(SftpException se)
	  {
		throw new IOException("failed to create " + this.pathname + ": " + se.getMessage());
	  }
	}

	private boolean isRoot = false;
	public boolean isRoot()
	{
		return this.isRoot;
	}
	public void isRoot(boolean isRoot)
	{
		this.isRoot = isRoot;
	}

	private boolean overwrite = true;
	public void overwrite(boolean overwrite) 
	{
		this.overwrite = overwrite;
	}
	public boolean overwrite()
	{
		return this.overwrite;
	}
}
