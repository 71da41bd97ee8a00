/*
 * Password field that serves as a host configuration editor: it reports the property type
 * "password", returns the typed characters as a String, and ignores setValue, so a stored password
 * is never shown in it.
 */
package ciss.phase_viewer.ssh.hosts;

import javax.swing.JPasswordField;

class JPasswordFieldHostConfigurator extends JPasswordField implements HostConfigEditors {

	protected JPasswordFieldHostConfigurator(int collen) {
		super(collen);
	}
	
	/* (non-Javadoc)
	 * @see ciss.phase_viewer.ssh.hosts.HostConfigEditors#getPropertyType()
	 */
	public String getPropertyType() {
		return "password";
	}

	/* (non-Javadoc)
	 * @see ciss.phase_viewer.ssh.hosts.HostConfigEditors#getValue()
	 */
	public String getValue() {
		char[] pass = super.getPassword();
		return new String(pass);
	}

	/* (non-Javadoc)
	 * @see ciss.phase_viewer.ssh.hosts.HostConfigEditors#setValue(java.lang.String)
	 */
	public void setValue(String pass) {
		;
	}
}
