/*
 * Writes a launcher script for the viewer and saves the template settings file. Its paths come
 * from the parent of the working directory and from the user's home. main only sets the locale and
 * constructs InstallerPanel with this instance; the setters and startInstall are protected, so
 * code in the same package can reach them. checkRC has to run before runInstaller, because it sets
 * scriptPath and the Windows flag that runInstaller reads, and setProperties must supply prop.
 * startInstall runs runInstaller, shows a message and exits the JVM whatever the result.
 */
package ciss.phase_viewer.install;

import ciss.phase_viewer.common.MyMessageBox;
import ciss.phase_viewer.common.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;

public class Installer {
	private String FS = System.getProperty("file.separator");
	private String LS = System.getProperty("line.separator");
	private String PS = System.getProperty("path.separator");
	private String whiteSpace = " ";
	/**
	 * The installation root is the parent of the working directory, so bin, lib and install_files
	 * resolve only when the program starts one level below the root; for example, a working
	 * directory of /opt/pv/install gives /opt/pv.
	 */
	private String chaseRoot = new File(System.getProperty("user.dir")).getParent();
	private String chaseInstDir = chaseRoot+FS+"install"+FS+"install_files";
	private String binDir = chaseRoot+FS+"bin";
	private String libDir = chaseRoot+FS+"lib";
	private String progDir = chaseRoot+FS+"programs";
	private String acvOrig = chaseInstDir+FS+"acvconfig";
	/**
	 * runInstaller overwrites this file inside the installation tree with the properties passed to
	 * setProperties.
	 */
	private String chaseiniOrig = chaseInstDir+FS+"phase-viewer.ini";
	private String elementinfoOrig = chaseInstDir+FS+"elementinfo";
	private String sizeinfoOrig = chaseInstDir+FS+"sizeinfo";
	private String homeDir = System.getProperty("user.home");
	private String chaseDir = homeDir+FS+".phase-viewer";
	private String templateDir = chaseDir+FS+"templates";
	private String kpointsDir = templateDir+FS+"kpoints";
	private String inputDir = templateDir+FS+"inputfiles";
	private String ppDir = templateDir+FS+"pp";
	private String templateDirOrig = chaseInstDir+FS+"templates";
	private String kpointsDirOrig = templateDirOrig+FS+"kpoints";
	private String inputDirOrig = templateDirOrig+FS+"inputfiles";
	private String ppDirOrig = templateDirOrig+FS+"pp";
	private String[] args;
	/**
	 * Stays "reinstall" unless parseArgs sees a mode argument.
	 */
	private String mode = "reinstall";
	private String scriptPath;
	private String rc;
	/**
	 * Extra JVM options in insertion order, written after the java path; parseArgs and setJavaOpts
	 * both append, so calling both accumulates options.
	 */
	private Vector optVect = new Vector();
	private InstallerPanel panel;
	private MyMessageBox mbox = new MyMessageBox();
	/**
	 * Only checkRC sets this, and nothing resets it to false.
	 */
	private boolean win = false;
	private String javapath;
	private int numTasks = 0;
	private int currentTask = 0;
	private String message = new String();
	private ProgressBar progressbar;
	private JFrame frame;
	private Properties prop;
	private boolean guiEnabled=false;
	
	
	public void Installer(){}
	
	protected void initiateProgressBar(){
	}
	
	protected void bootGUI(){
		panel = new InstallerPanel(this);
	}
	
	protected void bootGUI(boolean guiEnabled){
		this.guiEnabled = guiEnabled;
		panel = new InstallerPanel(this, guiEnabled);
	}
	
	
	protected void setArgs(String[] args){
		this.args = args;
	}
	
	/**
	 * Reads key=value arguments, where keys ignore case and may carry a leading dash; unknown keys
	 * are skipped. An argument that does not split into exactly two tokens on '=' is dropped
	 * whole, so "rc=" or "java_options=-Da=b" is ignored. For example,
	 * "-java_options=-Xmx512m,-Xss2m" adds two options.
	 */
	protected void parseArgs(){
		for(int i=0;i<args.length;i++){
			StringTokenizer st = new StringTokenizer(args[i],"=");
			if(st.countTokens()==2){
				String key = st.nextToken().trim();
				String value = st.nextToken().trim();
				if(key.equalsIgnoreCase("mode")||key.equalsIgnoreCase("-mode"))this.mode=value;
				if(key.equalsIgnoreCase("rc")||key.equalsIgnoreCase("-rc"))this.rc=value;
				if(key.equalsIgnoreCase("java_options")||key.equalsIgnoreCase("-java_options")){
					// Tokens are stored untrimmed here, whereas setJavaOpts trims them.
					StringTokenizer stj = new StringTokenizer(value, ",");
					while(stj.hasMoreElements()){
						this.optVect.addElement(stj.nextToken());
					}
				}
			}
		}
	}
	
	/**
	 * Runs checkRC so scriptPath is recomputed for the new directory; its existence result is
	 * discarded.
	 */
	protected void setRC(String rc){
		this.rc = rc;
		checkRC();
	}
	
	protected void setJava(String javapath){
		this.javapath = javapath;
	}
	
