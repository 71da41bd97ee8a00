/*
 * Runs a command line typed by the user and shows what it prints in a read-only text area inside a
 * reusable internal frame. Pressing Enter in the command field, pressing Enter on the Execute
 * button or clicking it all call exeaction. exeaction passes the text to
 * ExternalProgramExecuter.executeGetBR, reads the first returned reader to its end, and then shows
 * the result with showoutput or a failure message with errorout. The frame starts hidden,
 * displayProc clears it and shows it, and Close only hides it so the same instance is shown again.
 */
package ciss.phase_viewer.process;

import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.mainpanel.ChaseGUI;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class ProcessFrame extends InternalFrameChase {

	private final int    TA_MAX_SIZE = 20000;
	  private ChaseGUI parent;
	  
	  // components of display
	  private Container   cont;
	  private JTextField   tfcom;
	  private JTextArea   ta;
	  private JScrollPane scrta;
	  private JButton     btnexe;
	  private JButton     btnclose;
	  
	  // command string
	  private String      comstr;
	  private String      outstr;
	  
	  // StringBuffer for command output, initial capacity TA_MAX_SIZE + 1000 
	  private StringBuffer outbuf = new StringBuffer(TA_MAX_SIZE + 1000);

		public ProcessFrame(ChaseGUI frame) 
		{
			 super("shell", true, true, true);//resize, closable, ... 
			   // Hiding rather than disposing keeps the frame and its listeners alive, so a later
			   // displayProc call can show the same instance.
			   setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			   
			   parent = frame;
			   cont = getContentPane();
			   cont.setLayout(new BoxLayout(cont,BoxLayout.Y_AXIS));
			   
			   
			    // command to execute
			   tfcom = new JTextField(20);
			   tfcom.setBorder(new TitledBorder("Command"));
			   tfcom.addKeyListener(new KeyAdapter() {
			     public void keyPressed(KeyEvent e) {
			    	 // Enter in the command field runs the command, the same as the Execute
			    	 // button.
			    	 if (e.getKeyCode() == KeyEvent.VK_ENTER) {   exeaction();  }
			       
			    	 
			     }
			   });
			   
			   cont.add(tfcom);
			    
			    
			    // output textarea
			    ta = new JTextArea(25, 30);
			    ta.setEditable(false);
			    scrta = new JScrollPane(ta);
			    scrta.setBorder(new TitledBorder("Output"));
			    cont.add(scrta);
			    
			    // buttons panel
			    JPanel panelok = new JPanel(new GridLayout(1,2));
			    // Execute button
			    btnexe = new JButton("Execute");
			    // Close button
			    btnclose = new JButton("Close");
			    btnexe.addActionListener(new ActionListener() {
			      public void actionPerformed(ActionEvent e) {
			    	
			    	  exeaction();
			    	
			      }
			    });
			    btnexe.addKeyListener(new KeyAdapter() {
			        public void keyPressed(KeyEvent e) {
			       	 if (e.getKeyCode() == KeyEvent.VK_ENTER) {   exeaction();  }
			          
			        	 
			        }
			      });
			    
			    panelok.add(btnexe);
			    btnclose.addActionListener(new ActionListener() {
			      public void actionPerformed(ActionEvent e) {
			    	  // The Close button only hides the frame, matching the hide-on-close setting,
			    	  // so the components stay built for the next run.
			    	  setVisible(false);
			    	  
			    	  
			      }
			    });
			    panelok.add(btnclose);
			    cont.add(panelok);

			    
			    this.setBackground(Color.gray.brighter());
			    
			    this.setResizable(true);
			    this.setLocation(200,300);
			    this.setSize(400, 500);
			    // The frame is built hidden and becomes visible only through displayProc.
			    this.setVisible(false);
		}

		/**
		 * Both the command field and the output area are cleared before showing, so a reopened
		 * frame does not show the previous command or its output.
		 */
		public void displayProc() {
		    comstr = "";
		    outstr = "";
		    tfcom.setText(comstr);
		    ta.setText(outstr);
		    this.setVisible(true);
		    
		  }
		  
		  // execute the command and outputs the result
		  private void exeaction() {
		    comstr = tfcom.getText();
		    BufferedReader[] bin;
		    try {
		      System.out.println("executing: " + comstr);
		      // Only the first reader in the returned array is consumed here, and the call waits
		      // until that stream ends.
		      bin = ExternalProgramExecuter.executeGetBR(comstr);
		      outstr = getStdout(bin[0]);
		      showoutput();
		    } catch (Exception exception) {
		      errorout("Failed to execute command: " + comstr);
		      exception.printStackTrace();
		    }
		    // The command field is cleared after both success and failure, ready for the next
		    // command.
		    tfcom.setText("");
		  }

		  /**
		   * Every line gets the platform line separator appended, so output "a\nb" becomes "a",
		   * separator, "b", separator. If reading fails, this returns "" and drops any partial
		   * text, and showoutput then reports "No output.".
		   */
		  private String getStdout(BufferedReader br) {
		    String line = new String();
		    String output = new String();
		    try {
		      while ((line = br.readLine()) != null) {
		        output += line + System.getProperty("line.separator");
		      }
		    } catch (Exception exception) {
		      System.out.println("failed to create string from stdout");
		      exception.printStackTrace();
		      return "";
		    }
		    return output;
		  }
		  
		  private void showoutput () {
		    ta.setEditable(true);
		    if (outstr.length() == 0) {
		      outstr = "No output.";
		      ta.setForeground(Color.green.darker().darker());
		    } else {
		      // Non-empty output gets an end marker, so an empty result and a finished result look
		      // different.
		      outstr += "\n\t-End of the Result-\n";
		      
		    }
		    
		  
		    // disp on text area 
		    ta.setText(outstr);
		    // change font
		    Font font = new Font ("Serif", Font.PLAIN, 15);
		    ta.setFont(font);
		    ta.setEditable(false);
		    ta.setForeground(Color.black);

		  }
		  
		  private void errorout (String message) {
		    ta.setEditable(true);
		    ta.setText(message);
		    // change font
		    Font font = new Font ("Serif", Font.PLAIN, 15);
		    ta.setFont(font);
		    ta.setEditable(false);

		  }


}
