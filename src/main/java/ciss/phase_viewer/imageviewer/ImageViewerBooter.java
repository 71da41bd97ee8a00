/*
 * Runs as a Runnable that opens each given file in a MainPanel image viewer. PostScript, EPS and
 * PDF files are first rendered by Ghostscript into numbered PNG pages under a .phase-viewer folder
 * in the user's home directory. The viewer then opens on the first page and is given the page list
 * and the page count. The pageNum field carries that count from getTemporaryImageFile back to run,
 * which is why run resets it before each file.
 */
package ciss.phase_viewer.imageviewer;

import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.io.BufferedReader;
import java.io.File;

import org.apache.log4j.Logger;

public class ImageViewerBooter implements Runnable
{

	private Logger logger=Logger.getLogger(ImageViewerBooter.class.getName());
	/**
	 * Rendering resolution in dpi, passed to Ghostscript as -r.
	 */
	private int res=150;
	private int pageNum;
	private String[] files;

	public ImageViewerBooter(String file)
	{
		files=new String[]{file};
	}

	public ImageViewerBooter(String[] files)
	{
		this.files=files;
	}

	public ImageViewerBooter(int res, String[] files)
	{
		this.res=res;
		this.files=files;
	}

	public void run()
	{
		if(files==null||files.length==0)
		{
			logger.info("no files selected");
			return;
		}
		GlobalProperties gp=PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
		try
		{
			// When the property is missing or not an integer, the exception is swallowed and res
			// keeps its current value.
			res=Integer.parseInt(gp.getProperty("image_viewer_default_resolution"));
		}
		catch(Exception ex) { }
		try
		{
			for(int i=0;i<files.length;i++)
			{
				String infileName=files[i];
				// getTemporaryImageFile counts from pageNum's current value, so it starts at 0
				// for each file.
				pageNum=0;

				// conversion from ps/eps/pdf to png
				String[] pageArray=null;
				String originalName=infileName;
				if(infileName.toLowerCase().trim().endsWith(".eps")||
					infileName.toLowerCase().trim().endsWith(".ps")||
					infileName.toLowerCase().trim().endsWith(".pdf"))
				{
					pageArray=getTemporaryImageFile(infileName);
					if(pageArray==null||pageArray.length==0)
					{
						logger.error("invalid ps/eps/pdf file");
						// Returning here also skips every file after this one in the array.
						return;
					}
					infileName=pageArray[0];
				}

				if(!(new File(infileName).exists()))
				{
					logger.error("file does not exist!");
				}
				else
				{
					MainPanel mp=new MainPanel(infileName,originalName);
					if(mp.getStatus())
					{
						// For a converted file this is its page count; for any other file it stays
						// 0.
						mp.setPageNum(pageNum);
						if(pageArray!=null) mp.setPageArray(pageArray);
						mp.display();
						mp.requestFocus();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.error("failed to boot image viewer");
		}
	}

	public String[] getTemporaryImageFile(String infileName)
	{
		String FS=System.getProperty("file.separator");
		File infileFile=new File(infileName);
		String fileName=infileFile.getName();
		String tmpDir=System.getProperty("user.home")+FS+".phase-viewer";
		String imageFile=tmpDir+FS+fileName;
		// The %d in the output name makes Ghostscript write one PNG per page, numbered from 1, for
		// example report.pdf1.png, report.pdf2.png.
		String imageFileIn=Utils.getPathDQ(imageFile+"%d.png");
		infileName=Utils.getPathDQ(infileName);

		String epsCrop="";
		if(fileName.trim().toLowerCase().endsWith(".eps"))
		{
			// -dEPSCrop crops EPS output to the file's bounding box instead of a full page.
			epsCrop="-dEPSCrop";
		}
		GlobalProperties gp=PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
		String gs=gp.getProperty("gs");
		String gsExe=Utils.getPathDQ(gs)+" -q -dNOPROMPT -dBATCH -sDEVICE=png16m -r"+res+" "+epsCrop+" -dNOPAUSE -sOutputFile="+imageFileIn+" "+infileName;
		logger.info("gsexe: "+gsExe);
		BufferedReader br[]=new BufferedReader[2];
		try
		{
			// Failures in starting or reading the program are ignored; the page count below then
			// depends only on which PNG files exist.
			br=ExternalProgramExecuter.executeGetBR(gsExe,true);
			br[0].close(); br[1].close();
		}
		catch(Exception ex)
		{
			
		}

		File pageFile=null;
		// Counts pages by probing name1.png, name2.png and so on until one is missing; with three
		// pages, pageNum reaches 4, the loop breaks, and pageNum is decremented to 3.
		while(true)
		{
			pageNum++;
			pageFile=new File(imageFile+pageNum+".png");
			if(!pageFile.exists()) break;
			// delete file when application is exited
			pageFile.deleteOnExit();
		}
		pageNum--;
		logger.info("number of pages: "+pageNum);

		// When no pages are found this array is empty, which run treats as a failed conversion.
		String[] tmpImageFiles=new String[pageNum];
		for(int i=0;i<pageNum;i++)
		{
			int ii=i+1;
			tmpImageFiles[i]=imageFile+ii+".png";
		}

		return tmpImageFiles;
	}

	public static boolean isImageFile(String name)
	{
		String lower=name.toLowerCase();
		// A case-insensitive suffix check; ps, eps and pdf count as images because run converts
		// them to PNG first.
		if(lower.endsWith(".jpg")||lower.endsWith(".jpeg")||lower.endsWith(".png")||
			lower.endsWith(".eps")||lower.endsWith(".ps")||lower.endsWith(".pdf")||
			lower.endsWith(".gif")||lower.endsWith(".tif")||lower.endsWith(".tiff")||
			lower.endsWith(".bmp"))
		{
			return true;
		}
		return false;
	}
}
