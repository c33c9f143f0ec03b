package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;

/**
 *
 * Class to save and initialize options in the General/Editor/Display
 * section of the preferences window.
 */
public class EditorPrefsDisplayPanel extends MWPanel
{
   /*
    * Singleton Prefs panel
    */
   private static EditorPrefsDisplayPanel sPrefsPanel = null;

   /*
    * Fields
    */
   private MWCheckbox fTabMode;
   private MWCheckbox fNotTabMode;
   private MWCheckbox fDataTips;
   private MWCheckbox fShowToolbar;
   private MWCheckbox fShowLineNumbers;
   private MWCheckbox fPrompt;

   /**
    * Constructor
    */
   public EditorPrefsDisplayPanel()
   {
      // The Documents Area
      MWGroupbox docGroup = new MWGroupbox(
            EditorApplication.intlString("pref.disp.OpeningFiles"),
            0);
      docGroup.setName("OpeningFiles");
      docGroup.setLayout((new MWGridLayout(0, 1, 0, 8, 65536)));
      // The two tab-mode boxes share one exclusive group, so exactly one is set. Only fTabMode is
      // saved; fNotTabMode is its opposite.
      boolean tabState = EditorOptions.isTabMode();

      MWExclusiveGroup exGroup = new MWExclusiveGroup();
      fTabMode = new MWCheckbox(EditorApplication.intlString("pref.disp.TabMode"), tabState, exGroup);
      fTabMode.setName("TabMode");
      fTabMode.setBehavior(1);

      fNotTabMode = new MWCheckbox(EditorApplication.intlString("pref.disp.NotTabMode"), !tabState, exGroup);
      fNotTabMode.setName("NotTabMode");
      fNotTabMode.setBehavior(1);

      exGroup.setSelectedItem(tabState ? fTabMode : fNotTabMode);

      docGroup.add(fTabMode);
      docGroup.add(fNotTabMode);


      // The Display Area
      MWGroupbox displayGroup = new MWGroupbox(
            EditorApplication.intlString("pref.disp.Display"),
            0);
      displayGroup.setName("Display");
      displayGroup.setLayout((new MWGridLayout(0, 1, 0, 8, 65536)));

      fShowToolbar = new MWCheckbox(EditorApplication.intlString("pref.disp.ShowToolbar"),
                                    EditorOptions.getShowToolbar());
      fShowToolbar.setName("ShowToolbar");

      fShowLineNumbers = new MWCheckbox(EditorApplication.intlString("pref.disp.ShowLineNumbers"),
                                        EditorOptions.getShowLineNumbers());
      fShowLineNumbers.setName("ShowLineNumbers");

      // Only display datatips in full MATLAB
      fDataTips = new MWCheckbox(EditorApplication.intlString("pref.disp.DataTips"),
                                 EditorOptions.getDataTips());
      fDataTips.setName("DataTips");

      displayGroup.add(fShowToolbar);
      displayGroup.add(fShowLineNumbers);
      // The DataTips box is always created so saveOptions can read it. In standalone it is never
      // shown and saves the value it was loaded with.
      if (!EditorApplication.isStandalone())
      {
         displayGroup.add(fDataTips);
      }

      // The Display prompt/title area
      MWGroupbox promptGroup = new MWGroupbox(
            EditorApplication.intlString("pref.disp.ShowPromptTitle"),
            0);
      promptGroup.setName("ShowPromptTitle");
      promptGroup.setLayout((new MWGridLayout(0, 1, 0, 8, 65536)));

      int namedBufferOption = EditorOptions.getNamedBufferOption();
      boolean state = false;
      // The box is checked only when the stored option is exactly NAMEDBUFFER_PROMPT.
      if (namedBufferOption == EditorOptions.NAMEDBUFFER_PROMPT)
      {
         state = true;
      }
      fPrompt = new MWCheckbox(EditorApplication.intlString("pref.disp.ShowPrompt"), state);
      fPrompt.setName("ShowPrompt");
      // The prompt is turned off only from the prompt itself, so the box is locked while it is on.
      fPrompt.setEnabled(!state);
      promptGroup.add(fPrompt);

      // Set up Prefs panel for Display pref group, and add to panel
      this.setLayout(new MWGridLayout(0, 1, 8, 8, 131072));
      this.add(docGroup);
      this.add(displayGroup);
      this.add(promptGroup);
   }

   /**
    * Singleton object creator
    * The old singleton object is released so that the garbage
    * collector can clean it up
    */
   public static MWPanel createPrefsPanel()
   {
      // Every call builds a new panel from the current options and replaces the old one;
      // commitPrefsChanges reads only the newest panel.
      if (sPrefsPanel != null)
      {
         sPrefsPanel = null;
      }
      sPrefsPanel = new EditorPrefsDisplayPanel();

      return sPrefsPanel;
   }

   /**
    * Static public method to commit changes to preferences
    */
   public static void commitPrefsChanges()
   {
      // Before any panel has been created this does nothing.
      if (sPrefsPanel != null)
      {
         sPrefsPanel.saveOptions();
      }
   }

   /**
    * Method to write to preferences
    */
   private void saveOptions()
   {
      EditorOptions.setTabMode(fTabMode.getState());
      EditorOptions.setShowToolbar(fShowToolbar.getState());
      EditorOptions.setShowLineNumbers(fShowLineNumbers.getState());
      EditorOptions.setDataTips(fDataTips.getState());
      // Only the checked state writes a value; an unchecked box leaves the stored option as it
      // was.
      if (fPrompt.getState())
      {
         EditorOptions.setNamedBufferOption(EditorOptions.NAMEDBUFFER_PROMPT);
      }
   }
}
