package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * Class SyntaxAreaDelimiterPanel lets the user select how syntax areas
 * delimeter matches and mismatches are displayed.
 */
public class SyntaxAreaDelimiterPanel extends MWPanel implements ItemListener
{
    // --------------------------------------------------------
    // Constants
    // --------------------------------------------------------

    // Note: If you add/remove flags add/remove mapping methods too.
    static final int     BLOCK_DELIM_MATCH_HIGH = 1 << 12;
    static final int     BLOCK_DELIM_MATCH_LOW  = 1 << 13;
    static final int     BLOCK_DELIM_UNMATCH_1  = 1 << 14;
    static final int     BLOCK_DELIM_UNMATCH_2  = 1 << 15;
    
    /**
     * Bit 0 is the block checkbox. Bit 1, the arrow checkbox, has no named constant and is written
     * as a literal in the constructor and in getValue. Bit 16 is not used by this panel.
     */
    static final int     BLOCK_DELIM_BALANCE = (1 << 0);
    
    /**
     * Arrow bits 17-19 must stay clear of the block bits 12-15, because getValue ORs all of them
     * into one int and each map method decodes its own bits.
     */
    static final int     ARROW_DELIM_MATCH_HIGH = 1 << 17;
    static final int     ARROW_DELIM_UNMATCH_1  = 1 << 18;
    static final int     ARROW_DELIM_UNMATCH_2  = 1 << 19;

    
    // --------------------------------------------------------
    // Private data
    // --------------------------------------------------------
    
    private MWCheckbox      fTypeMatchCheckbox;
    private MWChoice        fTypeMatchChoice;
    private MWChoice        fTypeMismatchChoice;
    
    private MWCheckbox      fArrowMatchCheckbox;
    private MWChoice        fArrowMatchChoice;
    private MWChoice        fArrowMismatchChoice;
    
    private MWLabel         fTypeMatchLabel;
    private MWLabel         fTypeMismatchLabel;

    private MWLabel         fArrowMatchLabel;
    private MWLabel         fArrowMismatchLabel;
    
    
	//
	// localization data.
	//
	
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");


    // --------------------------------------------------------
    // Public methods
    // --------------------------------------------------------

