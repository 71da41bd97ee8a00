package ciss.phase_viewer.inputinterface.inputinterfacetable;

import org.jdom.Element;

/**
 * An item of a table's right-click menu: the command it sends, its label and its tool tip.
 */
public class RightClickItems {
    private String name;
    private String text;
    private String toolTip;

    RightClickItems(Element item) {
	name = item.getAttributeValue("name");
	text = item.getAttributeValue("text", name);
	toolTip = item.getAttributeValue("tooltip", "");
    }

    public String getName() {
	return name;
    }

    public String getText() {
	return text;
    }

    public String getToolTip() {
	return toolTip;
    }
}
