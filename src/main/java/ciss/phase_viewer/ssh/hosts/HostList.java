/*
 * Keeps one shared list of host entries loaded from hosts.xml under the user's .phase-viewer
 * folder, writing a default localhost entry first when that file is missing. The constructor reads
 * each child of the root element as a host whose own children are decoded properties, puts
 * localhost at the head, then attaches passwords from per-host files in the passwords folder.
 * save() rewrites the XML to match the list, writes encrypted passwords for hosts whose savepass
 * property is "true" and deletes the password files of the rest. Callers look hosts up by index,
 * name or address.
 */
package ciss.phase_viewer.ssh.hosts;

import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.TaggedString;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jdom.XMLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class HostList extends LinkedList {

	private static Logger logger = Logger.getLogger(HostList.class.getName());
	/**
	 * Built on the first call to getHostList and handed to every later caller.
	 */
	private static HostList list;
	private final String FS = ConstParameters.FS;
	private String hostsFile = System.getProperty("user.home")+FS+".phase-viewer"+FS+"hosts.xml";
	/**
	 * Replaced by writePasswordFile and readPasswordFile each time they run, so a failed creation
	 * here does not stop a later attempt.
	 */
	private PasswordManager pass;
	
	public static HostList getHostList() {
		if(list == null)
			list = new HostList();
		
		return list;
	}
	
	/**
	 * Names come back in list order, so a localhost entry loaded from the file is first.
	 */
	public static String[] getHostNames() {
		HostList li = HostList.getHostList();
		String[] hosts = new String[li.size()];
		
		for(int i=0; i<li.size(); i++)
			hosts[i] = li.getHostInfo(i).getName();
		
		return hosts;
	}
	
	private HostList() {
		super();
		
		// Writing the default file before parsing means the first run still has a document with a
		// localhost host to read.
		if(!(new File(hostsFile)).exists())	createHostsFile();
		try {pass = new PasswordManager();} catch (Exception exc) {logger.error(exc); logger.warn("can't manage password ...");}
		
		boolean foundLocalhost = false;

		// Each root child's tag is the host name, and each of its child elements is a property
		// whose tag is the key and whose trimmed text is the encoded value.
		Document document = XMLUtils.getDocumentFromFile(new File(hostsFile));
		Element rootElement = document.getRootElement();
		List list = rootElement.getChildren();
		for(int i=0; i<list.size(); i++) {
			Element ele = (Element)list.get(i);
			String nam = ele.getName();
			HostInfo inf = new HostInfo(nam);
			List children = ele.getChildren();
			for(int j=0; j<children.size(); j++) {
				Element child = (Element)children.get(j);
				String key = child.getName();
				String val = MyElement.decode(child.getTextTrim());
				inf.setProperty(key, val);
			}
			//put "localhost" first
			if(nam.trim().equals("localhost")) addFirst(inf);
			else addLast(inf);				
		}
		
		// Runs after every host is in the list, because password files are matched to hosts
		// already loaded; a read failure only drops the saved passwords.
		try {readPasswordFile();} catch (IOException ioe) {logger.debug("couldn't read password files");}
	}
	
	private void createHostsFile() {
		Document document = new Document();
		Element rootElement = new Element("hosts");
		
		Element localHost = new Element("localhost");
		Element address = new Element("address").setText(MyElement.encode("127.0.0.1"));
		Element userName = new Element("username").setText(MyElement.encode(System.getProperty("user.name")));
		Element bindir = new Element("bindir").setText(MyElement.encode(System.getProperty("pviewer.home")+System.getProperty("file.separator")+"bin"));
		Element mpiDir = null;
		if(Utils.isWindows()) {
			String vendor = System.getProperty("pviewer.vendor");
			if(vendor != null && vendor.equalsIgnoreCase("asms")) mpiDir = new Element("mpidir").setText(MyElement.encode(System.getProperty("pviewer.home")+System.getProperty("file.separator")+"mpi"));
		}
		
		Element basedir = new Element("basedir").setText(MyElement.encode(System.getProperty("user.home")+System.getProperty("file.separator")+"phase-viewer-projects"));
		Element isdefault = new Element("default").setText(MyElement.encode("true"));
		
		localHost.addContent(address);
		localHost.addContent(userName);
		localHost.addContent(bindir);
		localHost.addContent(basedir);
		localHost.addContent(isdefault);
		if(mpiDir != null) localHost.addContent(mpiDir);
		
		rootElement.addContent(localHost);
		
		document.setRootElement(rootElement);
		
//		save the xml
		XMLUtils.saveDocumentTo(document, hostsFile);
	}
	
	/**
	 * The first host whose default property is "true" in any case wins; without one it falls back
	 * to the host named localhost, or null if there is none.
	 */
	public HostInfo getDefaultHost() {
		for(int i=0; i<size(); i++){
			String isdefault = getHostInfo(i).getProperty("default");
			if(isdefault != null && isdefault.equalsIgnoreCase("true")) return getHostInfo(i);
		}
		
		//at this point, nothing good found, return localhost ...
		return getHostInfo("localhost");
	}
	
	/**
	 * Index -1 and any out-of-range index both give null, the latter because the exception from
	 * get is caught and logged, e.g. index 5 on a three-host list.
	 */
	public HostInfo getHostInfo(int i) {
		if(i == -1) return null;
		
		try {
			return (HostInfo)get(i);
		} catch (Exception e) {
			logger.warn("failed to get HostInfo at: "+i);
		}
				
		return null;
	}
	
	/**
	 * Exact, case-sensitive match on the name; the first matching host is returned.
	 */
	public HostInfo getHostInfo(String hostName) {
		
		for(int i=0; i<this.size(); i++) {
			HostInfo hinfo = getHostInfo(i);
			if(hinfo.getName().equals(hostName)) return hinfo;
		}
		return null;	
	}
	
	/**
	 * Checks every property tagged "address" for an exact match, skipping hosts with no
	 * properties.
	 */
	public HostInfo getHostInfoFromAddress(String address) {
		for(int i=0; i<this.size(); i++) {
			HostInfo hinfo = getHostInfo(i);
			TaggedString[] ts = hinfo.getHostProperties();
			if(ts == null || ts.length == 0) continue;
			
			for(int j=0; j<ts.length; j++) {
				if(ts[j].getTag().equals("address") && ts[j].getValue().equals(address)) return hinfo;
			}
		}
		return null;
	}
	
	protected void debug() {
		for(int i=0; i<size(); i++) {
			logger.debug("for HostInfo "+i);
			HostInfo info = getHostInfo(i);
			info.debug();
		}
	}
	
	public void save() {
		Document document = XMLUtils.getDocumentFromFile(new File(hostsFile));
		// A hosts.xml that can't be parsed is replaced by the default file, which is then read
		// again.
		if(document == null) {
			createHostsFile();
			document = XMLUtils.getDocumentFromFile(new File(hostsFile));
		}
		Element rootElement = document.getRootElement();
	
		//remove hosts that are no longer in the list
		List list = rootElement.getChildren();
		for(int i=0; i<list.size(); ) {
			Element el = (Element)list.get(i);
			boolean valid = false;
			for(int j=0; j<size(); j++) {
				HostInfo info = getHostInfo(j);
				if(info.getName().equals(el.getName())) {
					valid = true;
				}
			}
			//the children list is live, so a removal shifts the next element to index i
			if(!valid) 	rootElement.removeContent(el);
			else i++;
		}
		
		// Host elements and property children are added when missing and each property's text is
		// overwritten with its encoded value; property elements with no matching property stay in
		// the file.
		for(int hostIndex=0; hostIndex<size(); hostIndex++) {
			HostInfo info = getHostInfo(hostIndex);
			String name = info.getName();
			Element elemHost = rootElement.getChild(name);
			if(elemHost == null) {
				elemHost = new Element(name);
				rootElement.addContent(elemHost);
			}
			logger.debug("host: "+elemHost.getName());
			
			TaggedString[] props = info.getHostProperties();
			for(int j=0; j<props.length; j++) {	
				
				String key = props[j].getTag();
				String val = props[j].getValue();
				Element child = elemHost.getChild(key);
				if(child == null) {
					child = new Element(key);
					elemHost.addContent(child);
				}
				child.setText(MyElement.encode(val));
				logger.debug("hostinfo: "+key+", "+val);
			}
		}
		
		//save the document to xml
		XMLUtils.saveDocumentTo(document, hostsFile);
		
		// passVector holds name and password pairs to encrypt; rempassVector holds names whose
		// password file should go.
		Vector passVector = new Vector();
		Vector rempassVector = new Vector();
		//now save passwords ...
		for(int hostIndex=0; hostIndex<size(); hostIndex++) {
			HostInfo info = getHostInfo(hostIndex);
			
			//save property 
			String ssavepass = info.getProperty("savepass");
			boolean savepass = false;
			// A missing savepass, or any value but "true" in any case, means the password is not
			// kept on disk.
			if(ssavepass != null && ssavepass.equalsIgnoreCase("true")) savepass = true;
			
			if(savepass) {
				String name = info.getName();
				String passString = info.getPasswordString();
				// a host whose password was never given has none to save
				if(passString != null) passVector.addElement(new TaggedString(name, passString));				
			} else {
				String name = info.getName();
				rempassVector.addElement(name);
			}
		}
		
		//need to save passwords ?
		if(passVector.size()>= 1) {
			try {
				writePasswordFile(passVector);
			} catch (IOException ioe) {
				logger.error("failed to save encrypted passwords to disk");
			}
		}
		
		//need to delete password files ?
		if(rempassVector.size() >= 1) {
			// Deleting a file that doesn't exist just returns false, so hosts that never saved a
			// password pass through without effect.
			String passwordDir = System.getProperty("user.home")+FS+".phase-viewer"+FS+"passwords";
			for(int i=0; i<rempassVector.size(); i++) {
				File f = new File(passwordDir+FS+((String)rempassVector.elementAt(i)));
				f.delete();
			}
		}
		
	}
	
	//to save encrypted password to file
	protected void writePasswordFile(Vector passVector) throws IOException {
		
		
		try {
			// A fresh manager is built per write; if that fails, no password file is written or
			// changed.
			pass = new PasswordManager();
		} catch (Exception exc) {
			logger.error("failed to create password manager");
			return;
		}
		
		String passwordDir = System.getProperty("user.home")+FS+".phase-viewer"+FS+"passwords";
		File f = new File(passwordDir);
		// mkdir returns false when the folder already exists, and that result is ignored.
		f.mkdir();

		for(int i=0; i<passVector.size(); i++) {
			TaggedString data = (TaggedString)passVector.get(i);
			// Both parts are trimmed, so the file name is the trimmed host name and spaces around
			// the password are lost.
			String name = data.getTag().trim();
			String passwd = data.getValue().trim();
			
			byte[] passb = null;
			try {
				passb = pass.getEncryptedPassword(passwd);
			} catch (Exception exc) {
				logger.error("failed to encrypt password");
				continue;
			}
			if(passb == null) continue;
			
			// One file per host, named after the host and holding only the encrypted bytes; an
			// existing file is overwritten.
			BufferedOutputStream bostream = new BufferedOutputStream(new FileOutputStream(passwordDir+FS+name));
			bostream.write(passb, 0, passb.length);
			bostream.flush();
			bostream.close();
		}
	}
	
	/**
	 * Every file in the passwords folder is decrypted and matched to hosts by trimmed name; a file
	 * that fails to decrypt or matches no host is skipped.
	 */
	protected void readPasswordFile() throws IOException{
		
		File passwdDir = new File(System.getProperty("user.home")+FS+".phase-viewer"+FS+"passwords");
		if(!passwdDir.exists()) return;
		
		File[] passwdFiles = passwdDir.listFiles();
		try {
			pass = new PasswordManager();
		} catch (Exception exc) {logger.error(exc); logger.warn("can't manage password ...");return;}
		
		for(int i=0; i<passwdFiles.length; i++) {
			
			String name = passwdFiles[i].getName();
			BufferedInputStream bistream = new BufferedInputStream(new FileInputStream(passwdDir.getAbsolutePath()+FS+name));
			byte[] pas = new byte[bistream.available()];
			bistream.read(pas);
			bistream.close();

			String plainpass = "";
			
			//got encrypted password, find a matching host ...
			try {
				plainpass = pass.getPlainPassword(pas);
				logger.debug("decrypted password for: "+name);
			} catch (Exception exc) {logger.debug("couldn't get plain password..."); continue;}
			
			for(int j=0; j<this.size(); j++) {
				HostInfo info = getHostInfo(j);
				// Each matching host receives the decrypted password and is flagged to save it.
				if(info.getName().trim().equals(name)) {
					info.setPasswordString(plainpass);
					info.setSavePassword(true);
				}
			}
		}
	}
}
