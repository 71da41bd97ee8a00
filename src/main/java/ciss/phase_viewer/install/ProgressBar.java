package ciss.phase_viewer.install;

import javax.swing.JProgressBar;

/**
 * Shows how far an installation has got.
 */
class ProgressBar extends JProgressBar {
    private Installer installer;

    ProgressBar(Installer installer) {
	this.installer = installer;
	setStringPainted(true);
	update();
    }

    /**
     * Reads the installer's tasks done so far and its message.
     */
    void update() {
	setMaximum(installer.getNumTasks());
	setValue(installer.getCurrent());
	setString(installer.isDone() ? "ready" : installer.getMessage());
    }
}
