/*
 * Builds a throwaway install root that holds only install/install_files with the template ini and
 * an empty bin folder. It runs the Installer main class in a child JVM with install as the working
 * folder, then checks the generated bin/chase script, its executable bit and the settings written
 * back into the template ini.
 */
package ciss.phase_viewer.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The installer, run one folder below an install root, writes the launch script and the
 * template phase-viewer.ini.
 */
class InstallerTest {

    @Test
    void writesTheLaunchScriptAndKeepsTheTemplateSettings() throws Exception {
	Path root = Files.createTempDirectory("root");
	Path inst = Files.createDirectories(root.resolve("install/install_files"));
	Files.createDirectories(root.resolve("bin"));
	Files.copy(Path.of(TestHome.INSTALL_ROOT, "install/install_files/phase-viewer.ini"), inst.resolve("phase-viewer.ini"));
	Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
				       Installer.class.getName())
	    .directory(root.resolve("install").toFile()).redirectErrorStream(true).start();
	// The child's output is read to its end before waiting, so a full pipe cannot stall the
	// process.
	String out = new String(p.getInputStream().readAllBytes());
	assertTrue(p.waitFor(60, TimeUnit.SECONDS));
	assertTrue(out.contains("installation finished"), out);
	String script = Files.readString(root.resolve("bin/chase"));
	// The script must pass the sun.awt export and open flags to the JVM it launches.
	assertTrue(script.contains(" --add-exports java.desktop/sun.awt=ALL-UNNAMED --add-opens java.desktop/sun.awt=ALL-UNNAMED "), script);
	assertTrue(script.endsWith("-Djava.library.path=\"" + root.resolve("lib") + "\" -Dpviewer.home=\"" + root
				   + "\" -jar \"" + root.resolve("bin/phase-viewer.jar") + "\""), script);
	assertTrue(Files.isExecutable(root.resolve("bin/chase")));
	Properties ini = new Properties();
	ini.load(Files.newInputStream(inst.resolve("phase-viewer.ini")));
	// chasedir is set to the install root, while logo_sleep_time keeps the template's 2000.
	assertEquals(root.toString(), ini.getProperty("chasedir"));
	assertEquals("2000", ini.getProperty("logo_sleep_time"));
    }
}
