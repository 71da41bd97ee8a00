package ciss.phase_viewer.acviewer.vrml;

import ciss.phase_viewer.acviewer.J3DPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.GZIPOutputStream;

import javax.media.j3d.BranchGroup;

import org.apache.log4j.Logger;
import org.cybergarage.x3d.j3d.VRML97Saver;

/**
 * Writes a Java3D branch group to a VRML97 file, optionally gzipped in place, and joins a
 * directory of .wrl files into one click-toggled slide show.
 */
public class VRMLExporter {
	private Logger logger = Logger.getLogger(VRMLExporter.class.getName());

	private J3DPanel parent;
	private BranchGroup bg;
	
	public VRMLExporter(J3DPanel parent){
		this.parent = parent;
		this.bg = parent.getRootBranch();
	}
	/**
	 * Leaves the branch group null; use doExport(String, BranchGroup) to supply one.
	 */
	public VRMLExporter() {
	}
	
	private boolean gzip = false;
	private VRML97Saver saver;

	/**
	 * exports vrml file compressed with gzip.
	 * @param gzip
	 */
	public void setGzip(boolean gzip){
		this.gzip = gzip;
	}
	
	
	public void doExport(String fileName){
		doExport(new File(fileName));
	}
		
	/**
	 * The given branch group replaces the stored one and stays in use for later exports.
	 */
	public void doExport(String fileName, BranchGroup bg){
		this.bg = bg;
		doExport(new File(fileName));
	}
	
	public void doExport(File toFile){
		// The saver is only kept when an export throws; the next call reuses it and setBranchGroup below
		// rebinds the branch group.
		if(saver == null){
			saver = new VRML97Saver(false);
			saver.setBranchGroup(bg);
		}
		try{
			logger.info("exporting to "+toFile.getAbsolutePath());
			saver.setBranchGroup(bg);
			saver.save(toFile.getAbsolutePath());
			logger.info("... done.");
			// Compression runs after save so it reads the finished file; the result keeps the same
			// name.
			if(gzip){
				doGzip(toFile);
			}
			// Reset and drop the saver, so every successful export starts with a fresh one.
			saver.initialize();
			saver.clear(); 
			saver.initializeVRML97NodeStack();
			saver.nullify();
			saver = null;
		}catch(Exception exc){
			logger.error("failed export...");
			exc.printStackTrace();
		}
		
	}

	/**
	 * Writes to the path plus "__", then deletes the original and renames the compressed file onto
	 * its name, e.g. scene.wrl to scene.wrl__ and back to scene.wrl.
	 */
	private void doGzip(File toFile){
		
		logger.info("compressing "+toFile.getAbsolutePath()+" in the gzip format");
		String outFilename = toFile.getAbsolutePath()+"__";
		try{
			GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(outFilename));
			String inFilename = toFile.getAbsolutePath();
			FileInputStream in = new FileInputStream(inFilename);
			
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.finish();
			out.close();
		}catch (IOException e) {
			// the uncompressed file stays
			logger.error("failed to compress "+toFile.getAbsolutePath());
			new File(outFilename).delete();
			return;
		}
		toFile.delete();
		new File(outFilename).renameTo(toFile);		
		