	protected void setProperties(Properties prop){
		this.prop = prop;
	}

	protected void setJavaOpts(String value){
		StringTokenizer stj = new StringTokenizer(value, ",");
		while(stj.hasMoreElements()){
			this.optVect.addElement(stj.nextToken().trim());
		}
	}

	protected String getMode(){
		return mode;
	}
	
	/**
	 * Chooses chase.bat on Windows and chase elsewhere, places it in rc or, when rc is null, in
	 * bin, and stores the result in scriptPath. Returns whether that file already exists. For
	 * example, rc=/home/u/bin on Linux gives /home/u/bin/chase.
	 */
	protected boolean checkRC(){
		scriptPath = new String();
		String scriptName = new String();
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().startsWith("windows")){
			scriptName = "chase.bat";
			win = true;
		}else{
			scriptName = "chase";
		}
		if(rc!=null){
			scriptPath = rc+FS+scriptName;
		}else{
			scriptPath = binDir+FS+scriptName;
		}
		File file = new File(scriptPath);
		return file.exists();
	}
	
	/**
	 * Builds one command from an optional Windows PATH line, the java path, the JVM options,
	 * java.library.path, pviewer.home and -jar bin/phase-viewer.jar. It writes the command to
	 * scriptPath, makes the script executable off Windows, then stores prop into the template ini.
	 * It returns false only when the script cannot be written, and a failed store exits the JVM.
	 * javapath is replaced by the whole command.
	 */
	protected boolean runInstaller(){
		System.out.println("*********** creating run command ***********");
		String setPath = new String();
		if(System.getProperty("os.name").toLowerCase().trim().startsWith("windows")){
			progDir = prop.getProperty("gnuplotpath");
			// The Windows script starts with a "set path" line that puts chasedir/gnuplotpath and
			// chasedir/perlpath, joined by the path separator, ahead of the existing %path%.
			setPath ="set path="+prop.getProperty("chasedir")+FS+prop.getProperty("gnuplotpath")+FS+PS+prop.getProperty("chasedir")+FS+prop.getProperty("perlpath")+FS+PS+"%path%"+LS;
		}else{
			setPath ="";
		}
		// The trailing space lets each option below be appended directly.
		javapath = setPath + ciss.phase_viewer.common.Utils.getPathDQ(javapath)+whiteSpace;
		for(int i=0;i<optVect.size();i++){
			javapath += optVect.get(i)+whiteSpace;
		}
		String optD = " -Djava.library.path="+Utils.getPathDQ(libDir);
		javapath += optD;
		String chaseHome = " -Dpviewer.home="+Utils.getPathDQ(chaseRoot);
		javapath += chaseHome;
		javapath += " -jar ";
		String binPath = Utils.getPathDQ(new File(binDir+FS+"phase-viewer.jar").getAbsolutePath());
		javapath += binPath;

		try{
			// FileWriter replaces any existing script at this path.
			FileWriter fwriter = new FileWriter(scriptPath);
			BufferedWriter bwriter = new BufferedWriter(fwriter);
			bwriter.write(javapath, 0, javapath.length());
			bwriter.flush();
			fwriter.close();
			System.out.println("created " + scriptPath);
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("failed to create run command");
			return false;
		}

		if(!win){
			try{
				// Mode 744 gives the owner execute rights; a failure is only logged and does not
				// fail the install.
				Runtime.getRuntime().exec(new String[]{"chmod", "744", scriptPath}).waitFor();
				System.out.println("changed permission of: "+Utils.getPathDQ(scriptPath));
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("failed to change permission");
			}
		}
		
		System.out.println("*********** saving template phase-viewer.ini ***********");
		try{
			prop.store(new FileOutputStream(chaseiniOrig), "last modification:");
		}catch(Exception e){
			e.printStackTrace();
			mbox.setText("failed to modify "+chaseiniOrig, !guiEnabled);
			System.exit(0);
		}

		return true;
	}
	
	protected int getNumTasks(){
		return numTasks;
	}
	
	protected int getCurrent(){
		return currentTask;
	}
	
	protected String getMessage(){
		return message;
	}

	protected boolean isDone(){
		if(currentTask == numTasks){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Both branches end the JVM with status 0, after passing !guiEnabled to the message box.
	 */
	protected void startInstall(){
		if(!this.runInstaller()){
			mbox.setText("failed installation ... check permission.", !guiEnabled);
			System.exit(0);
		}else{
			System.out.println("installation finished");
			mbox.setText("finished installation of chase-3pt", !guiEnabled);
			System.exit(0);
		}
	}
	
	/**
	 * Forces an en_US default locale before any UI is built. guiEnabled becomes true only when the
	 * first argument is "-with_gui"; otherwise it stays false. The arguments are not handed to
	 * setArgs here.
	 */
	public static void main(String[] args){
		Locale.setDefault(new Locale("en", "US"));
		Installer installer = new Installer();
		if(args.length==0){
			installer.bootGUI();
		}else if(args[0].trim().equalsIgnoreCase("-with_gui")){
			installer.bootGUI(true);
		}else{
		installer.bootGUI();
		}
	}
	
}
