/*
 * Abstract internal frame that hosts a Java 3D view in a lightweight JCanvas3D. It runs a
 * SimpleUniverse on the canvas's offscreen Canvas3D and creates a J3DDataManager whose parent is
 * this panel. Subclasses supply the root transform, volumetric data and frame support. rootBranch
 * and canvas3d are protected fields that are not assigned here, yet export, redraw and teardown
 * all work through canvas3d. Export reads the rendered pixels back into a BufferedImage and either
 * writes a JPEG to a named file or opens a FreeHEP dialog offering PDF, SVG and VRML. destroy
 * disposes registered windows and then tears down the scene and the universe.
 */
package ciss.phase_viewer.acviewer.test;

import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.J3DDataManager;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.PluginParser;
import ciss.phase_viewer.acviewer.vrml.VRMLExportFileType;
import ciss.phase_viewer.acviewer.vrml.VRMLExporter;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.common.Drawable;
import ciss.phase_viewer.graph.export.PDFExportFileType;
import ciss.phase_viewer.graph.export.SVGExportFileType;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import com.sun.j3d.exp.swing.JCanvas3D;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DepthComponentFloat;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.GraphicsContext3D;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Raster;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;
import org.freehep.util.export.ExportDialog;

public  abstract class Light3DPanel extends InternalFrameChase implements Drawable, J3DPanel {
		
		private Logger logger = Logger.getLogger(Light3DPanel.class.getName());
		
		protected BranchGroup rootBranch;
		protected Canvas3D canvas3d;
		protected SimpleUniverse simpleU;
		
		
		/**
		 * Windows to dispose together with this panel. destroy handles only JInternalFrame and
		 * JFrame entries and skips all others.
		 */
		protected Vector associatedGUIs = new Vector();
		
		protected JLabel exportLabel;
		
		protected PluginParser pluginParser;
		
		/**
		 * Start directory for the export dialog's default file name.
		 */
		protected String parentDir = System.getProperty("user.home");
		
		protected J3DDataManager dataManager;
		
