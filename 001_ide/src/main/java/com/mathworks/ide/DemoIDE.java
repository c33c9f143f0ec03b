/*
 * Shows a panel listing application class names, an appearance menu and buttons, and starts any
 * chosen class by calling its static main. The panel registers itself as the listener for every
 * control, so actionPerformed routes by action command and itemStateChanged routes by event
 * source. Choosing list items enables Launch, and either Launch or a list action calls
 * launchItems. The main method wraps the panel in a frame.
 */
package com.mathworks.ide;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;

/*------- Demo IDE ---------*/
public class DemoIDE extends MWPanel implements ActionListener, ItemListener
{
    /**
     * Holds fully qualified class names; its action command is "Launch", so a list action takes
     * the same path as the Launch button.
     */
    private MWTList fDemoList;
    private MWButton fLaunchButton;
    private MWButton fQuitButton;
    private MWChoice fAppearanceMenu;

    /**
     * Walks the selection with first/next until -1, so selecting entries 0 and 3 runs two mains in
     * that order; each failure is caught and printed, so one bad class does not stop the rest.
     */
    private void launchItems(){
	// invoke the static main(String[]) of each selected class
	for (int i=fDemoList.getFirstSelectedItem(); i != -1;
	     i=fDemoList.getNextSelectedItem(i)) {
	    String item = fDemoList.getItemString(i);
	    try {
		Class cl = Class.forName(item);
                Class[] paramtype = new Class[1];
		// This binary name resolves to String[].class, which getMethod needs to find
		// main(String[]).
		paramtype[0] = Class.forName("[Ljava.lang.String;");
                Method m = cl.getMethod("main", paramtype);
                Object[] args = new Object[1];
                args[0] = new String[0];
                // The receiver is null because main is static; args holds the empty String[] as
                // the single argument.
                m.invoke(null, args);
	    } catch (Exception e){
		e.printStackTrace();
	    }
	}
    }

    /**
     * Converts menu index to appearance code: 0 gives 1, 1 gives 2, 2 gives 0;
     * initializeAppearance applies the inverse.
     */
    private void appearanceChange(){
	int cur = fAppearanceMenu.getSelectedIndex();
	if (cur == 0){
	    PlatformInfo.setAppearance(1);
	}else{
	    if (cur == 1){
		PlatformInfo.setAppearance(2);
	    }else{
		if (cur == 2){
		    PlatformInfo.setAppearance(0);
		}
	    }
	}
    }

    /**
     * The action listener for the buttons and the list.
     */
    public void actionPerformed(ActionEvent e)
    {
	// Launch can come from the button or the list; Garbage forces a collection and then runs
	// pending finalizers.
	String cmd = e.getActionCommand();
        if (cmd == "Launch") {
	    launchItems();
        }else{ if (cmd == "Quit") {
	    System.exit(0);
        }else{ if (cmd == "Garbage") {
	    System.gc();
	    System.runFinalization();
        }}}
    }

    private void hiliteLaunchButton(){
	// Launch stays usable only while something is selected.
	fLaunchButton.setEnabled(fDemoList.hasSelection());
    }

    public void itemStateChanged(ItemEvent e){
	if (e.getItemSelectable() == fDemoList){
	    hiliteLaunchButton();
	}else{ if (e.getItemSelectable() == fAppearanceMenu){
	    appearanceChange();
	}}
    }

    public void setEnabled(boolean enable) {
	super.setEnabled(enable);
        // Re-enabling restores Launch from the current selection instead of forcing it on.
        if (enable) {
	    hiliteLaunchButton();
	} else {
	    fLaunchButton.setEnabled(enable);
	}
        if (fQuitButton != null) {
	    fQuitButton.setEnabled(enable);
	}
        fAppearanceMenu.setEnabled(enable);
    }

    public Insets getInsets() {
        // Adds a 5-pixel margin on the left and right only.
        return new Insets(0,5,0,5);
    }

    public void update(Graphics g) {
	// Skips the default background clearing and paints directly over it, which suits this
	// non-opaque panel.
	paint(g);
    }

