package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.MScanner;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWToolTip2;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.Range;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

//DataTip shows information about the variable under the mouse in the
//editor's text view as a tool tip. Mouse motion events over the text
//view are processed by this class to drive the tool tip's state machine.
class DataTip extends MWToolTip2
{
    //A reference to the editor window
    private EditorView fEditorView;

    private MouseMotionListener fMouseMotionEventHandler;
    private MouseListener fMouseEventHandler;
    private KeyListener fKeyEventHandler;
    private TextProvider fTextProvider;
    private Matlab fMatlab;
    private CompletionObserver fCompletionObserver;
    private String fVariable;
    private String fRequestedVariable;

    private Range fCurrentRange;
    private Range fNewRange;
    /**
     * Requests sent to MATLAB but not yet answered; text is shown only when this returns to zero,
     * so replies to older requests are dropped.
     */
    private int fOutstandingRequests = 0;

    public DataTip(EditorView editorView, Matlab matlab) 
    {
	// The tool tip is attached to the first view's text view; setView only changes fEditorView and
	// the listeners.
	super(((MWTextComponent)editorView.getSyntaxArea()).getView());
		
		fMouseMotionEventHandler = new MouseMotionEventHandler(this);
		fMouseEventHandler = new MouseEventHandler(this);
		fKeyEventHandler = new KeyEventHandler(this);
		fTextProvider = new DataTipTextProvider();
		fCompletionObserver = new DataTipCompletionObserver();

		fCurrentRange = new Range();
		fNewRange = new Range();

		fMatlab = matlab;

		// Use the desktop font or the editor font depending on the preference
		EditorFontPrefListener prefWatcher = new EditorFontPrefListener();			
		// One listener watches both preferences; either change recomputes the font.
		Prefs.addListener(prefWatcher, "EditorFont");
		Prefs.addListener(prefWatcher, "EditorUseDesktopFont");
		changeFont();		
		// Must run before enabling, because setDataTipEnabled returns early while fEditorView is
		// null.
		setView(editorView);

		setDataTipEnabled(true);
    }
	
    //set current view, keeping the data-tip enabled state
    public void setView(EditorView aView)
    {
		if (aView == fEditorView)
			return;
		// Disabling first removes the listeners from the old text view, so re-enabling attaches
		// them to the new one.
		boolean tipEnabled = isDataTipEnabled();
		setDataTipEnabled(false);
		fEditorView = aView;
		setDataTipEnabled(tipEnabled);
    } 

    private boolean fDataTipEnabled = false;
    public void setDataTipEnabled(boolean newState)
    {
		boolean oldState = fDataTipEnabled;
		// With no view the state is not changed at all, so the tip stays disabled.
		if (fEditorView == null)
			return;
		MWTextView textView = getTextView();
		// Acts only on a real transition, so repeated calls never add listeners twice.
		if (newState && !oldState) {
			fDataTipEnabled = newState; //change global state
			addTool(textView, fTextProvider);
			// add listeners
			textView.addMouseMotionListener(fMouseMotionEventHandler);
			textView.addMouseListener(fMouseEventHandler);
			// The key listener is on the tip itself, not the text view.
			addKeyListener(fKeyEventHandler);
		} else if (!newState && oldState) {
			fDataTipEnabled = newState; //change global state
			// remove listeners
			textView.removeMouseMotionListener(fMouseMotionEventHandler);
			textView.removeMouseListener(fMouseEventHandler);
			removeKeyListener(fKeyEventHandler);
			removeTool(getTextView());
		}
    }

    public boolean isDataTipEnabled()
    {
    	return fDataTipEnabled;
    }

	public void collapse() {
		// Cleared before collapsing so a late reply is not shown; focus then returns to the text
		// view.
		fMouseIn = false;
		super.collapse();
		getTextView().requestFocus();
	}

	protected void changeFont() {
		// One point smaller than the editor font, at least 1: 12 gives 11, 1 gives 1.
		int fontSize = Math.max(1, EditorOptions.getEditorFont().getSize() - 1);
		int currentSize = 0;
		if (getFont() != null)
		  currentSize = getFont().getSize();
		if (currentSize != fontSize) {
		  setFont(new Font("Monospaced", Font.PLAIN, fontSize));
		}
    }

	protected void addToolImpl(Component tool, String text, TextProvider provider, Rectangle bounds) {
		setToolInfo(tool, text, provider, bounds);
	}

	class EditorFontPrefListener implements PrefListener {
		public void prefChanged(PrefEvent evt) {
			changeFont();
		}
	}

   class DataTipTextProvider implements TextProvider
    {
		//Called by the tool tip when the mouse has paused over the text view.
		//The variable's info is requested asynchronously from MATLAB; the
		//result arrives in fCompletionObserver.
        public void toolTipTextNeeded(MWToolTip2 parent)
        {
	    	if( fMatlab != null)
	    	{
				//increment request var
				fOutstandingRequests++;
				fRequestedVariable = fVariable;
	    		StringBuffer toolTipCommand = new StringBuffer();
	    		// For variable x this builds: eval( 'if exist(''x'',''var''), datatipinfo(x),
	    		// end', ''); so a name that is not a variable produces no output.
	    		toolTipCommand.append("eval( 'if exist(''").append(fVariable).append("''");
	    		toolTipCommand.append(",''var''), datatipinfo(").append(fVariable).append("), end', '');");
	    		fMatlab.eval(toolTipCommand.toString(), fCompletionObserver);
	    	}
        }

	}

