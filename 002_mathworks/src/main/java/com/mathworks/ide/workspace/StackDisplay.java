package com.mathworks.ide.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * Class StackDisplay is the user interface for selecting the active call stack
 * level within the workspace.
 */
public class StackDisplay extends MWPanel implements ItemListener
{
	/**
	 * Each callback acts only when constructed with its own tag.
	 */
	private static final int STACK_REPLY = 1;
	private static final int WORKSPACE_REPLY = 2;

	// --------------------------------------------------------
	// Private data
	// --------------------------------------------------------

	// The Matlab associated with this stack callback.
	private Matlab fMatlab;

	// fStackPopup is the choice for the temporary MATLAB workspace
	// selection.
	private MWChoice fStackPopup;
	private MWLabel fLabel;
	private int fPlatform;
	private int fOldStackLevel;
	/**
	 * Non-null exactly while an interest registration is held.
	 */
	private Object fInterestCookie;

	private WorkspaceCallback fCallback;
	private StackCallback fStackCallback;

	//
	// localization data
	//

	private static final String RESDIR = "com.mathworks.ide.workspace.resources.";
	private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR
			+ "RES_VarTV");

	// --------------------------------------------------------
	// Public methods
	// --------------------------------------------------------

	/**
	 * Allocate a new instance of StackDisplay.
	 * 
	 * @param matlab
	 *            an instance of the java matlab class
	 */
	public StackDisplay(Matlab matlab)
	{
		// hard-wire font size.
		Font f = new Font("Dialog", Font.PLAIN, 10);

		setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));

		fMatlab = matlab;

		fPlatform = PlatformInfo.getPlatform();

		fLabel = new MWLabel(sRes.getString("stack.label"));
		fLabel.setName("StackLabel");
		fLabel.setFont(f);
		add(fLabel);

		fStackPopup = new MWChoice();
		fStackPopup.setFont(f);
		fStackPopup.addItemListener(this);

		add(fStackPopup);

		// Both callbacks must exist before refresh(), which passes fStackCallback to eval.
		fStackCallback = new StackCallback(STACK_REPLY);
		fCallback = new WorkspaceCallback(WORKSPACE_REPLY);

		// The popup is filled later, when the dbstack reply arrives in StackCallback.
		refresh();
	}

	/**
	 * Overrides Container.addNotify, which is called when added to a container.
	 * Registers the workspace callback.
	 * 
	 * @see Container#addNotify
	 */
	public void addNotify()
	{
		// The null-cookie check prevents a second registration if addNotify runs again without
		// removeNotify. The 3 matches the family id that WorkspaceCallback checks.
		if ((fMatlab != null) && (fInterestCookie == null))
			fInterestCookie = fMatlab.registerInterest(
					3, Integer.MIN_VALUE,
					fCallback);
		super.addNotify();
	}

	/**
	 * Overrides Container.removeNotify, which is called when removed from a
	 * container. Unregisters the workspace callback.
	 * 
	 * @see Container#removeNotify
	 */
	public void removeNotify()
	{
		super.removeNotify();

		if ((fInterestCookie != null) && (fMatlab != null))
		{
			fMatlab.unregisterInterest(fInterestCookie);
			// Cleared so that a later addNotify registers again.
			fInterestCookie = null;
		}
	}

	/**
	 * Overrides Component.setEnabled; only the popup choice is enabled or
	 * disabled.
	 */
	public void setEnabled(boolean enable)
	{
		// super.setEnabled is not called, so the panel itself and the label keep their enabled
		// state.
		fStackPopup.setEnabled(enable);
	}

	/**
	 * Request the call stack from MATLAB; the reply fills in the popup.
	 */
	private void buildPopup()
	{
		// Send request for stack information
		if (fMatlab != null)
			fMatlab.eval("dbstack", fStackCallback);
	}

	/*
	 * Fill in the stack popup based on the stack string returned from dbstack.
	 */
	private void buildPopupReply(String str)
	{
		String workstr = StringUtils.stripSLDebugInfo(str);
		int index = 0;
		int cur_index = 0;
		int selectedLine = 0;

		fStackPopup.removeAll();
		// A reply shorter than 5 characters is treated as an empty stack.
		if (workstr == null || workstr.length() < 5)
		{
			// No stack: only the base workspace is listed.
			fStackPopup.add(sRes.getString("stack.base.label"));
			boolean retval = false;
			try
			{
				Component cur = fStackPopup.getParent();

				// Validate and repaint happen only when an MWFrameProxy ancestor has a parent.
				// Otherwise the popup is just disabled. An exception during the walk returns
				// without changing the enabled state.
				while (true)
				{
					// searching for an enclosing frame proxy
					if (cur == null)
						break;
					cur = cur.getParent();
					if (cur instanceof MWFrameProxy)
					{
						if (cur.getParent() != null)
							retval = true;
						break;
					}
				}
			}
			catch (Exception e)
			{
				return;
			}
			if (retval == false)
			{
				setEnabled(false);
				return;
			}

			// must have a frame proxy with a parent
			validate();
			fStackPopup.repaint(5);
			setEnabled(false);
			return;
		}
		else
			setEnabled(true);

		int slashindex = 0;

		if (fPlatform == 0)
		{
			// ':'
			slashindex = 58;
		}
		else if (fPlatform == 1)
		{
			// '\\'
			slashindex = 92;
		}
		else
		{
			// '/'
			slashindex = 47;
		}
		do
		{
			// A count of how many lines we've hit so far.
			index++;

			// A '>' at the start of a line marks the current stack level.
			if (workstr.charAt(cur_index) == '>')
			{
				// selectedLine is 1-based, and 0 means no line carried the '>' marker.
				selectedLine = index;
			}

			// Find the end of this line.
			while ((cur_index < workstr.length())
					&& (workstr.charAt(cur_index) != '\n')
					&& (workstr.charAt(cur_index) != '\r'))
			{
				cur_index++;
			}

			// Search back for a path separator or an opening paren.
			int sepIndex = Math.min(cur_index, workstr.length() - 1);

			while (sepIndex > 0 && workstr.charAt(sepIndex) != slashindex
					&& workstr.charAt(sepIndex) != '(')
			{
				sepIndex--;
			}

			String parenPath = null;

			// Text inside parentheses takes precedence over the file name as the entry.
			if (workstr.charAt(sepIndex) == '(')
			{
				// Find the element inside the parens
				int si = sepIndex + 1;
				int ei = si;

				while (workstr.charAt(ei) != ')')
				{
					ei++;
				}
				parenPath = workstr.substring(si, ei);
			}

			int finalIndex = cur_index;

			// The name runs from after the last separator up to the next '.'.
			while (cur_index > 0 && (cur_index >= workstr.length() || workstr.charAt(cur_index) != slashindex))
			{
				cur_index--;
			}
			// For a line ending in "/x/y/foo.m", the name is "foo": it runs from after the last
			// '/' up to the next '.'.
			int nameStart = cur_index + 1;

			while (cur_index < workstr.length()
					&& workstr.charAt(cur_index) != '.')
			{
				cur_index++;
			}

			if (parenPath != null)
			{
				fStackPopup.add(parenPath);
			}
			else
			{
				fStackPopup.add(workstr.substring(nameStart, cur_index));
			}

			// Skip the line break(s) after this line.
			cur_index = finalIndex;
			while ((cur_index < workstr.length())
					&& (workstr.charAt(cur_index) == '\n' || workstr
							.charAt(cur_index) == '\r'))
			{
				cur_index++;
			}
		}
		while (cur_index < workstr.length());
		
		// Add an entry to the menu for the 'base workspace'.
		fStackPopup.add(sRes.getString("stack.base.label"));

		// Without a marked level, select the base workspace.
		if (selectedLine == 0)
		{
			// The base entry sits at index 'index'. For example, three frames with no marker
			// select index 3.
			selectedLine = index + 1;
		}

		// Popup indices are 0-based, hence the minus one.
		fOldStackLevel = selectedLine - 1;

		fStackPopup.select(fOldStackLevel);

		// Item widths may have changed, so the panel is resized to its preferred size.
		grow();
	}

	private void grow()
	{
		if (isShowing())
		{
		    Component parent = getParent();
	
		    // treat like an layout event
			fStackPopup.invalidate();
			setSize(getPreferredSize());
			
			if (parent != null)
			{
				parent.validate();
		    }
		    
		    repaint(5);
		}
	}

	private void handlePopup()
	{
		int i;
		String send = "";

		// A positive difference means moving later in the list, toward the base entry, and sends
		// dbup. For example, going from 0 to 2 sends "dbup;dbup;". A zero difference still sends
		// an empty string.
		i = fStackPopup.getSelectedIndex() - fOldStackLevel;


		if (i < 0)
		{
			i = -i;
			while (i > 0)
			{
				send += "dbdown;";
				i--;
			}
		}
		else if (i > 0)
		{
			while (i > 0)
			{
				send += "dbup;";
				i--;
			}
		}

		if (fMatlab != null)
			fMatlab.evalNoOutput(send);

		// Recorded after sending, so that the next difference is relative to the level just
		// reached.
		fOldStackLevel = fStackPopup.getSelectedIndex();
	}

	/**
	 * Refresh updates the user interface for the current stack state
	 */
	public void refresh()
	{
		buildPopup();

	}

	/**
	 * Implementation of ItemListener interface, to handle events from the
	 * stack choice.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getItemSelectable() == fStackPopup)
		{
			handlePopup();
		}
	}

	// --------------------------------------------------------
	// Local classes
	// --------------------------------------------------------

	class StackCallback implements CompletionObserver
	{
		int fReplyType;

		public StackCallback(int type)
		{
			fReplyType = type;
		}

		public void completed(int id, Object result)
		{
			if (fReplyType == STACK_REPLY)
			{
				buildPopupReply((String) result);
			}
		}
	}

	/**
	 * Class WorkspaceCallback is a class that implements the CompletionObserver
	 * interface to provide a callback when the workspace changes state.
	 */
	class WorkspaceCallback implements CompletionObserver
	{
		int fReplyType;

		public WorkspaceCallback(int type)
		{
			fReplyType = type;
		}

		/**
		 * Calback entry. Determine if action of the variable workspace is
		 * appropriate, then takes it.
		 * 
		 * @param dummy
		 *            Message sender id
		 * @param msgObj
		 *            Result packet
		 * @see CompletionObserver
		 * @see Matlab#registerInterest
		 */
		public void completed(int dummy, Object msgObj)
		{
			MWMessage msg = (MWMessage) msgObj;
			Integer familyId = (Integer) msg.findData("familyid", Integer.class);

			// Only family id 3, the one registered in addNotify, triggers a refresh.
			if (familyId.intValue() == 3)
			{
				refresh();
			}
		}
	}

	/**
	 * Class ComboboxListener is a wrapper for the StackDisplay
	 * ActionListener method actionPerformed.
	 */
	class ComboboxListener implements ActionListener
	{
		/**
		 * Selection changed in stack popup; handle it.
		 */
		public void actionPerformed(ActionEvent event)
		{
			handlePopup();
		}
	}
}
