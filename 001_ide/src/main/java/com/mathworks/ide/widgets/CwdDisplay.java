/*
 * Shows the current working directory in an editable combo box, optionally with a label, and keeps
 * a most-recent-first list of visited directories. The directory reaches the box through refresh,
 * which asks Matlab to evaluate cd. The reply comes back to a CwdCallback and is applied on the
 * event thread by getCwdReply, which also moves the path to the top of the list. Typing a path and
 * confirming it sends a cd command and refreshes, and a registered interest callback refreshes
 * again when Matlab reports a matching message. The list is read from a file in the preference
 * directory at construction and written back when the panel is removed, while cut, copy and paste
 * go through a command center whose paste state follows the clipboard flavors.
 */
package com.mathworks.ide.widgets;

import com.mathworks.ide.browsers.CurrentDirectoryPrefs;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWRightJustifiedIcon;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ResourceBundle;
import java.util.Vector;

public class CwdDisplay extends MWPanel implements ActionListener, MWRightJustifiedIcon, MWCommandCenterOwner, MWCommandTarget, MWClipboardListener
{
	private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");																																																														//$NON-NLS-1$
	
	/**
	 * Tags each CwdCallback with the reply it handles: INTEREST_REPLY for interest messages that
	 * may trigger a refresh, CWD_REPLY for the answer to the cd query.
	 */
	private static final int INTEREST_REPLY = 1;
	private static final int CWD_REPLY = 2;
	/**
	 * Resolved under Prefs.getPropertyDirectory() by getCwdFile, and holds one directory per line.
	 */
	private static final String HISTORY_FILE_NAME = "cwdhistory.m";																																																																						//$NON-NLS-1$
	private static final int HISTORY_SIZE = 1200;

    //All CwdDisplays created, so that their histories can be cleared together
    private static Vector sCwdDisplays = new Vector();