	//An observer which will be called when an asynchronous request
	//completes. If we are not on the EDT (AWT Event Dispatch thread),
	//the result is posted onto the event queue so that it is handled
	//on the EDT.
    class DataTipCompletionObserver implements CompletionObserver
    {
		//The tool tip text may contain \r\n or \n line endings; convert
		//them to \r so that the number of lines can be counted.
		private String resetLineEndings(String returnTxt)
		{
			String returnString = null;
			int strLen = returnTxt.length();
			if( returnTxt == null ) return null;
			char returnTxtBuf[] = returnTxt.toCharArray();
			
			// Length is kept: "\r\n" becomes " \r", a lone "\n" becomes "\r", a lone "\r" stays.
			// "a\r\nb\n" becomes "a \rb\r".
			for(int i = 0; i < strLen; i++)
			{
				if ( returnTxt.charAt(i) == '\r' )
				{
					if( ((i+1) < strLen) && ( returnTxt.charAt(i+1) == '\n' ))
					{
						//\r\n becomes a space followed by \r
						returnTxtBuf[i]   = ' ';
						returnTxtBuf[i+1] = '\r';
					}
				}
				else if (returnTxt.charAt(i) == '\n')
				{
					returnTxtBuf[i] = '\r';
				}
			}
			returnString = new String(returnTxtBuf);					
			return returnString;
		}

		private String prettyText(String origString)
		{
			String newLineChar = new String("\r");
			String cleanText = resetLineEndings(origString);
			String prettyText = fVariable +" =" + newLineChar + cleanText;
			int maxTipLines;

			// At most 12 lines and 3 fewer than the view's visible height, at least 1: 10 visible
			// lines give 7, 30 give 12, 3 give 1.
			maxTipLines = Math.min(12, getTextView().numLinesHigh() - 3);
			if(maxTipLines < 1) maxTipLines = 1; 	
			//Possibly truncate text to fit properly in edit area- For cases where
			//the tip spills off the bottom of the screen
			int numLinesCurrent = 0;
			// Counts "\r" marks; once the count passes the limit, text is cut at that mark and
			// "..." added. Limit 1, x with "a\rb\rc" gives "x =\ra\rb\r...".
			for(int i = 0; i < cleanText.length(); i++){
				i = cleanText.indexOf(newLineChar.charAt(0), i);
				if( i != -1 )
					numLinesCurrent++;
				else
					i = cleanText.length() - 1;
				if( numLinesCurrent > maxTipLines ) {
					prettyText = fVariable + " =" + newLineChar + cleanText.substring(0,i) + newLineChar + "...";
					break;
				}
			}
			return prettyText;
		}


		public void completed(final int id, final Object returnVal)
		{
			// Replies are handled on the EDT so the request count and tip state are touched from
			// one thread.
			if (MWUtils.isAWTEventQueueThread())
				dispatchAction(returnVal);
			else 
				QueueEvent.postQueueEvent(new QueueEvent() {
				public void dispatch() {
					dispatchAction(returnVal);
				}});	
		}

		//Set the proper status of the data tip on the event Dispatch Thread
		final void dispatchAction(Object returnVal)
		{
			// Every reply decrements, including ones whose text is dropped.
			fOutstandingRequests--;

			if( fOutstandingRequests < 0) {
				// Reset to zero before throwing so later requests still pair up.
				fOutstandingRequests = 0;
				throw new IllegalStateException("negative number of text requests outstanding");
			}

			String theText = (String) returnVal;

			//Only show the text if the mouse is still over the variable and
			//no newer request is outstanding
			if(fMouseIn==true && (fOutstandingRequests == 0) && fVariable.equals(fRequestedVariable)) {
				// An empty reply, as when the name is not a variable, shows nothing.
				if(theText.length() > 0) {
					String tidyText = prettyText(theText);
					provideText(tidyText);
				}
			}
		}
    };

    //Called by main-thread, a depressed mouse button has been detected.
    //A mousePressed event on the text view signals a reset so that the
	//data tip is collapsed.
	static class MouseEventHandler extends MouseAdapter
	{
		private DataTip dataTip;
		MouseEventHandler(DataTip parent) 
		{
			dataTip = parent;
		}

    	public void mouseExited(MouseEvent event)
    	{
    		//nothing
  			return;
    	}

    	public void mousePressed( MouseEvent event)
    	{
			// Any mouse press collapses the tip.
			dataTip.generateReset();
			return;
    	}
    
	}

    //MouseMotionEventHandler is called by main-thread interested in
	//mouseMoved events when the mouse is over a given EditorView
    static class MouseMotionEventHandler extends MouseMotionAdapter
    {
		private DataTip dataTip;
		MouseMotionEventHandler(DataTip parent)
		{
			dataTip = parent;
		}

