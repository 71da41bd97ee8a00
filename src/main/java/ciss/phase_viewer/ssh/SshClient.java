package ciss.phase_viewer.ssh;

import ciss.phase_viewer.ssh.hosts.HostInfo;

/**
 * A window that works on one host at a time, chosen through the HostSelectorMenu.
 */
public interface SshClient {

    public void connect(HostInfo host);

    public void disconnect();

    public void setHostInfo(HostInfo hostinfo);

    public HostInfo getHostInfo();
}