    /**
     * Null when Matlab is not available or after removeNotify; each use in this class checks for
     * null first.
     */
    private Matlab fMatlab;
    /**
     * Either the center passed to the constructor or a private one owned by this panel; it holds
     * the enabled state of cut, copy and paste.
     */
    private MWCommandCenter fCenter;
    private CwdCallback fInterestCallback;
    private CwdCallback fCwdCallback;
    /**
     * Index 0 is the most recently reported directory, because getCwdReply prepends each path it
     * receives.
     */
    private CwdCombobox fCombo;
    private MWLabel fLabel;
    private boolean fIsVertical;
    private boolean fShowLabel;
    /**
     * Set to true once on Unix; on other platforms clipboardContentTypeChanged recomputes it from
     * the clipboard flavors.
     */
    private boolean fCanPaste;
   
    
    /**
     * Dropping the registrations here stops callbacks from reaching a component that is no longer
     * shown; addNotify makes a fresh Matlab and watches the clipboard again if it is shown again.
     * The history is saved every time the panel is removed.
     */
    public void removeNotify() 
    {
        super.removeNotify();
        if (fMatlab != null)
        {
            fMatlab.unregisterAll();
            fMatlab = null;
        }
        MWClipboardMonitor.removeListener(this);
        
        saveCwdHistory();
    }

    
	public void addNotify()
	{
		super.addNotify();
		
		if ((fMatlab == null) && Matlab.isMatlabAvailable())
		{
			fMatlab = new Matlab(new MWLooper("CwdDisplay"));																																																																					//$NON-NLS-1$
			// The first attach reuses the Matlab set in the constructor. A new one with its own
			// looper is made only after removeNotify has cleared it, and it registers the same
			// interest callback so that refreshes resume.
			fMatlab.registerInterest(2, 1073741824, fInterestCallback);
		}
		// removeNotify stopped the clipboard watch; removing first keeps a single registration.
		if (!PlatformInfo.isUnix())
		{
			MWClipboardMonitor.removeListener(this);
			MWClipboardMonitor.addListener(this);
			// Reads the current flavors now, so paste is correct without waiting for the next
			// clipboard change.
			clipboardContentTypeChanged(MWClipboardMonitor.getFlavors());
		}
		
		// Interest was unregistered while detached, so the directory is asked for again to catch
		// any cd made meanwhile.
		refresh();
   }

	
	/**
	 * Asynchronous: the answer arrives later in CwdCallback.completed with CWD_REPLY, which hands
	 * it to getCwdReply. With no Matlab nothing happens.
	 */
	public void refresh()
	{
        if (fMatlab != null)
        {
            fMatlab.eval("cd", fCwdCallback);																																																																									//$NON-NLS-1$
        }
   }
		
    	
    /**
     * Runs on the event thread with a path from Matlab or from user.dir. Null or empty input
     * leaves the box unchanged.
     */
    private void getCwdReply(String cwd)
    {

    	if ((cwd == null) || (cwd.length() == 0)) 
        {
            return;
        }
             
    	String path = cwd.trim();
    		
    	// A reply made only of whitespace trims to empty, and on Unix that is shown as the root
    	// directory.
    	if ((PlatformInfo.isUnix()) && (path.equals("")))																																																																						//$NON-NLS-1$
    	{
    		path = "/";																																																																													//$NON-NLS-1$
    	}
    	
    	((MWCombobox) fCombo).setText(path);
    	
    	// The old entry is removed before prepending, so a repeated path moves to the top instead
    	// of being listed twice. On platform 1 the forms of contains and removeItem that take a
    	// boolean are used.
    	if (PlatformInfo.getPlatform() == 1)
    	{
        	if (((MWCombobox) fCombo).contains(path, true))
            {
                ((MWCombobox) fCombo).removeItem(path, true);
            }
    	}
    	else
    	{
        	if (((MWCombobox) fCombo).contains(path))
            {
                ((MWCombobox) fCombo).removeItem(path);
            }
    	}


        //Insert this cwd in the list. If this string already exists in the list, remove it and re-add it
        //at the top.
        String[] items = ((MWCombobox) fCombo).getItems();
        // For items [A, B, C] and path B, B has already been removed, leaving [A, C], so the new
        // array is [B, A, C].
        String[] newItems = new String[items.length+1];
        newItems[0] = path;
        
        for (int i=0;i<items.length;i++)
        {
            newItems[i+1] = items[i];
        }
        
        ((MWCombobox) fCombo).setItems(newItems);
        invalidate();

        // Leaves the caret at position 0 with an empty selection.
        fCombo.setSel(0,0);

        Component c = this;

        // The new text may change the combo's preferred size, so after invalidate each ancestor up
        // to the top-level container is validated to lay it out again.
        while ((c = c.getParent()) != null)
        {
            c.validate();
        }
    } 
 
   private File getCwdFile()
   {
   		return new File(Prefs.getPropertyDirectory(),HISTORY_FILE_NAME);
   }


