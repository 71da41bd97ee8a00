package ciss.phase_viewer.inputinterface.inputinterfacetable;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The table specifications of the GUI, read from an XML file: a root holding
 * {@code <table name="full name" [index="n"] [nontabular="true" row_oriented="true"
 * entries="..."]>} elements with {@code <column>} and {@code <rightclick>} children. A table may
 * have several specs, told apart by their index.
 */
public class InputInterfaceTableSpecManager {
    private static Logger logger = Logger.getLogger(InputInterfaceTableSpecManager.class.getName());
    private Vector<InputInterfaceTableSpec> specs = new Vector<InputInterfaceTableSpec>();

    public InputInterfaceTableSpecManager(URL xml) {
	try {
	    List tables = new SAXBuilder().build(xml).getRootElement().getChildren("table");
	    for (Object table : tables) {
		specs.add(new InputInterfaceTableSpec((Element) table));
	    }
	} catch (Exception e) {
	    logger.error("failed to read table specifications " + xml + ": " + e.getMessage());
	}
    }

    public InputInterfaceTableSpec getTableSpec(String name) {
	return getTableSpec(name, 0);
    }

    /**
     * @return the spec of that table and index, or null
     */
    public InputInterfaceTableSpec getTableSpec(String name, int index) {
	for (InputInterfaceTableSpec spec : specs) {
	    if (spec.getName().equalsIgnoreCase(name) && spec.getIndex() == index) return spec;
	}
	return null;
    }
}