		/**
		 * Only stored and returned here, through the two doRedraw methods.
		 */
		protected boolean doRedraw = true;
		protected GlobalProperties prop = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_ACV);
		
		
		protected JCanvas3D rootPanel;
		
		public Light3DPanel(String title, Dimension initSize) {
			super(title, initSize);
			initBaseJ3DPanel();
		}
		
		//SubClasses should overwrite!
		protected String getPluginPath() {return "/ciss/phase_viewer/acviewer/plugins.xml";}
		
		/**
		 * Any failure is printed and swallowed, which can leave simpleU and dataManager null.
		 */
		private void initBaseJ3DPanel() {
			try {
				 rootPanel = new JCanvas3D(new GraphicsConfigTemplate3D());
				 rootPanel.setPreferredSize(new Dimension(512,512));
				 rootPanel.setSize(new Dimension(512,512));
				 // Shown first: the JCanvas3D makes its offscreen Canvas3D only once it is shown.
				 getContentPane().add(rootPanel);
				
				 // Built on the offscreen canvas that the JCanvas3D draws into the Swing panel.
				 simpleU = new SimpleUniverse(rootPanel.getOffscreenCanvas3D());
				 simpleU.getViewingPlatform().setNominalViewingTransform();
				 // The frame cycle time is in milliseconds, so 30 limits rendering to about 33
				 // frames per second.
				 simpleU.getViewer().getView().setMinimumFrameCycleTime(30);
				 // Java 3D's threads run at the priority of the thread that builds this panel.
				 VirtualUniverse.setJ3DThreadPriority(Thread.currentThread().getPriority());
				 
				 dataManager = new J3DDataManager();
				 dataManager.setParent(this);
				 
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}
		
		
		public BranchGroup getRootBranch() {return rootBranch;}
		/**
		 * Created lazily on first call, so a subclass override of getPluginPath is used.
		 */
		public PluginParser getPluginParser() {
			if (pluginParser==null)	pluginParser = new PluginParser(this,getPluginPath());
			return pluginParser;
		}
		
		public boolean isHeavyWeight() {return true;}
		
		public SimpleUniverse getUniverse() {return simpleU;}
				
		/**
		 * Disposes registered windows before the scene is torn down. Exceptions from the teardown
		 * are printed, not rethrown.
		 */
		public void destroy() {
			if(associatedGUIs != null) {
				for(int i=0; i<associatedGUIs.size(); i++) {
					Object obj = associatedGUIs.get(i);
					if (obj instanceof JInternalFrame) {
						JInternalFrame window = (JInternalFrame)associatedGUIs.get(i);
						if(window != null) window.dispose();
					} else if (obj instanceof JFrame) {
						JFrame window = (JFrame)associatedGUIs.get(i);
						if(window != null) window.dispose();	
					}
				}
			}
			
			try {
				removeFromDesktop();
				removeAll();
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}
		
		/**
		 * The order matters: the scene is detached and the root transform cleaned up, then the
		 * renderer is stopped and the canvas and locales are removed before the universe is
		 * cleaned up. getRootTransform must return a ChaseTransformGroup for the cast.
		 */
		protected void removeFromDesktop() {
			if(rootBranch != null) rootBranch.detach();
			((ChaseTransformGroup)getRootTransform()).cleanUp();
			rootBranch = null;
			if(canvas3d != null) {
			try {
				canvas3d.stopRenderer();
			} catch(Exception exc) {}
			}
			
			// Null after a previous teardown or a failed init, so this part is skipped then.
			if(simpleU != null) {
				simpleU.removeAllLocales();
				simpleU.getViewer().setViewingPlatform(null);
				simpleU.getViewer().getView().removeCanvas3D(canvas3d);
				simpleU.cleanup();
			}
			simpleU = null;
			canvas3d = null;
			// Stops the data manager from receiving property changes once the view is gone.
			GlobalProperties.removePropertiesListener(dataManager);
			
			postCleanUp();
			
		}
		
		/**
		 * Hook that runs last in removeFromDesktop; empty here.
		 */
		public void postCleanUp() {}
		
		public Vector getDisposeOnExit() { return associatedGUIs; }
		public void addDisposeOnExit(Window w) { associatedGUIs.addElement(w); }
		public void addDisposeOnExit(InternalFrameChase frame) { associatedGUIs.addElement(frame); }
		
		//methods to export 3D view to pdf, svg or vrml
		public void export(String filename) throws IOException {
			doExport(filename);
		}
		
		/**
		 * An empty name makes doExport open the dialog instead of writing a file.
		 */
		public void export() throws java.io.IOException { doExport(""); }
		
		
		protected String getExportFileNamePrefix() { return "atomic_config"; }
		
		public  String getParentDirectory() {return parentDir;}

		public void doExportVRML(String fileName) throws IOException {
			VRMLExporter exp = new VRMLExporter(this);
			exp.doExport(fileName);
		}
		
		
		/**
		 * A blank name after trimming opens the export dialog; any other name is written as a
		 * JPEG, whatever its extension.
		 */
		private void doExport(String fileName) throws IOException {
			BufferedImage image = createImage();
			if (fileName.trim().length()==0) {
				int width = canvas3d.getSize().width;
				int height = canvas3d.getSize().height;
				ImageIcon icon = new ImageIcon(image);
				exportLabel = new JLabel(icon);
				exportLabel.setSize(width,height);
				PDFExportFileType pdfexport = new PDFExportFileType(this);
				SVGExportFileType svgexport = new SVGExportFileType(this);
				VRMLExportFileType vrmlexport = new VRMLExportFileType(this);
				ExportDialog exportD = new ExportDialog(null, false); // its own types only: FreeHEP's registry of all fails on Java 9+
				Properties prop = new Properties();
				// The dialog's suggested file is parentDir joined with the export prefix,
				// "atomic_config" unless a subclass overrides it.
				prop.setProperty("org.freehep.util.export.ExportDialog.SaveAsFile", parentDir+File.separator+getExportFileNamePrefix());
				exportD.setUserProperties(prop);
				exportD.addExportFileType(pdfexport);
				exportD.addExportFileType(svgexport);
				exportD.addExportFileType(vrmlexport);
				exportD.showExportDialog(this,"export view as ...", exportLabel, "atomic_config");
			} else { 			
				ImageIO.write(image, "jpg", new File(fileName));
				logger.info("exported image to file: "+fileName);
			}
			image = null;
		}
		
		/**
		 * exportLabel is assigned only in the dialog branch of doExport, so this relies on that
		 * branch having run first.
		 */
		public void draw(Graphics2D g2d, Rectangle2D rec) { exportLabel.print(g2d); }
		public Canvas3D getCanvas() { return canvas3d; }
		
		/**
		 * Sizes the image to canvas3d, so canvas3d must be set.
		 */
		private BufferedImage createImage() {
			int width = canvas3d.getSize().width;
			int height = canvas3d.getSize().height;
			// The GraphicsContext3D.readRaster API only supports IntRgb
			// format data.
			BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			ImageComponent2D ic2d = new ImageComponent2D(ImageComponent2D.FORMAT_RGB,bi);
			DepthComponentFloat dcf = new DepthComponentFloat(width, height);
			// The raster starts at the origin and is of colour type, so the read fills ic2d with
			// colour, while dcf is only attached to the raster.
			Raster readRaster = new Raster(new Point3f(0.0f,0.0f,0.0f),Raster.RASTER_COLOR,0,0,width, height,ic2d,dcf);
			// Get the GraphicsContext3D of the canvas.
			GraphicsContext3D gc3d = canvas3d.getGraphicsContext3D();
			// Flush the GraphicsContext3D of any outstanding rendering. readRaster
			// will not work unless we flush the GraphicsContext3D before hand.
			// There exits an implicit contract with applications that the pipeline
			// is flushed before executing readRaster. If this does not happen, there
			// may be problems while reading the framebuffer/zbuffer into the raster.
			gc3d.flush(true);
			// Read the post pixel processed image of GraphicsContext3D into the raster.
			gc3d.readRaster(readRaster);
			// Get the post pixel processed image of GraphicsContext3D
			ImageComponent2D ic = readRaster.getImage();
			// Get the BufferedImage corresponding to the post pixel processed image
			// of GraphicsContext3D.
			bi = ic.getImage();
			return bi;
		}
		
		public J3DDataManager getJ3DDataManager() {return dataManager;}
		
		public boolean doRedraw() {return doRedraw;}
		public void doRedraw(boolean aDoRedraw) {this.doRedraw = aDoRedraw;}
		
		/**
		 * Stops the view before a redraw; postRedraw starts it again. Any exception, including one
		 * from a null canvas3d, is ignored.
		 */
		public void prepareRedraw() {
		  try{canvas3d.getView().stopView();}catch (Exception exc) {}
		}
		/**
		 * Unlike the redraw pair, these two catch nothing and need canvas3d to be set.
		 */
		public void setProjectionPolicy(int projectionPolicy) {canvas3d.getView().setProjectionPolicy(projectionPolicy);}
		public int getProjectionPolicy() {return canvas3d.getView().getProjectionPolicy();}
		
		public void postRedraw() {
		  try{canvas3d.getView().startView();} catch (Exception exc) {}
		}
		
		public GlobalProperties getJ3DProperties() {return prop;}
		
		//methods, which should be overwritten in subclass!
	    public abstract VolumetricData[] getAssociatedVolumetricData();
	    public abstract TransformGroup getRootTransform();
	    /**
	     * By default the root transform is the only one that rotates.
	     */
	    public TransformGroup[] getRotatingTransform() {return new TransformGroup[] {getRootTransform()};}
	    public abstract boolean supportsFrame();
		
	}
