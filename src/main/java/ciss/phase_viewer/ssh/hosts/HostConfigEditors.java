package ciss.phase_viewer.ssh.hosts;

/**
 * Editor of one host property in the HostConfigurator.
 */
public interface HostConfigEditors {

    /** @return the property edited; "password" for the password */
    public String getPropertyType();

    public String getValue();

    public void setValue(String value);
}
