/*
 * Prepares a project's job scripts and runs them on a host, locally or over SSH. The constructor
 * reads the job-control settings, has keyword-replaced copies of the scripts and a launcher script
 * written, registers them with the shared BatchFileTransferer and adds itself as that transferer's
 * listener. execute() starts the upload, and the upload-finished callback calls submit, which
 * either makes the launcher executable and runs it remotely on a background thread, or runs the
 * launcher or the scripts' lines locally. On the local host no upload happens and submit follows
 * at once.
 */
package ciss.phase_viewer.ssh.remotehostexecuter;

import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.common.MyThread;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jobcontrol.JobController;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.scripting.ScriptWrapper;
import ciss.phase_viewer.scripting.scriptexecscripts.ExecScriptCreator;
import ciss.phase_viewer.scripting.scriptreplace.ScriptKeywordsReplacer;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.Execute;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.sftp.SftpEvent;
import ciss.phase_viewer.ssh.sftp.SftpListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class JobExecuter implements SftpListener, Serializable {

	private transient Logger logger = Logger.getLogger(JobExecuter.class.getName());

	private String projdir;
	private HostInfo hostinfo;
	private boolean islocalhost = false;
	private String script;
	private String targetdir;
	private BatchFileTransferer batchTransfer;
	private String subfile;
	private Document jobControlDocument;
	private ProjectInfo projectInfo;
	private String scriptType;
	/**
	 * Cleared by a failed parse or preprocess step; execute then does nothing and returns false.
	 */
	private boolean isValid = true;
	private ScriptWrapper scriptExecScript;
	private String scriptExecScriptExecString;
	/**
	 * Set when report.bsh and mail.xml exist in the project directory; a report run is then
	 * appended to the launcher and direct line-by-line execution is ruled out.
	 */
	private boolean repbymail = false;

	/**
	 * The scripts are registered with the transferer here, before execute starts the upload that
	 * reads the registered paths.
	 */
	public JobExecuter(ProjectInfo projectInfo, HostInfo hostinfo, BatchFileTransferer batchTransfer) {
		this.projectInfo = projectInfo;
		this.projdir = projectInfo.getProjectDirectory();
		this.hostinfo = hostinfo;
		this.batchTransfer = batchTransfer;

		jobControlDocument = projectInfo.getProjectPropertyDocument();

		if (!parseJobControlDocument()) {
			logger.error("invalid job-control document.");
			isValid = false;
		}

		if (!preProcessScript()) {
			logger.error("failed to preprocess script.");
			isValid = false;
		}

		batchTransfer.addSftpListener(this);
		this.targetdir = projectInfo.getTargetDirectory();
		// An empty target directory is the remote home, into which BatchFileTransferer uploads.
		if ((targetdir == null) || (targetdir.trim().length() == 0)) {
			targetdir = ".";
		}

	}

	private Vector execScripts = new Vector();
	private Vector otherScripts = new Vector();
	private com.jcraft.jsch.Session session;

	/**
	 * Walks root, job-control child, script and exec, keeping each exec_script whose script_type
	 * equals the script element's own type, with its path under the project directory. Returns
	 * false if an element is missing or exec is empty, but true when no exec_script matches.
	 */
	private boolean parseJobControlDocument() {

		if (jobControlDocument == null) {
			logger.error("jobcontrol document is null.");
			return false;
		}

		if (!jobControlDocument.hasRootElement()) {
			logger.error("jobcontrol document does not have a root element.");
			return false;
		}

		Element jobControlElement = jobControlDocument.getRootElement()
				.getChild(JobController.JOBCONTROL);
		if (jobControlElement == null) {
			logger.error("could not find a job-control element");
			return false;
		}

		Element scriptElement = jobControlElement.getChild("script");
		if (scriptElement == null) {
			logger.error("no script element");
			return false;
		}

		scriptType = MyElement.decode(scriptElement
				.getChildTextTrim("script_type"));

		Element execElement = scriptElement.getChild("exec");

		if ((execElement == null) || (execElement.getContentSize() == 0)) {
			logger.error("no exec scripts.");
			return false;
		}

		List execList = execElement.getChildren("exec_script");
		for (int i = 0; i < execList.size(); i++) {

			Element exe = (Element) execList.get(i);
			String type = MyElement.decode(exe.getChildTextTrim("script_type"));
			if (!type.equals(scriptType)) continue;
			execScripts.addElement(new ScriptWrapper(
					projectInfo.getProjectDirectory()
					+ System.getProperty("file.separator")
					+ MyElement.decode(exe.getChildTextTrim("script_path")),
					type));

		}

		return true;

	}

	/**
	 * For each exec script the replacer's output is taken to be a copy in the same directory with
	 * a __ prefix, e.g. run.sh gives __run.sh, and that copy is what gets uploaded. A launcher for
	 * all scripts is then created, keyword-replaced and copied into the project directory under
	 * its own name. Always returns true; a failed copy is only logged.
	 */
	private boolean preProcessScript() {
		String dir = projectInfo.getProjectDirectory();
		if (!dir.endsWith(System.getProperty("file.separator"))) {
			dir += System.getProperty("file.separator");
		}
		ScriptKeywordsReplacer replacer = new ScriptKeywordsReplacer();
		for (int i = 0; i < execScripts.size(); i++) {
			ScriptWrapper script = (ScriptWrapper)execScripts.get(i);
			replacer.replace(script, jobControlDocument);
			File file = new File(script.getPath());
			String replacedFile = file.getParent() + System.getProperty("file.separator") + "__" + file.getName();
			this.batchTransfer.registerFiles(replacedFile);
		}
		ScriptWrapper scripts[] = new ScriptWrapper[execScripts.size()];
		execScripts.copyInto(scripts);
		String tmpScriptExecPath = ExecScriptCreator.getScriptExecScript(this.scriptType, scripts, this.hostinfo);
		ScriptWrapper tmpScriptExecScript = new ScriptWrapper(tmpScriptExecPath, ScriptWrapper.getTypeFromFile(tmpScriptExecPath));
		replacer.replace(tmpScriptExecScript, jobControlDocument, true);
		String scriptExecPath = dir + new File(tmpScriptExecScript.getPath()).getName();
		this.scriptExecScript = new ScriptWrapper(scriptExecPath, ScriptWrapper.getTypeFromFile(scriptExecPath));
		try {
			new File(this.scriptExecScript.getPath()).delete();
			ExternalProgramExecuter.copyBinary(tmpScriptExecScript.getPath(), this.scriptExecScript.getPath());
		} catch (Exception exc) {
			logger.error("failed to copy script-exec script.");
		}
		// The appended line keeps __JAVA__-style placeholders, which the second replace call fills
		// in; on a remote host the two report files are removed after the report line.
		if (new File(dir + "report.bsh").exists() &&
			new File(dir + "mail.xml").exists()) {
			this.repbymail = true;
			PrintWriter writer = Utils.getPrintWriter(this.scriptExecScript.getPath(), true);
			writer.print("\"__JAVA__\" -Dpviewer.home=\"__CHASEDIR__\" -jar \"__CHASEJAR__\" interpreter_mode report.bsh\n");
			if (!hostinfo.isLocalHost()) {
				writer.println("rm -f report.bsh");
				writer.println("rm -f mail.xml");
			}
			// The local report files are removed only when this JVM ends, so they are still on
			// disk for the upload.
			new File(dir + "report.bsh").deleteOnExit();
			new File(dir + "mail.xml").deleteOnExit();
			writer.flush();
			writer.close();
			replacer.replace(this.scriptExecScript, this.jobControlDocument, true);
			this.batchTransfer.registerFiles(dir + "report.bsh");
			this.batchTransfer.registerFiles(dir + "mail.xml");
		}
		// Used only for the local host; the remote thread builds its own string from the remote
		// launcher path.
		scriptExecScriptExecString = ExecScriptCreator.getScriptExecScriptExecString(scriptType, this.scriptExecScript.getPath(), hostinfo);
		this.batchTransfer.registerFiles(this.scriptExecScript.getPath());
		return true;
	}

	/**
	 * Called by BatchFileTransferer after the upload, or directly by transferFiles on the local
	 * host, where se is null.
	 */
	public void uploadFinished(SftpEvent se) {
		submit();
	}

	public void downloadFinished(SftpEvent se) {
	}

	public void setScriptText(String script) {
		this.script = script;
	}

	public boolean execute() {
		if (!isValid) {
			return false;
		}
		transferFiles();
		return true;
	}

	private void transferFiles() {
		if (!hostinfo.isLocalHost()) {
			this.batchTransfer.upload();
		} else {
			uploadFinished(null);
		}
	}

	/**
	 * Remote host: make the uploaded launcher executable, delete the local uploaded copies and run
	 * the job on a new thread, so the callback does not wait for it. Local host: run each line of
	 * the replaced scripts directly, or run the launcher through its exec string.
	 */
	private void submit() {
		
		logger.info("submitting " + this.scriptExecScript.getPath() + " to host : " + this.hostinfo.getName());

		if (!hostinfo.isLocalHost()) {

			String filename = new File(this.scriptExecScript.getPath()).getName();
			String chmod = "chmod +x \"" + this.targetdir + "/" + filename + "\"";
			com.jcraft.jsch.Session sess = null;
			try {
				sess = SessionCreator.getSession(this.hostinfo);
			} catch (com.jcraft.jsch.JSchException e) {
				logger.error("no session to " + this.hostinfo.getName() + ", the job is not run: " + e.getMessage());
				return;
			}
			Execute exe = new Execute(sess);
			String ret = exe.command(chmod);
			exe.disconnect();
			if ((ret != null) && (ret.length() != 0)) {
				logger.info("info from 'chmod' command:");
				logger.info("\n" + ret);
			}
			
			// The __ copies and the launcher have already been uploaded, so the local files go.
			for (int i = 0; i < this.execScripts.size(); i++) {
				File file = new File( ((ScriptWrapper)this.execScripts.get(i)).getPath() );
				new File(file.getParent() + System.getProperty("file.separator")
					+ "__" + file.getName()).delete();
			}
			new File(this.scriptExecScript.getPath()).delete();

			new Thread(new RemoteExecuterThread()).start();
			return;
		}

		// Direct execution needs the global exec_bin_directly property to read true, ignoring case
		// (a missing property gives false), a script type other than bsh and no mail report, since
		// the report line exists only in the launcher.
		boolean execDirectly = new Boolean(PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER).getProperty("exec_bin_directly")).booleanValue()
			&& !this.scriptType.equals("bsh") && !this.repbymail;

		if (execDirectly) {
			// run each line of the keyword-replaced scripts as its own command
			for (int i = 0; i < this.execScripts.size(); i++) {
				ScriptWrapper sw = (ScriptWrapper)this.execScripts.get(i);
				String newfile = new File(sw.getPath()).getParent() + System.getProperty("file.separator")
					+ "__" + new File(sw.getPath()).getName();
				BufferedReader rd = Utils.getReader(newfile);
				String line = "";
				try {
					while ((line = rd.readLine()) != null) {
						// Each trimmed line, blank ones included, is passed to MyThread as its own
						// command in the project directory.
						new MyThread(line.trim(), "", new File(projectInfo.getProjectDirectory()));
					}
				} catch (IOException exc) {
				} finally {
					try {
						rd.close();
					} catch (IOException e) {}
				}
			}
			return;
		}

		try {
			
			// Outside Windows the launcher must be executable first; waitFor keeps the launch
			// until chmod has finished.
			if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
				try {
					Process p = Runtime.getRuntime().exec(new String[] {"chmod", "755", this.scriptExecScript.getPath()});
					p.waitFor();
				} catch (Exception exc) {
					logger.error("failed to chmod");
					exc.printStackTrace();
				}
			}

			new MyThread(this.scriptExecScriptExecString, "", new File(this.projdir));
			
			logger.info("submitted job to: " + this.hostinfo.getName());
		} catch (Exception exc) {
			logger.error("failed execution of script: " + this.scriptExecScript.getPath());
		}
		
	}

	class LocalExecuterThread implements Runnable {

		public void run() {
		}

	}

	/**
	 * Opens its own SSH session, changes to the target directory, runs the launcher by its remote
	 * path and closes the session. If no session can be had, the error is logged and the job does
	 * not run.
	 */
	class RemoteExecuterThread implements Runnable {
		private Logger logger = Logger.getLogger(RemoteExecuterThread.class.getName());
		private Execute exe;

		public void run() {
			com.jcraft.jsch.Session sess = null;
			try {
				sess = SessionCreator.getSession(JobExecuter.this.hostinfo);
			} catch (com.jcraft.jsch.JSchException e) {
				logger.error("no session to " + JobExecuter.this.hostinfo.getName() + ", the job is not run: " + e.getMessage());
				return;
			}
			String filename = new File(JobExecuter.this.scriptExecScript.getPath()).getName();
			Execute exe = new Execute(sess);
			exe.setVerbose(true);
			exe.command("cd \"" + JobExecuter.this.targetdir + "\" && " + ExecScriptCreator.getScriptExecScriptExecString(JobExecuter.this.scriptType, JobExecuter.this.targetdir + "/" + filename, JobExecuter.this.hostinfo));
			logger.info("submitted job to: " + JobExecuter.this.hostinfo.getName());
			sess.disconnect();
		}
	}
}
