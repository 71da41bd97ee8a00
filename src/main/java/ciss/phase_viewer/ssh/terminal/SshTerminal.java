package ciss.phase_viewer.ssh.terminal;

import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.SshClient;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.Session;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * SSH terminal: a shell on the host chosen in its hosts menu. The shell's output shows in the
 * text area, and what the user types there goes to the shell.
 */
public class SshTerminal extends InternalFrameChase implements SshClient {
    private static Logger logger = Logger.getLogger(SshTerminal.class.getName());
    private HostInfo hostinfo;
    private Session session;
    private OutputStream toShell;
    private JTextArea text = new JTextArea();

    public SshTerminal() {
	super("ssh terminal", new Dimension(640, 400));
	setJMenuBar(new TerminalMenuBar(this));
	text.setEditable(false);
	text.setLineWrap(true);
	text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
	text.addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent e) {
		    // the shell echoes what it gets; backspace goes as DEL, the terminal's erase key
		    send(e.getKeyChar() == '\b' ? 127 : e.getKeyChar());
		}
	    });
	getContentPane().add(new JScrollPane(text));
    }

    /**
     * Opens a shell on the host; a failure is written to the text area.
     */
    public void connect(HostInfo host) {
	setHostInfo(host);
	try {
	    session = SessionCreator.getSession(host);
	    ChannelShell channel = (ChannelShell) session.openChannel("shell");
	    channel.setPtyType("dumb");
	    final Reader fromShell = new InputStreamReader(channel.getInputStream(), StandardCharsets.UTF_8);
	    toShell = channel.getOutputStream();
	    channel.connect();
	    setTitle("ssh terminal: " + host.getName());
	    new Thread(new Runnable() {
		    public void run() {
			read(fromShell);
		    }
		}, "ssh terminal " + host.getName()).start();
	} catch (Exception e) {
	    logger.error("failed to connect to " + host.getName() + ": " + e.getMessage());
	    show("failed to connect to " + host.getName() + ": " + e.getMessage() + "\n");
	    disconnect();
	}
	text.requestFocusInWindow();
    }

    public void disconnect() {
	if (session != null) {
	    session.disconnect();
	}
	session = null;
	toShell = null;
    }

    public void setHostInfo(HostInfo hostinfo) {
	this.hostinfo = hostinfo;
    }

    public HostInfo getHostInfo() {
	return hostinfo;
    }

    public void dispose() {
	disconnect();
	super.dispose();
    }

    private void send(int c) {
	if (toShell == null) return;
	try {
	    toShell.write(c);
	    toShell.flush();
	} catch (IOException ioe) {
	    show("\nconnection lost\n");
	    disconnect();
	}
    }

    /**
     * Shows the shell's output until it ends.
     */
    private void read(Reader fromShell) {
	char[] buf = new char[1024];
	try {
	    int n;
	    while ((n = fromShell.read(buf)) > 0) {
		show(new String(buf, 0, n));
	    }
	} catch (IOException ioe) {
	    logger.debug("shell closed: " + ioe.getMessage());
	}
    }

    /**
     * Appends output to the text area: a carriage return is dropped and a backspace takes back
     * the last character.
     */
    private void show(final String output) {
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    StringBuilder all = new StringBuilder(text.getText());
		    for (char c : output.toCharArray()) {
			if (c == '\r') continue;
			if (c == '\b') {
			    if (all.length() > 0) all.setLength(all.length() - 1);
			} else {
			    all.append(c);
			}
		    }
		    text.setText(all.toString());
		    text.setCaretPosition(all.length());
		}
	    });
    }
}