    /**
     * Create a panel that queries the user to select how delimeter
     * matches and mismatches should be displayed.
     *
     * @param flags  bitwise OR of zero or more of the following:
     *                   BLOCK_DELIM_BALANCE  (bit 0)
     *                   arrow delimiter matching   (bit 1)
     *                   BLOCK_DELIM_MATCH_HIGH/LOW    (bits 12-13)
     *                   BLOCK_DELIM_UNMATCH_1/2    (bits 14-15)
     *                   ARROW_DELIM_MATCH_HIGH, ARROW_DELIM_UNMATCH_1/2    (bits 17-19)
     */
	public SyntaxAreaDelimiterPanel(int flags)
    {
		// The titled groupbox for the panel.
		MWGroupbox delimTitle = new MWGroupbox (sRes.getString("sadp.delimeters.groupbox"), 0);
		delimTitle.setName("DelimeterGroupbox");
		delimTitle.setMargins(new Insets(10, 5, 10, 5));
		delimTitle.setLayout (new MWGridLayout (0, 1, 4, 6, 196608,
											  new Float(0.0F),null));


		//
		// Block delimiter checkbox.
		//

		fTypeMatchCheckbox = new MWCheckbox(
		    sRes.getString("sadp.typematch.check"));
		fTypeMatchCheckbox.setName("TypeMatchCheck");
		// Only bit 0 drives this checkbox.
		fTypeMatchCheckbox.setState((flags & BLOCK_DELIM_BALANCE) != 0);
		fTypeMatchCheckbox.addItemListener(this);
		delimTitle.add(fTypeMatchCheckbox);


		//
		// Panel with label and matched/unmatched type processing.
		//
		
		MWPanel blockChoicePanel = new MWPanel (
			new MWGridLayout(0, 2, 4, 6, 196608));
		blockChoicePanel.setInsets(new Insets(0, 20, 0, 0));

		fTypeMatchLabel = new MWLabel(sRes.getString("sadp.match.label"));
		fTypeMatchLabel.setName("TypeMatchLabel");

		fTypeMatchChoice = new MWChoice();
		fTypeMatchChoice.setName("TypeMatchChoice");
		fTypeMatchChoice.add(sRes.getString("sadp.balance"));
		fTypeMatchChoice.add(sRes.getString("sadp.underline"));
		fTypeMatchChoice.add(sRes.getString("sadp.highlight"));
		// Items are added in the order mapTypeMatch assumes: index 1 is MATCH_HIGH, index 2 is
		// MATCH_LOW, and index 0 sets neither bit.
		fTypeMatchChoice.select(mapTypeMatch(flags, false));

		blockChoicePanel.add(fTypeMatchLabel);
		blockChoicePanel.add(fTypeMatchChoice);

		fTypeMismatchLabel =
			new MWLabel(sRes.getString("sadp.mismatch.label"));
		fTypeMismatchLabel.setName("TypeMismatchLabel");

		fTypeMismatchChoice = new MWChoice();
		fTypeMismatchChoice.setName("TypeMismatchChoice");
		fTypeMismatchChoice.add(sRes.getString("sadp.beep"));
		fTypeMismatchChoice.add(sRes.getString("sadp.strikethrough"));
		fTypeMismatchChoice.add(sRes.getString("sadp.none"));
		// Index 1 is UNMATCH_1, index 2 is UNMATCH_2, and index 0 sets neither bit.
		fTypeMismatchChoice.select(mapTypeMismatch(flags, false));

		blockChoicePanel.add(fTypeMismatchLabel);
		blockChoicePanel.add(fTypeMismatchChoice);

		// This must run after all four block widgets exist, because it sets their enabled state
		// from the checkbox. With bit 0 clear, they start disabled.
		enableChildItems(fTypeMatchCheckbox);


		//
		// Install the block type processing panel.
		//
		
		delimTitle.add(blockChoicePanel);
		

		//
		// Spacer before the arrow matching checkbox.
		//
		
		delimTitle.add(new MWCanvas(40, 4));


		//
		// Panel with checkbox plus matched/unmatched type processing.
		//
		
		MWPanel arrowChoicePanel = new MWPanel (
			new MWGridLayout(0, 2, 4, 6, 196608));
		arrowChoicePanel.setInsets(new Insets(0, 20, 0, 0));

		fArrowMatchCheckbox = new MWCheckbox(
			sRes.getString("sadp.arrowmatch.check"));
		fArrowMatchCheckbox.setName("ArrowMatchCheck");
		// Only bit 1 is read here, but getValue writes both bits 1 and 2 for this checkbox.
		fArrowMatchCheckbox.setState((flags & 2) != 0);
		fArrowMatchCheckbox.addItemListener(this);
		delimTitle.add(fArrowMatchCheckbox);

		fArrowMatchLabel = new MWLabel(sRes.getString("sadp.match.label"));
		fArrowMatchLabel.setName("ArrowMatchLabel");

		fArrowMatchChoice = new MWChoice();
		fArrowMatchChoice.setName("ArrowMatchChoice");
		fArrowMatchChoice.add(sRes.getString("sadp.underline"));
		fArrowMatchChoice.add(sRes.getString("sadp.highlight"));
		// Two items only. Index 0 is encoded as no bit, and index 1 as ARROW_DELIM_MATCH_HIGH.
		fArrowMatchChoice.select(mapArrowMatch(flags, false));

		arrowChoicePanel.add(fArrowMatchLabel);
		arrowChoicePanel.add(fArrowMatchChoice);

		fArrowMismatchLabel = new MWLabel(
			sRes.getString("sadp.mismatch.label"));
		fArrowMismatchLabel.setName("ArrowMismatchLabel");

		fArrowMismatchChoice = new MWChoice();
		fArrowMismatchChoice.setName("ArrowMismatchChoice");
		fArrowMismatchChoice.add(sRes.getString("sadp.beep"));
		fArrowMismatchChoice.add(sRes.getString("sadp.strikethrough"));
		fArrowMismatchChoice.add(sRes.getString("sadp.none"));
		// Unlike the block mismatch choice, index 0 is UNMATCH_1, index 2 is UNMATCH_2, and the
		// middle index 1 is encoded as no bit.
		fArrowMismatchChoice.select(mapArrowMismatch(flags, false));

		arrowChoicePanel.add(fArrowMismatchLabel);
		arrowChoicePanel.add(fArrowMismatchChoice);

		enableChildItems(fArrowMatchCheckbox);


		//
		// Install the arrow processing panel.
		//
		
		delimTitle.add(arrowChoicePanel);


		//
		// Everything is positioned in the parent panel.
		//
		
		setLayout(new MWGridLayout(0, 1, 4, 4, 131072));
		add(delimTitle);
    }

