package ciss.phase_viewer.plugins.viewer.measure;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.scenegraphelements.MeasureObject;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.media.j3d.Node;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

/**
 * The list of the measurements drawn in a scene (distances, bond and dihedral angles). A
 * measurement removed from the scene leaves the list; "remove" takes the selected ones out of the
 * scene. The list is read again when the frame is activated or on "refresh".
 */
public class MeasurePanel extends InternalFrameChase {

	private static Logger logger = Logger.getLogger(MeasurePanel.class.getName());

	private BaseJ3DPanel parent;
	private DefaultListModel model = new DefaultListModel();
	private JList list = new JList(model);

	public MeasurePanel(BaseJ3DPanel parent) {
		super("measurements", new Dimension(460, 260));
		this.parent = parent;
		JButton refresh = new JButton("refresh");
		refresh.addActionListener(e -> refresh());
		JButton remove = new JButton("remove");
		remove.addActionListener(e -> {
			for (Object o : list.getSelectedValuesList()) ((MeasureObject) o).detach();
		});
		JPanel buttons = new JPanel();
		buttons.add(refresh);
		buttons.add(remove);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameActivated(InternalFrameEvent e) {
				refresh();
			}
		});
		parent.addDisposeOnExit(this);
		refresh();
	}

	/** Lists the measurements drawn in the scene now. */
	public void refresh() {
		model.clear();
		Node[] objs = ((ChaseTransformGroup) parent.getRootTransform()).getChildren(MeasureObject.class);
		if (objs == null) return;
		for (Node n : objs) {
			MeasureObject m = (MeasureObject) n;
			m.setAssociatedListModel(model);
			model.addElement(m);
		}
		logger.debug(model.size() + " measurements");
	}

	/** @return the list shown */
	public DefaultListModel getListModel() {return model;}
}