        public void mouseMoved( MouseEvent event )
        {
        	/* If neither MatlabEditor text component has the focus nor
             * the DataTip is being shown, return & don't show the DataTip.
             */
            if( dataTip.fEditorView != null &&
                !dataTip.getTextView().hasFocus() &&
                !dataTip.isToolTipVisible()) {
        		return;
        	}
        	dataTip.variableUnderPoint(event.getPoint(), dataTip.fNewRange );
               
			// Events fire only when the word range changes; moving within the same word does
			// nothing.
			if( !dataTip.fNewRange.equals(dataTip.fCurrentRange) ) {
				if( !dataTip.fCurrentRange.isEmpty() ) {
					dataTip.generateMouseOut();
				}
				if( !dataTip.fNewRange.isEmpty() ) {
					// This text is the name inserted into the MATLAB command.
					dataTip.fVariable = dataTip.getTextView().getModel().getText(dataTip.fNewRange);
					dataTip.generateMouseIn();
					Point mousePoint = dataTip.getTextView().pixelFromPos(dataTip.fNewRange.getMin());

					//place the tip 2 pixels below the font baseline of the variable's line
					mousePoint.y += dataTip.getTextView().getModel().getFontBaseline() + 2;
					// The tip's y follows the variable's line; x follows the mouse.
					mousePoint.x = event.getX();
					dataTip.setMousePoint( mousePoint );
				}        		
				// Kept so the next move is compared against this range.
				dataTip.fCurrentRange.copyFrom(dataTip.fNewRange);
			}
        } 
    }

	/** The KeyEventHandler is attached to the DataTip.
	 * keyPressed Events reset the data tip and are passed on to the
	 * text view.
	 */    
    static class KeyEventHandler extends KeyAdapter
    {
		private DataTip dataTip;
		KeyEventHandler(DataTip parent)
		{
			dataTip = parent;
		}

 		public void keyPressed( KeyEvent event )
        {
            // Reset if a key is pressed.
			dataTip.generateReset();
			if(dataTip.fEditorView != null)
				dataTip.getTextView().processKeyEvent(event);
            return;
        }
   }

	//If the current char-pos is over a valid variable, then search
	//to find range of text to be highlighted, also... whether this is
	//a mouseIn/Moved/Out
	private void variableUnderPoint(Point mousePoint, Range variableRange){
		wordUnderPoint(mousePoint, variableRange );
		// Keywords and words not starting with a letter become the empty range (-1,-1), as if no
		// word were under the mouse.
		if ( (!variableRange.isEmpty()) && (!isValidVariableName(variableRange)) ){
			//set to empty
			variableRange.setValues(-1,-1);
		}
	}
	
	/** Method wordUnderPoint calculates the range containing a word beneath
	 *  the current mouse Point.
	 */
	private void wordUnderPoint(Point mousePoint, Range wordRange)
	{
		wordRange.setValues(-1,-1);
		MWTextView textView = getTextView();

		int char_pos;
		char_pos = textView.posFromPixel(mousePoint);
		// -1 means the point maps to no text position; the range stays empty.
		if(char_pos == -1) {
			return;
		}

		// The start is looked up from char_pos + 1 and the end from char_pos; start == end + 1
		// means no word.
		int wordStart = textView.wordStartFromPos(char_pos + 1);
		int wordEnd = textView.wordEndFromPos(char_pos);

		//did we get a null-word 
		if(wordStart == wordEnd + 1) {
			return;				
		}
		//set the word Range.
		wordRange.setValues(wordStart, wordEnd);
		return;
	}

	private boolean isValidVariableName(Range variableName)
	{
		MWTextModel textModel = getTextView().getModel();
		boolean variableIsKeyword = MScanner.isReservedWord(textModel.getRawCharBuf(),variableName.getStart(),variableName.getEnd());
		boolean variableStartsWithAlpha = Character.isLetter(textModel.charAt(variableName.getStart()));
		//return true only if it starts with a letter and is not a keyword
		if ( (!variableIsKeyword) && (variableStartsWithAlpha) )
				return true;

		return false;
	}

	private MWTextView getTextView() {
	  return ((MWTextComponent)fEditorView.getSyntaxArea()).getView();
	}
	
	//Call state machine to set mouse out event, used to close data-tip
    private void generateMouseOut()
    { 
    	// Hide the window if it is visible.
		fMouseIn = false;
		setCurrentTool(null);
		nextState(1);
		
    }
	//Call state machine to set mouse over event, used to raise data-tip
   	private void generateMouseIn()
    { 
		fMouseIn = true;
		setCurrentTool(getTextView());
		nextState(0);
    }

	//Call state machine to set reset event, used to collapse data-tip
    private void generateReset()
    { 
     	// Hide the window if it is visible.
		fMouseIn = false;
		setCurrentTool(null);	
		nextState(6);
    }

	/**
	 * Set true only by generateMouseIn; dispatchAction shows text only while it is true.
	 */
	private boolean    fMouseIn;
}