    /**
     * Get the flags settings selected by the user.
     *
     * @return flags that correspond to the user's selections.  This value is
     *    a bitwise OR of the flags described for the constructor.
     */
    public int getValue()
    {
        int flags = 0;
        
        if (fTypeMatchCheckbox != null)
        {
            if (fTypeMatchCheckbox.getState())
            {
                flags |= BLOCK_DELIM_BALANCE;
            }
            // The value 6 sets bits 1 and 2 together.
            if (fArrowMatchCheckbox.getState())
            {
                // bits 1 and 2
                flags |= 6;
            }
            // The choices are encoded even when their checkbox is off, so disabled selections
            // still survive a getValue-to-constructor round trip.
            flags |= mapTypeMatch(fTypeMatchChoice.getSelectedIndex(), true);
            flags |= mapTypeMismatch(fTypeMismatchChoice.getSelectedIndex(), true);
            flags |= mapArrowMatch(fArrowMatchChoice.getSelectedIndex(), true);
            flags |= mapArrowMismatch(fArrowMismatchChoice.getSelectedIndex(), true);
        }
        return flags;
    }
    
    /**
     * From ItemListener
     */
    public void itemStateChanged(ItemEvent event)
    {
        if (event.getID() == ItemEvent.ITEM_STATE_CHANGED)
        {
            enableChildItems(event.getSource());
        }
    }
    
    
    // --------------------------------------------------------
    // Private methods
    // --------------------------------------------------------

    /**
     * Enable child items only if other items that they depend on are also
     * selected.
     */
    private void enableChildItems(Object eventSource)
    {
        // Events from any other source are ignored.
        if (eventSource == fTypeMatchCheckbox)
        {
            boolean s = fTypeMatchCheckbox.getState();
            fTypeMatchChoice.setEnabled(s);
            fTypeMismatchChoice.setEnabled(s);
            fTypeMatchLabel.setEnabled(s);
            fTypeMismatchLabel.setEnabled(s);
        }
        else if (eventSource == fArrowMatchCheckbox)
        {
            boolean s = fArrowMatchCheckbox.getState();
            fArrowMatchChoice.setEnabled(s);
            fArrowMismatchChoice.setEnabled(s);
            fArrowMatchLabel.setEnabled(s);
            fArrowMismatchLabel.setEnabled(s);
        }
    }
    
    /**
     * Map a user interface state to flag bits, or vice versa, for
     * block delimieter match settings.
     */
    private int mapTypeMatch(int value, boolean flagToIndex)
    {
        // When flagToIndex is true, a choice index is turned into flag bits. When it is false, an
        // index is extracted from flags. If both bits are set, HIGH is tested first, so flags
        // 0x3000 give index 1.
        if (flagToIndex)
        {
            return value == 1 ? BLOCK_DELIM_MATCH_HIGH :
                   value == 2 ? BLOCK_DELIM_MATCH_LOW :
                   0;
        }
        else
        {
            return (value & BLOCK_DELIM_MATCH_HIGH) != 0 ? 1 :
                   (value & BLOCK_DELIM_MATCH_LOW) != 0 ? 2 :
                   0;
        }
    }
    
    /**
     * Map a user interface state to flag bits, or vice versa, for
     * block delimieter mismatch settings.
     */
    private int mapTypeMismatch(int value, boolean flagToIndex)
    {
        if (flagToIndex)
        {
            return value == 1 ? BLOCK_DELIM_UNMATCH_1 :
                   value == 2 ? BLOCK_DELIM_UNMATCH_2 :
                   0;
        }
        else
        {
            // If both UNMATCH bits are set, index 1 wins.
            return (value & BLOCK_DELIM_UNMATCH_1) != 0 ? 1 :
                   (value & BLOCK_DELIM_UNMATCH_2) != 0 ? 2 :
                   0;
        }
    }
    
    /**
     * Map a user interface state to flag bits, or vice versa, for
     * arrow delimieter match settings.
     */
    private int mapArrowMatch(int value, boolean flagToIndex)
    {
        if (flagToIndex)
        {
            return value == 1 ? ARROW_DELIM_MATCH_HIGH :
                   0;
        }
        else
        {
            // Flags without ARROW_DELIM_MATCH_HIGH select index 0.
            return (value & ARROW_DELIM_MATCH_HIGH) != 0 ? 1 :
                   0;
        }
    }
    
    /**
     * Map a user interface state to flag bits, or vice versa, for
     * arrow delimieter mismatch settings.
     */
    private int mapArrowMismatch(int value, boolean flagToIndex)
    {
        if (flagToIndex)
        {
            return value == 0 ? ARROW_DELIM_UNMATCH_1 :
                   value == 2 ? ARROW_DELIM_UNMATCH_2 :
                   0;
        }
        else
        {
            // Flags with neither bit decode to index 1, so a value of 0 selects the middle item.
            // If both bits are set, UNMATCH_1 wins and gives index 0.
            return (value & ARROW_DELIM_UNMATCH_1) != 0 ? 0 :
                   (value & ARROW_DELIM_UNMATCH_2) != 0 ? 2 :
                   1;
        }
    }
}
