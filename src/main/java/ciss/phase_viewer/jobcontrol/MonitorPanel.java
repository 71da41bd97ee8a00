/*
 * An internal frame that lets the user pick one monitorable file of a project and stream it into a
 * read-only text area through a Monitorable plugin over a JSch session. A toggle builds or removes
 * a graph from that text. init keeps only monitorable files, and getFileMonitorPanel builds a
 * selector and two toggles. Each selection, including the initial one, runs fileSelected, which
 * stops the previous plugin and reuses or creates one per file identifier in monitorCache. Closing
 * the frame stops every cached plugin and disconnects the session; chartProgress only records
 * whether a chart is drawing.
 */
package ciss.phase_viewer.jobcontrol;

import ciss.phase_viewer.common.Resources;
import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.file.Monitorable;
import ciss.phase_viewer.main.PluginLoader;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import com.jcraft.jsch.Session;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.log4j.Logger;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;

public class MonitorPanel extends InternalFrameChase implements ChartProgressListener, MonitorPanelInterface{
	private boolean drawingChart = false;

	public void chartProgress(ChartProgressEvent event){
		if(event.getType()==ChartProgressEvent.DRAWING_STARTED){
			drawingChart = true;
		}else if(event.getType()==ChartProgressEvent.DRAWING_FINISHED){
			drawingChart = false;
		}
	}

	private Logger logger = Logger.getLogger(MonitorPanel.class.getName());
	private ProjectInfo projectInfo;
	private ChaseFile[] chaseFile;
	private Session session;
	private JComboBox fileSelector;
	private JTextArea monitorTextArea;
	private Monitorable monitorable;
	private JToggleButton monitorButton;
	private JToggleButton graphButton;

	public MonitorPanel(ProjectInfo projectInfo, Session session){
		// init runs last, so projectInfo and session are set before it reads them.
		super("host: "+projectInfo.getHostInfo().getName()+" dir: "+projectInfo.getTargetDirectory(), true, true, true, true, new Dimension(640, 500));
		this.projectInfo = projectInfo;
		this.session = session;
		init();
	}

