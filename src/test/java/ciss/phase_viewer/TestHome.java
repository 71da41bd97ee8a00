package ciss.phase_viewer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's home of the tests: a temporary folder, set before any settings are read, with the
 * repository as the install root.
 */
public class TestHome {
    public static final Path HOME;
    public static final String INSTALL_ROOT = new File("").getAbsolutePath();

    static {
	try {
	    HOME = Files.createTempDirectory("home");
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}
	System.setProperty("user.home", HOME.toString());
	System.setProperty("pviewer.home", INSTALL_ROOT);
    }

    /** the components of the given type inside a container */
    public static <T> List<T> find(Container c, Class<T> type) {
	List<T> found = new ArrayList<>();
	for (Component child : c.getComponents()) {
	    if (type.isInstance(child)) found.add(type.cast(child));
	    if (child instanceof Container) found.addAll(find((Container) child, type));
	}
	return found;
    }
}