	/**
	 * Initialize the CwdComboBox with the items from a file
	 * Reads every line from the file cwdhistory.m (in the prefdir)
	 * and adds these lines to the cwd combo box.
	 */
	private void loadCwdHistory()
	{
		File cwdFile = getCwdFile();
		
		String line;
		
		if (!cwdFile.exists()) return;
		
		try
		{
			// Lines are appended after any items already present, in file order. Any exception is
			// swallowed, and the lines added before it stay.
			BufferedReader in = new BufferedReader(new FileReader(cwdFile));
			
			line = null;
			
			while ( (line = in.readLine()) != null)
			{
				((MWCombobox) fCombo).addItem(line);
			}
			
			in.close();
		}
		catch (Exception e)
		{
		}
	}

	
	/**
	 * Writes the first CurrentDirectoryPrefs.getNumDirectoriesToSave() items, one per line, to a
	 * .tmp file beside the history file, then deletes the old file and renames the temporary one
	 * into place. A write that throws never reaches the delete, so the previous history stays.
	 */
	public void saveCwdHistory()
	{
		File cwdFile = getCwdFile();
		File tmpFile = new File(cwdFile.getPath() + ".tmp");																																																																						//$NON-NLS-1$
		BufferedWriter out = null;
		try
		{
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile)));
			
			String [] items = ((MWCombobox) fCombo).getItems();
			
			int numDirectoriesToSave = CurrentDirectoryPrefs.getNumDirectoriesToSave();
			
			// The count is capped at the list length: a setting of 10 with 3 items writes 3 lines.
			if (numDirectoriesToSave > items.length)
			{
				numDirectoriesToSave = items.length;
			}
			
			for (int i=0; i< numDirectoriesToSave;i++)
			{
				out.write(items[i]);
				out.newLine();
			}
			
			out.close();
			// Cleared after a successful close, so the finally block only cleans up when writing
			// failed part way.
			out = null;
			
			cwdFile.delete();
			tmpFile.renameTo(cwdFile);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{
				}
				tmpFile.delete();
			}
		}
		
	}

	/**
	 * Clears the cwd history of this display
	 */
	public void clearCwdHistory()
	{
	    ((MWCombobox) fCombo).removeAllItems();
	}
	
	
	 /**
	  * Fired when the combo is confirmed. The typed text is run at the console as cd('...') with
	  * single quotes doubled, so C:\it's is sent as cd('C:\it''s');, and refresh then reads back
	  * the directory Matlab reports.
	  */
	 public void actionPerformed(ActionEvent e) 
     {
         if (fMatlab != null)
         {
             String s = ((MWCombobox) fCombo).getText();
             
             fMatlab.evalConsoleOutput(new StringBuffer("cd('").append(quoteQuotes(s)).append("');").toString());																																																				//$NON-NLS-2$//$NON-NLS-1$
         }
         
         refresh();
     }

	
     /*
	 * Inputs an arbitrary string. Replaces each ' with '' so that the string could be used as an
	 * argument to an eval() call, etc
	 */
	public static String quoteQuotes(String start)
	{

		
		String fixed = "";																																																																														//$NON-NLS-1$
		
		int i=0;
		int j = 0;
		
		// Each pass copies the text up to and including the next quote, adds one more quote, then
		// resumes after it. For it's, the first pass gives it'' and the second finds no quote and
		// adds s, giving it''s. Input with no quote, including the empty string, comes back
		// unchanged.
		while (j != -1)
		{
			j = start.indexOf('\'',i);
			if (j == -1)
			{
				fixed = new StringBuffer(String.valueOf(fixed)).append(start.substring(i,start.length())).toString();
			}
			else
			{
				fixed = new StringBuffer(String.valueOf(fixed)).append(start.substring(i,j+1)).append("'").toString();																																														//$NON-NLS-1$
			}
			i=j+1;			
		}
		
		return fixed;
	}


	/**
	 * The label adds its height when stacked vertically, or its width plus a 5-pixel gap when
	 * beside the combo. The width is then raised to at least 200, or 300 with a label, so a
	 * 150-wide combo beside an 80-wide label sums to 235 and becomes 300.
	 */
	public Dimension getPreferredSize()
	{
		Dimension d = ((MWCombobox) fCombo).getPreferredSize();
		Dimension l = new Dimension(0,0);
		
		if (fShowLabel)
		{
			l = fLabel.getPreferredSize();
		}
		
		if (fIsVertical)
		{
			d.height = d.height + l.height;
		}
		else
		{
			d.width = d.width + l.width + 5;
		}

		// enforce a minimum width for the preferred size
		int minWidth = 200;               // minimum preferred size
		if (fShowLabel) minWidth += 100;  // make room for label
		if (d.width < minWidth) d.width = minWidth;

		return d;
	}

	
	/**
	 * Adds the specified focus listener to receive focus events from the CwdDisplay
	 */
	public void addFocusListener( FocusListener l )
	{
		// Focus events come from the text view inside the combo rather than from this panel.
		fCombo.getTextView().addFocusListener(l);
	}
	

	/**
	 * Returns true if the CwdDisplay contains the keyboard input focus
	 */
	public boolean hasFocus()
	{
		return fCombo.hasFocus();
	}
	
	
	public boolean canPaste()
	{
		return fCanPaste;
	}
	
	                     
    /**
     * Create a CwdDisplay with the given orientation and whether or not to show the text label
     */
    public CwdDisplay(Matlab matlab, MWCommandCenter center, boolean isVertical, boolean showLabel)
    {
    	super();

        // Each instance is recorded here so that clearCwdDisplays can reach it.
        sCwdDisplays.addElement(this);
        
	    fIsVertical = isVertical;
	    fShowLabel = showLabel;

		// The label sits to the left of the combo, or above it when the display is vertical.
		String labelSide = "West";																																																																					//$NON-NLS-1$
		
		if  (isVertical)
		{
			labelSide = "North";																																																																										//$NON-NLS-1$
		}
		
		setOpaque(false);
		
		setLayout(new BorderLayout());

		if (center == null)
		{
		    fCenter = new MWCommandCenter(this);
		}
		else
		{
		    fCenter = center;
		}
		
        // cut, copy and paste
        fCenter.addCommand(900, true, KeyEvent.VK_X);
        fCenter.addCommand(910, true, KeyEvent.VK_C);
        fCenter.addCommand(920, true, KeyEvent.VK_V);
        
        // On Unix paste stays enabled and the clipboard is not watched; elsewhere the paste
        // command follows the clipboard's current flavors.
        if (PlatformInfo.isUnix())
        {
            fCanPaste = true;
        }
        else
        {
            MWClipboardMonitor.addListener(this);
            clipboardContentTypeChanged(MWClipboardMonitor.getFlavors());
        }
        
        //Create the static text label
		if (fShowLabel)
		{
			fLabel = new MWLabel(sRes.getString("CurrentDirectoryLabel") + " ");																																																								//$NON-NLS-1$
	        fLabel.setName("Current Directory Label");																																																															//$NON-NLS-1$

			add(fLabel,labelSide);
		}
		
		//Create the cwd editable combobox
		fCombo = new CwdCombobox(this);
		fCombo.setRestrictWidth(false);
		fCombo.setGutterWidth(3);
		fCombo.addActionListener(this);
        fCombo.setName("Current Directory History");																																																															//$NON-NLS-1$

        // Cut and copy are enabled only while text is selected (see SelectionListener).
        fCombo.getTextView().addTextViewListener(new SelectionListener(this));
		
 		add(fCombo,"Center");																																																																				//$NON-NLS-1$
 		
        // A Matlab is created here only when none was passed and one is available, so fMatlab can
        // still be null.
        if ((matlab == null) && Matlab.isMatlabAvailable())
        {
            matlab = new Matlab(new MWLooper("CwdDisplay"));																																																													//$NON-NLS-1$
        }
        
        fMatlab = matlab;
        
        //Initialize the Browser Cwd History
        loadCwdHistory();
        
        // The Java process's working directory fills the box before Matlab answers, and it lands
        // above the loaded history because getCwdReply prepends.
        String currentDir = System.getProperty("user.dir");																																																												//$NON-NLS-1$
        
        if (currentDir != null)
        {
        	if (!currentDir.equals(""))																																																																					//$NON-NLS-1$
        	{
        		getCwdReply(currentDir);
        	}
        }
        
		// The callbacks must exist before registerInterest and refresh below hand them to Matlab.
		// loadCwdHistory and getCwdReply above do not use them.
		this.fInterestCallback = new CwdCallback(INTEREST_REPLY);
		this.fCwdCallback = new CwdCallback(CWD_REPLY);

        if (fMatlab != null)
        {
            fMatlab.registerInterest(2, 1073741824, fInterestCallback);
        }
        
        refresh();	
    }

    public CwdDisplay(Matlab matlab, MWCommandCenter center, boolean isVertical)
    {
        this(matlab, center, isVertical, true); //Default is to show label = true
    }

    public CwdDisplay()
    {
	    this(false);
    }

    public CwdDisplay(boolean isVertical)
    {
        this(null, null, isVertical);
    }
    
    /**
     * Clears the stored directories of every CwdDisplay created.
     */
    public static void clearCwdDisplays()
    {
        
        // Only the in-memory lists are emptied; each display's file changes on its next
        // saveCwdHistory.
        for (int i = 0; i < sCwdDisplays.size(); i++)
        {
            CwdDisplay cwdDisplay = (CwdDisplay) sCwdDisplays.elementAt(i);
            cwdDisplay.clearCwdHistory();
        }
    }
    
    
    
    
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        
        // fLabel exists only when the label is shown, so it is guarded here and in setFont.
        if (fShowLabel)
        {
            fLabel.setEnabled(enabled);
        }
        
        fCombo.setEnabled(enabled);
        repaint();
    }
    
	public void setFont(Font font)
	{
        if (fShowLabel)
        {
		    fLabel.setFont(font);
        }

		fCombo.setFont(font);
	}

    public MWCommandCenter getCommandCenter()
    {
        return fCenter;
    }
    
    public void doCommand(int command)
    {
        // Disabled commands are ignored, so paste does nothing while clipboardContentTypeChanged
        // has disabled it, and cut or copy nothing while SelectionListener has.
        if (!fCenter.getCommandEnabled(command))
        {
            return;
        }

        switch (command)
        {
            case 900: // cut
                fCombo.getTextView().cut();
                break;

            case 910: // copy
                fCombo.getTextView().copy();
                break;

            case 920: // paste
                fCombo.getTextView().paste();
                break;

	        case 1060: // select all
	            fCombo.getTextView().bufferSelect();
                break;

            default:
                break;
        }        
    }


    public void clipboardContentTypeChanged(DataFlavor[] flavors)
    {
        // Paste is enabled only when the clipboard offers text. Null flavors disable it.
        fCanPaste = false;
        // The loop stops at the first string flavor. For [imageFlavor, stringFlavor], paste ends
        // up enabled.
        for (int i = 0; flavors != null && i < flavors.length && !fCanPaste; i++)
            fCanPaste = flavors[i].equals(DataFlavor.stringFlavor);
        fCenter.setCommandEnabled(920, fCanPaste);
    }


    
    /**
     * Exposes the combo's text component so the display can set the selection, attach listeners,
     * and route focus and editing commands to it.
     */
    private static class CwdCombobox extends MWCombobox
    {
        private CwdDisplay owner;
        
        public void setSel(int s, int e)
	    {
    	    ((MWTextComponent) getTextField()).setSel(s,e);
	    }

        public MWTextView getTextView()
        {
            return ((MWTextComponent) getTextField()).getView();
        }

        public boolean hasFocus()
        {
            return getTextView().hasFocus();
        }
        
        CwdCombobox(CwdDisplay owner)
        {
            this.owner = owner;
        }
    }

    
    
    /**
     * Watches the combo's text view and enables cut and copy exactly when the selection is
     * non-empty.
     */
    private static class SelectionListener extends MWTextViewAdapter
    {
        private CwdDisplay owner;
        
        public void selectionChanged(MWTextViewEvent e)
        {
            boolean selection = !owner.fCombo.getTextView().isSelEmpty();
            owner.fCenter.setCommandEnabled(900, selection);
            owner.fCenter.setCommandEnabled(910, selection);
        }
        
        SelectionListener(CwdDisplay owner)
        {
            this.owner = owner;
        }
    }

    
    
     /**
      * One class serves both replies, chosen by the tag passed in. It is an inner class so it can
      * call refresh and getCwdReply on its display.
      */
     class CwdCallback implements CompletionObserver
    {	
		private int fMessageType;
		
		public CwdCallback(int message)
		{
			this.fMessageType = message;
		}
		
        public void completed(int key, Object content) 
        {	
			if (fMessageType == CWD_REPLY)
			{
				// The reply comes on the engine's thread; the list is changed on the event thread,
				// where it is also laid out.
				final String cwd = (String) content;
				// The reply arrives on the engine's thread, so the combo is updated on the AWT
				// event thread instead.
				java.awt.EventQueue.invokeLater(new Runnable() {
					public void run() {
						getCwdReply(cwd);
					}
				});
			}
            else if (fMessageType == INTEREST_REPLY) 
            {
                // Interest messages carry a family id, and only family 2 triggers a refresh.
                Integer familyId = (Integer) ((MWMessage) content).findData("familyid", Integer.class);	//$NON-NLS-1$
				
				if (familyId.intValue() == 2)
				{
					refresh();
				}
            }
        } 
    } 


    /**
     * Runs the display alone in a 200x100 frame; the no-argument constructor builds its own
     * command center and, when available, its own Matlab.
     */
    public static void main(String args[])
    {
        MWFrame f = new MWFrame("Current Working Directory");																																																																	//$NON-NLS-1$
        f.setSize(200, 100);
        
        CwdDisplay d = new CwdDisplay();
        
        f.add(d, "Center");																																																																									//$NON-NLS-1$
        
        f.addWindowListener(new MWWindowActivater(d));
        f.addComponentListener(new MWWindowResizer(50,50));
        
        f.show();
    }
    
}