	/**
	 * Disconnects the session and disposes at once when the project has no files or none of them
	 * is monitorable. The widgets are then never built.
	 */
	private void init(){
		ChaseFile[] cfs = projectInfo.getChaseFileManager().getFiles();
		if( cfs==null || cfs.length==0){
			logger.error("invalid files!");
			// No frame listeners exist yet, so the session is disconnected here directly before
			// dispose.
			if(session!=null){
				session.disconnect();
			}
			dispose();
			return;
		}
		Vector validFiles = new Vector();
		for(int i=0;i<cfs.length;i++){
			logger.debug("cfs: "+cfs[i]);
			if(cfs[i].isMonitorable()){
				validFiles.addElement(cfs[i]);
			}
		}
		if(validFiles.size()==0){
			logger.error("no monitorable files.");
			if(session!=null){
				session.disconnect();
			}
			dispose();
			return;
		}
		chaseFile = new ChaseFile[validFiles.size()];
		// copyInto keeps the filtered order, so index i of chaseFile matches entry i of the
		// selector; fileSelected depends on that.
		validFiles.copyInto(chaseFile);
		// Must follow the copy above, because building the panel selects entry 0 and so loads the
		// first plugin before the layout below is added.
		JPanel fileMonitor = getFileMonitorPanel();

		// Both the closing and the closed events stop all plugins and disconnect; the second
		// listener below disconnects again on close.
		addInternalFrameListener(new InternalFrameAdapter(){
			public void internalFrameClosed(InternalFrameEvent e){
				stopAll();
				if(session!=null){
					session.disconnect();
				}
			}
			public void internalFrameClosing(InternalFrameEvent e){
				stopAll();
				if(session!=null){
					session.disconnect();
				}
			}
		});
	
		JButton btnclose = new JButton("close");
		Container container = getContentPane();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		container.add(fileMonitor);
		container.add(btnclose);
		// JInternalFrame.dispose fires the closed event, so this button triggers the cleanup
		// handlers.
		btnclose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				dispose();
			}
		});
		addInternalFrameListener(new InternalFrameListener(){
			public void internalFrameActivated(InternalFrameEvent e){}
			public void internalFrameClosed(InternalFrameEvent e){
				if(session!=null){
					session.disconnect();
				}
			}
			public void internalFrameClosing(InternalFrameEvent e){}
			public void internalFrameDeactivated(InternalFrameEvent e){}
			public void internalFrameDeiconified(InternalFrameEvent e){}
			public void internalFrameIconified(InternalFrameEvent e){}
			public void internalFrameOpened(InternalFrameEvent e){}
		});
	}

	/**
	 * Detaches the toggle's action listeners while its state changes, then reattaches them in the
	 * same order; its item and change listeners stay attached. It does nothing before
	 * getFileMonitorPanel has created the button.
	 */
	public void setGraphButtonSelected(boolean sel){
		if(this.graphButton!=null){
			logger.debug("calling graphButton.setSelected("+sel+")");
			ActionListener[] al = graphButton.getActionListeners();
			if(al!=null){
				for(int i=0;i<al.length;i++){
					graphButton.removeActionListener(al[i]);
				}
			}
			graphButton.setSelected(sel);
			if(al!=null){
				for(int i=0;i<al.length;i++){
					graphButton.addActionListener(al[i]);
				}
			}
		}
	}
	
	private JPanel getFileMonitorPanel(){
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		JPanel pbtns = new JPanel();
		pbtns.setLayout(new BoxLayout(pbtns, BoxLayout.X_AXIS));
		
		// The selector shows each file's identifier value, at the same index as in chaseFile.
		String[] idents = new String[chaseFile.length];
		for(int i=0;i<idents.length;i++){
			idents[i] = chaseFile[i].getIdentifier().getValue();
		}
	
		fileSelector = new JComboBox(idents);
		monitorButton = new JToggleButton(Resources.getIcon("/org/javalobby/icons/20x20/VCRPlay.gif"));
		monitorButton.setToolTipText("toggle monitor");
		graphButton = new JToggleButton(Resources.getIcon("/org/javalobby/icons/20x20/LineGraph.gif"));
		// Enabled only while the current plugin reports that the text can be graphed.
		graphButton.setEnabled(false);

		JPanel psele = new JPanel();
		psele.setBorder(new TitledBorder("select file to monitor"));
		psele.setLayout(new BoxLayout(psele, BoxLayout.X_AXIS));
		psele.add(this.fileSelector);
		
		pbtns.add(psele);
		pbtns.add(this.monitorButton);
		pbtns.add(this.graphButton);
		p.add(pbtns, BorderLayout.NORTH);

		monitorTextArea = new JTextArea();
		monitorTextArea.setEditable(false);
		JScrollPane scrpane = new JScrollPane(this.monitorTextArea);
		p.add(scrpane, BorderLayout.CENTER);

		fileSelector.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				fileSelected();
			}
		});
		// Selecting starts monitoring into the text area over the session and enables the graph
		// toggle if the current text already allows a graph. Deselecting stops monitoring,
		// disables and clears the graph toggle, destroys the graph and reselects this frame.
		// Nothing happens when no plugin is loaded.
		monitorButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(MonitorPanel.this.monitorable!=null && MonitorPanel.this.monitorButton.isSelected()){
					MonitorPanel.this.monitorable.monitor(MonitorPanel.this.session, MonitorPanel.this.monitorTextArea);
					MonitorPanel.this.graphButton.setEnabled(MonitorPanel.this.monitorable.isGraphCreatable(MonitorPanel.this.monitorTextArea));
				}else if(MonitorPanel.this.monitorable!=null && !MonitorPanel.this.monitorButton.isSelected()){
					MonitorPanel.this.monitorable.stopMonitor();
					MonitorPanel.this.graphButton.setEnabled(false);
					MonitorPanel.this.graphButton.setSelected(false);
					MonitorPanel.this.monitorable.destroyGraph();
					try{
						// A PropertyVetoException is ignored, so a vetoed selection leaves focus
						// where it was.
						MonitorPanel.this.setSelected(true);
					}catch(PropertyVetoException e){}
				}
			}
		});
		// Selected builds a graph from the current text; deselected destroys it and reselects the
		// frame.
		graphButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(MonitorPanel.this.monitorable!=null){
					if(MonitorPanel.this.graphButton.isSelected()){
						MonitorPanel.this.monitorable.createGraphFrom(MonitorPanel.this.monitorTextArea);
					}else{
						MonitorPanel.this.logger.debug("destroying graph");
						MonitorPanel.this.monitorable.destroyGraph();
						try{
							MonitorPanel.this.setSelected(true);
						}catch(PropertyVetoException e){}
					}
				}
			}
		});

		// Each caret update asks the plugin again whether the text can be graphed, so the graph
		// toggle's enabled state follows the content.
		this.monitorTextArea.addCaretListener(new CaretListener(){
			public void caretUpdate(CaretEvent ce){
				if(MonitorPanel.this.monitorable!=null){
					MonitorPanel.this.graphButton.setEnabled(MonitorPanel.this.monitorable.isGraphCreatable(MonitorPanel.this.monitorTextArea));
				}else{
					MonitorPanel.this.graphButton.setEnabled(false);
				}
			}
		});
	
		// JComboBox fires an action event even when entry 0 is already selected, so this runs
		// fileSelected and loads the first plugin.
		fileSelector.setSelectedIndex(0);
	
		return p;
	}

	/**
	 * Maps an identifier value to its plugin. Entries stay after switching files, so returning to
	 * a file reuses its plugin; files with equal identifier values share one entry.
	 */
	private HashMap monitorCache = new HashMap();

	/**
	 * Resets both toggles and the text, then stops the previous plugin and destroys its graph. It
	 * then takes the plugin for the chosen index from the cache, or instantiates it from the
	 * file's monitor path with an argument array holding projectInfo, registers this panel with it
	 * and caches it. Finally it reselects the frame.
	 */
	private void fileSelected(){
		// setSelected fires no action event, so the previous plugin is stopped explicitly below.
		monitorButton.setSelected(false);
		setGraphButtonSelected(false);
		graphButton.setEnabled(false);
		if(monitorable!=null){
			monitorable.stopMonitor();
			monitorable.destroyGraph();
		}
		monitorTextArea.setText("");
		ChaseFile selectedFile = chaseFile[fileSelector.getSelectedIndex()];
		Object obj = monitorCache.get(selectedFile.getIdentifier().getValue());
		if(obj==null){
			String path = selectedFile.getMonitorPath();
			monitorable = (Monitorable)PluginLoader.instantiate(path, new Object[]{projectInfo});
			monitorable.setMonitorPanel(this);
			monitorCache.put(selectedFile.getIdentifier().getValue(), monitorable);
		}else{
			monitorable = (Monitorable)obj;
		}
		try{
			setSelected(true);
		}catch(PropertyVetoException e){}
	}

	/**
	 * Stops every cached plugin, not only the current one; graphs are not destroyed here.
	 */
	private void stopAll(){
		Set keySet = monitorCache.keySet();
		if(keySet==null) return;
		Object[] keys = keySet.toArray();
		if(keys==null || keys.length==0) return;
		for(int i=0;i<keys.length;i++){
			Monitorable mon = (Monitorable)monitorCache.get(keys[i]);
			if(mon!=null){
				mon.stopMonitor();
			}
		}
	}

	/**
	 * Runs only if the garbage collector finalizes the frame, and repeats the cleanup done by the
	 * close handlers.
	 */
	protected void finalize() throws Throwable{
		this.stopAll();
		if(this.session!=null){
			this.session.disconnect();
		}
	}
}
