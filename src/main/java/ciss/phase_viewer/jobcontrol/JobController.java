package ciss.phase_viewer.jobcontrol;

import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;
import ciss.phase_viewer.scripting.ScriptWrapper;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;
import ciss.phase_viewer.ssh.remotehostexecuter.BatchFileTransferer;
import ciss.phase_viewer.ssh.remotehostexecuter.JobExecuter;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The job tab of a project: the host and the job scripts are chosen here, then the job is
 * submitted (its files uploaded, its scripts written and run on the host), its outputs downloaded
 * and its files monitored. The choice is kept in the JOBCONTROL element of the project's
 * property document, which JobExecuter reads.
 */
public class JobController extends ProjectManipulator {
    private static Logger logger = Logger.getLogger(JobController.class.getName());
    /** the element of the project's property document that holds the job */
    public static final String JOBCONTROL = "jobcontrol";
    private static final String FS = System.getProperty("file.separator");
    private JComboBox hostSelector = new JComboBox(HostList.getHostNames());
    private JComboBox typeSelector = new JComboBox(ScriptWrapper.REGISTERED_SCRIPT_TYPE);
    private JList scriptList = new JList();
    private JCheckBox report = new JCheckBox("report");
    private JLabel status = new JLabel(" ");

    public JobController(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void init() {
	removeAll();
	setLayout(new BorderLayout());
	if (projectInfo.getDefaultScriptCreator() == null) {
	    projectInfo.setDefaultScriptCreator(new ProjectTypeScriptCreator(projectInfo));
	}
	Element jobControl = getJobControlElement(false);
	if (jobControl != null) hostSelector.setSelectedItem(MyElement.decode(jobControl.getChildTextTrim("host")));
	report.setEnabled(new File(getMailXML()).exists());
	report.setToolTipText("a report of the job, from report.bsh and mail.xml");
	typeSelector.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    listScripts();
		}
	    });
	listScripts();
	JPanel north = new JPanel();
	north.add(new JLabel("host"));
	north.add(hostSelector);
	north.add(new JLabel("script type"));
	north.add(typeSelector);
	north.add(report);
	JScrollPane scripts = new JScrollPane(scriptList);
	scripts.setBorder(new TitledBorder("job scripts, run in this order"));
	JPanel south = new JPanel(new BorderLayout());
	JPanel buttons = new JPanel();
	buttons.add(button("submit", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    submit();
		}
	    }));
	buttons.add(button("download", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    download();
		}
	    }));
	buttons.add(button("monitor", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    monitor();
		}
	    }));
	south.add(buttons, BorderLayout.NORTH);
	south.add(status, BorderLayout.SOUTH);
	add(north, BorderLayout.NORTH);
	add(scripts, BorderLayout.CENTER);
	add(south, BorderLayout.SOUTH);
    }

    public void initializeProject() {
    }

    private JButton button(String text, ActionListener listener) {
	JButton button = new JButton(text);
	button.addActionListener(listener);
	return button;
    }

    /** lists the project's scripts of the chosen type, all chosen */
    private void listScripts() {
	Vector<String> names = new Vector<String>();
	for (ScriptWrapper script : projectInfo.getDefaultScriptCreator().getDefaultScripts()) {
	    if (ScriptWrapper.getTypeFromFile(script.getPath()).equals(typeSelector.getSelectedItem())) {
		names.add(new File(script.getPath()).getName());
	    }
	}
	scriptList.setListData(names);
	if (names.size() > 0) scriptList.setSelectionInterval(0, names.size() - 1);
    }

    private String getMailXML() {
	return DefaultScriptCreator.baseScriptDir + projectInfo.getProjectType() + FS + "mail.xml";
    }

    private Element getJobControlElement(boolean create) {
	Document doc = projectInfo.getProjectPropertyDocument();
	if (doc == null) return null;
	Element ret = doc.getRootElement().getChild(JOBCONTROL);
	if (ret == null && create) {
	    ret = new Element(JOBCONTROL);
	    doc.getRootElement().addContent(ret);
	}
	return ret;
    }

    private void setStatus(String text) {
	logger.info(text);
	status.setText(text);
    }

    private HostInfo getHost() {
	return HostList.getHostList().getHostInfo((String) hostSelector.getSelectedItem());
    }

    /**
     * Copies the type's job scripts into the project directory where they are missing, writes the
     * job into the property document, puts or takes away report.bsh and mail.xml, and submits the
     * job to the chosen host.
     * @return whether the job was submitted; the status line tells why not
     */
    public boolean submit() {
	HostInfo host = getHost();
	List scripts = scriptList.getSelectedValuesList();
	if (scripts.isEmpty()) {
	    setStatus("no job script chosen");
	    return false;
	}
	projectInfo.getDefaultScriptCreator().createDefaultScript();
	projectInfo.setHostInfo(host);
	Element jobControl = getJobControlElement(true);
	jobControl.removeContent();
	String type = (String) typeSelector.getSelectedItem();
	Element exec = new Element("exec");
	for (Object name : scripts) {
	    exec.addContent(new Element("exec_script").addContent(new Element("script_type").setText(MyElement.encode(type)))
			    .addContent(new Element("script_path").setText(MyElement.encode((String) name))));
	}
	jobControl.addContent(new Element("host").setText(MyElement.encode(host.getName())));
	jobControl.addContent(new Element("targetdir").setText(MyElement.encode(projectInfo.getTargetDirectory())));
	if (host.getProperty("bindir") != null) jobControl.addContent(new Element("bindir").setText(MyElement.encode(host.getProperty("bindir"))));
	jobControl.addContent(new Element("script").addContent(new Element("script_type").setText(MyElement.encode(type))).addContent(exec));
	projectInfo.saveProjectPropertyDocument();
	File bsh = new File(projectInfo.getProjectDirectory(), "report.bsh");
	File mail = new File(projectInfo.getProjectDirectory(), "mail.xml");
	bsh.delete();
	mail.delete();
	try {
	    if (report.isSelected()) {
		ExternalProgramExecuter.copy(DefaultScriptCreator.baseScriptDir + "report.bsh", bsh.getPath());
		ExternalProgramExecuter.copy(getMailXML(), mail.getPath());
	    }
	} catch (IOException e) {
	    setStatus("failed to copy the report files: " + e.getMessage());
	    return false;
	}
	if (!host.isLocalHost()) {
	    try {
		SessionCreator.getSession(host).disconnect();
	    } catch (JSchException e) {
		setStatus("no session to " + host.getName() + ": " + e.getMessage());
		return false;
	    }
	}
	BatchFileTransferer transfer = new BatchFileTransferer(projectInfo, host);
	if (!new JobExecuter(projectInfo, host, transfer).execute()) {
	    setStatus("the job could not be made; see the log");
	    return false;
	}
	setStatus("submitted to " + host.getName() + " in " + projectInfo.getTargetDirectory());
	return true;
    }

    /**
     * Downloads the job's outputs from the chosen host into the project directory.
     * @return whether the download was started
     */
    public boolean download() {
	HostInfo host = getHost();
	projectInfo.setHostInfo(host);
	if (host.isLocalHost()) {
	    setStatus("the job ran in the project directory: nothing to download");
	    return false;
	}
	if (!new BatchFileTransferer(projectInfo, host).download()) {
	    setStatus("nothing downloaded from " + host.getName() + "; see the log");
	    return false;
	}
	setStatus("downloading from " + host.getName());
	return true;
    }

    /**
     * Opens the monitor of the job's files, with a session of its own to the chosen host.
     * @return the monitor window, or null if there is no session
     */
    public MonitorPanel monitor() {
	HostInfo host = getHost();
	projectInfo.setHostInfo(host);
	Session session = null;
	try {
	    if (!host.isLocalHost()) session = SessionCreator.getSession(host);
	} catch (JSchException e) {
	    setStatus("no session to " + host.getName() + ": " + e.getMessage());
	    return null;
	}
	return new MonitorPanel(projectInfo, session);
    }
}