    /**
     * Insertion order sets the list indices that launchItems reads back.
     */
    private void populateList(){
	// fDemoList populated manually

	fDemoList.add("com.mathworks.ide.desktop.MLDesktop");
	fDemoList.add("com.mathworks.ide.browsers.PathBrowser");
	fDemoList.add("com.mathworks.ide.browsers.FileBrowser");
	fDemoList.add("com.mathworks.ide.editor.EditorApplication");
	fDemoList.add("com.mathworks.ide.layout.LayoutEditor");
	fDemoList.add("com.mathworks.ide.inspector.Inspector");
 	fDemoList.add("com.mathworks.ide.objectbrowser.ObjectBrowser");
 	fDemoList.add("com.mathworks.ide.workspace.WorkspaceBrowser");
 	fDemoList.add("com.mathworks.ide.help.HelpBrowser");
	fDemoList.add("com.mathworks.test.ThreadList");
	fDemoList.add("com.mathworks.test.PropertyList");
	fDemoList.add("com.mathworks.test.ObjectRegistrySniffer");
    }

    private void initializeAppearance(){
	int appear = PlatformInfo.getAppearance();
	if (appear == 1){
	    fAppearanceMenu.select(0);
	}else{ if (appear == 2){
	    fAppearanceMenu.select(1);
	}else{ if (appear == 0){
	    // Any other code leaves the menu selection unchanged.
	    fAppearanceMenu.select(2);
	}}}
    }

    public DemoIDE()
    {
	setOpaque(false);
	setSize(400,300);
	setLayout(new BorderLayout());

	fDemoList = new MWTList();
	fDemoList.addActionListener(this);
	fDemoList.setActionCommand("Launch");
	fDemoList.addItemListener(this);
	fDemoList.setWholeItemHilite(true);
	fDemoList.setWholeItemSelect(true);
	fDemoList.setHiliteItemHilite(true);
	fDemoList.setMultiSelection(true);
	fDemoList.setHeader("Pick an application:");
	fDemoList.setFont(new Font("Dialog", Font.PLAIN, 12));
	add(fDemoList, BorderLayout.CENTER);

	MWPanel southPanel = new MWPanel();
	southPanel.setLayout(new BorderLayout());
	add(southPanel, BorderLayout.SOUTH);

	MWPanel buttonPanelWest = new MWPanel();
	buttonPanelWest.setLayout(new FlowLayout(FlowLayout.LEFT));
	southPanel.add(buttonPanelWest, BorderLayout.WEST);

	MWPanel buttonPanelEast = new MWPanel();
	buttonPanelEast.setLayout(new FlowLayout(FlowLayout.RIGHT));
	southPanel.add(buttonPanelEast, BorderLayout.EAST);

	fAppearanceMenu = new MWChoice();
	fAppearanceMenu.add("Windows");
	fAppearanceMenu.add("Unix");
	fAppearanceMenu.add("Macintosh");
	fAppearanceMenu.addItemListener(this);
	fAppearanceMenu.setEnabled(true);
	buttonPanelWest.add(fAppearanceMenu);

	// On platform code 0 the fQuitButton slot holds a Garbage button that runs the collector;
	// elsewhere it holds Quit, which exits the process.
	if (PlatformInfo.getPlatform() == 0){
	    fQuitButton = new MWButton("Garbage");
	    fQuitButton.addActionListener(this);
	    fQuitButton.setEnabled(true);
	    fQuitButton.setActionCommand("Garbage");
	    buttonPanelEast.add(fQuitButton);
	}else{
	    fQuitButton = new MWButton("Quit");
	    fQuitButton.addActionListener(this);
	    fQuitButton.setEnabled(true);
	    fQuitButton.setActionCommand("Quit");
	    buttonPanelEast.add(fQuitButton);
	}

	fLaunchButton = new MWButton("Launch");
	fLaunchButton.addActionListener(this);
	// Starts disabled because the list has no selection yet.
	fLaunchButton.setEnabled(false);
	fLaunchButton.setActionCommand("Launch");
	buttonPanelEast.add(fLaunchButton);

	// Runs after every control exists, since both methods touch fDemoList or fAppearanceMenu.
	populateList();
	initializeAppearance();

    }

    public static void main(String[] args)
    {
	MWFrame frame = new MWFrame("Demo IDE");
	frame.setSize(400,300);
	DemoIDE contentPane = new DemoIDE();
        frame.add(contentPane, BorderLayout.CENTER);
	frame.addWindowListener(new MWWindowActivater(contentPane));
	frame.addComponentListener(new MWWindowResizer(300,120));
	frame.show();
    }

}
/*------- End Demo IDE ---------*/