		logger.info("...done.");
	}
	
	//-------------------------------------------------------------
	//concatenate vrml files
	//-------------------------------------------------------------
	
	//simple animation based on sensor action
	/**
	 * A simple animation
	 */
	public static final int SIMPLE_ANIM = 0;

	/**
	 * @param dir - vrml directory
	 * @param outfile - filename of output vrml
	 * @param framerate - frames per second
	 */
	public void concatVRMLFiles(File dir, File outfile, int framerate){
		concatVRMLFiles(dir, outfile, SIMPLE_ANIM, framerate);
	}
	
	/**
	 * @param dir - dirctory of input vrml
	 * @param outfile - filename of output vrml
	 * @param mode - type of animation
	 * @param framerate - frames per second
	 */
	public void concatVRMLFiles(File dir, File outfile , int mode,  int framerate){
		// Seconds per frame, used as the timer cycle: 10 fps gives 0.1; framerate 0 gives
		// Infinity, not an exception.
		double cycleInterval = 1.0 / framerate;
		
		//get files
		File [] files = dir.listFiles(
				new FileFilter(){
					// Case-insensitive, so ".WRL" is accepted too.
					public boolean accept(File pathname) {
						if(pathname.getName().toLowerCase().endsWith(".wrl")){
							return true;
						}
						return false;
					}
				}					
			);
		
		// listFiles returns null when dir is not a directory or cannot be read.
		if(files ==null || files.length ==0){
			logger.error("vrml file not found under directory "+dir.getAbsolutePath());
			return;
		}
				
		// Frames in the order of their names, numbered ones by number (frame2.wrl before frame10.wrl).
		Arrays.sort(files, Comparator.comparing((File f) -> f.getName().length()).thenComparing(File::getName));
		int frameCount = files.length;
		
		if(mode == SIMPLE_ANIM ){
			PrintWriter writer = null;
	
			//construct the output file
			try{
				writer = new PrintWriter(new FileWriter(outfile));
				writer.println("#VRML V2.0 utf8");
				
				//the parent switch node
				writer.println("DEF SW Switch{");
				// The first file is shown until the timer starts.
				writer.println("    whichChoice 0");
				writer.println("    choice[");
			}catch(IOException ioe){
				ioe.printStackTrace();
				try{
					writer.close();
				}catch(Exception exc){
					//ignore
				}
				return;
			}
			
			//copy all the vrml worlds to the parent 
			for(int i=0; i<files.length; i++){
				logger.info("concatinating : "+files[i].getName());
				String line = null;
				try{
					// The first line of each file is dropped as its header, and the rest is copied
					// verbatim into the choice list; a file that fails is logged and skipped.
					BufferedReader reader = new BufferedReader(new FileReader(files[i]));
					//skip the header #VRML
					reader.readLine();
					//subsequent 
					line = "";
					while((line = reader.readLine()) != null){
						writer.println(line);
					}
					reader.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
					logger.error("failed concat");
				}
			}

			//finalise the switch node
			String post ="    ]\n";
			post += "}\n";
			//the touch sensor node
			post += "DEF SENSOR TouchSensor {\n";
			
			post += "}\n";
			post += "DEF SC Script {\n";
			//whenever this is called, do togglable slide show..
			post += "    eventOut SFBool enabled\n"; //this turns on/off timer
			post += "    eventIn SFTime clicked\n";
			post += "    url \"javascript:function clicked(){\n";
			post += "        enabled = !enabled\n";
			post += "    }\"\n";
			post += "}\n";
			post += "DEF TS TimeSensor{\n";
			post += "   enabled FALSE\n";
			post += "   loop TRUE\n";
			post += "   cycleInterval "+cycleInterval+"\n";
			post += "}\n";
			//timer sensor - calculate the time consumed and choose node
			post += "DEF SCTime Script {\n";
			post += "    eventOut SFInt32 choice\n"; //which node is now active
			post += "    eventIn SFTime cycleTime\n";
			post += "    field SFInt32 current 0\n";
			post += "    url \"javascript:function cycleTime(){\n";
			post += "        current++;\n";
			post += "        choice = current;\n";
			// Steps the shown frame once per cycle and wraps after the last; with 5 files the
			// sequence is 1,2,3,4,0,1...
			post += "        if ( current == "+(frameCount-1)+" ) current = -1;\n";
			post += "    }\"\n";
			post += "}\n";
			// A click toggles the timer, each timer cycle advances the script, and the script sets
			// the switch's visible choice.
			post += "ROUTE SENSOR.touchTime TO SC.clicked\n";
			post += "ROUTE SC.enabled TO TS.enabled\n";
			post += "ROUTE TS.cycleTime TO SCTime.cycleTime\n";
			post += "ROUTE SCTime.choice TO SW.set_whichChoice\n";
			
			
			writer.print(post);
			writer.flush();
			writer.close();
			// The writer is closed first so all text is on disk before compressing.
			if(gzip){
				doGzip(outfile);
			}
			
		}
		
	}

}
