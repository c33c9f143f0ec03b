/*
 * Shows a dialog that lists the products reported by MATLAB's ver command and, on request,
 * compares their versions with a product list downloaded from a web server. invoke keeps one
 * dialog at a time through sUpdateCheck. The constructor shows a progress dialog; once MATLAB is
 * ready, CheckUpdateThread collects the installed products into fProductVector and calls
 * createDialog, which builds the table and replaces the progress dialog. Pressing the check button
 * runs checkForUpdates, which refills the static fWebList, fWebProducts and fIsValid through
 * getWebData and parseInfo. It then matches each installed row to a web item by product number, or
 * by name when there is no number, and writes the result into the table's third column. After a
 * successful check the same button opens a web page through MATLAB, and closing the dialog clears
 * the singleton so the next invoke builds a new one.
 */
package com.mathworks.ide.updates;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwt.dialog.MWAlert;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class UpdateCheck extends MJDialog
{
    static final String RESDIR = "com.mathworks.ide.updates.resources.";
    /**
     * The bundle is loaded once, when the class initializes. Every label, header and message in
     * the dialogs is a key in it, and getString throws MissingResourceException for a key the
     * bundle lacks.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR+"RES_UpdateCheck");

    /**
     * Acts as the gate between the steps of a check: getWebData sets it only when some text was
     * read, a parse failure clears it, and checkForUpdates touches the table only while it is
     * true. The web-side fields are static because getWebData and parseInfo are static, and
     * checkForUpdates resets all three before each check.
     */
    private static boolean fIsValid   = false;
    /**
     * Holds the raw text read from the server, appended chunk by chunk; parseInfo later splits it
     * into lines.
     */
    private static StringBuffer fWebList = null;
    private static WebItem[] fWebProds;
    /**
     * Holds the WebItem objects parsed from fWebList, in server order; during matching, the first
     * item that matches a product decides its status.
     */
    private static  Vector fWebProducts = new Vector();
    
    public String fUpdateTitle;
    public String fUpdateList;
    
    /**
     * Runs MATLAB commands with a completion observer, as the browser button does.
     */
    private Matlab fMatlab = new Matlab();
    
    public static StringBuffer fNewProds;
    public static StringBuffer fUpdatedProds;
    
    /**
     * Holds the installed products in ver order. Table row i shows element i, and checkForUpdates
     * relies on that index correspondence when it writes results.
     */
    private Vector fProductVector;
    private MJTable fProductTable;
    private MJButton fUpdateButton;
    private MJButton fCancelButton;
    private JPanel fPanel;
    private JLabel fLabel;
    private MyScrollPane fScrollPane;
    private UpdateTableModel fTableModel;
    /**
     * Owner used to place this dialog and the progress dialog and to parent the no-network alert;
     * when it is null, positionDialog places the dialog against the whole screen instead.
     */
    private Frame fFrame;
    private ProgressDialog fProgressDialog;

    /**
     * Main.
     */
    public static void main(String[] args)
    {
        MJFrame frame = new MJFrame();
        invoke(frame);
    }
    
    /**
     * Entrypoint for Matlab to singleton invoke UpdateCheck
     * @param Frame so can position dialog wrt it
     */
    public static void invoke(Frame frame)
    {
        // A non-null sUpdateCheck means a dialog is already open, since closeWindow is what clears
        // it. A second call therefore only raises that dialog instead of starting another ver
        // query.
        if (sUpdateCheck == null)
        {
            sUpdateCheck = new UpdateCheck(frame, sRes.getString("CheckForUpdates"));
        }
        else
        {
            sUpdateCheck.toFront();
        }
    }
    
    /**
     * Constructor instantiates the UpdateCheck
     */
    public UpdateCheck(Frame frame, String title)
    {
        // The dialog is non-modal, so MATLAB stays usable while the check runs.
        super(frame, title, false);
        fFrame = frame;
        // Registered here, not only in invoke, so a dialog built directly through the constructor
        // also counts as the singleton.
        sUpdateCheck = this;
        
        addWindowListener(new MyWindowListener(this));
        // Created after fFrame is set because ProgressDialog positions itself through
        // positionDialog, which reads fFrame. It becomes visible at once and stays up until
        // createDialog hides it.
        fProgressDialog = new ProgressDialog(this, frame, sRes.getString("CheckForUpdates"));
        getContentPane().setLayout(new BorderLayout(5,5));
        
        // The product scan and createDialog run only through this callback; when MATLAB is not
        // available, the result dialog is never built.
        if ((fMatlab != null) && Matlab.isMatlabAvailable())
        {
            Matlab.whenMatlabReady(new CheckUpdateThread());
        }
    }
    
    private static UpdateCheck sUpdateCheck = null;
    
    /**
     * Runnable handed to whenMatlabReady. It queries ver, turns each returned row into a
     * ProductElement, and then builds the dialog even when the query failed.
     */
    private class CheckUpdateThread implements Runnable
    {
        public void run()
        {
            try
            {
                
                // Created before the call so that, if ver or a cast throws, createDialog still
                // receives a non-null list, which may be empty or partial.
                fProductVector = new Vector();
                
                // Requests one output from ver. The code expects an array whose array elements
                // hold per-product arrays; any element that is not an array, at either level, is
                // skipped.
                Object obj = Matlab.mtFeval("ver", null, 1);
                final Object[] res = (Object[])obj;
                
                for (int i = 0; i < res.length; i++)
                {
                    if (res[i] instanceof Object[])
                    {
                        Object[] res2 = (Object[])(res[i]);
                        for (int j = 0; j < res2.length; j++)
                        {
                            if (res2[j] instanceof Object[])
                            {
                                Object[] res3 = (Object[])(res2[j]);
                                // Only the first four entries of each row are read. A non-String
                                // entry throws ClassCastException, which the catch below absorbs,
                                // ending the scan at that row.
                                String name = (String)res3[0];
                                String version = (String)res3[1];
                                String release = (String)res3[2];
                                String date = (String)res3[3];
                                
                                // Each product gets its fixed number now, so checkForUpdates can
                                // match by number and falls back to the name only when this is -1.
                                final ProductElement e = new ProductElement(name, version, release, date, getProductNumber(name));
                                fProductVector.addElement(e);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Errors are only printed; control falls through to createDialog with whatever
                // products were collected so far.
                e.printStackTrace();
            }
            createDialog();
        }
    }
    
    
    /**
     * Here we set up the GUI.
     */
    private void createDialog()
    {       
        // this string will be width constraining the dialog
        final StringBuffer sb = new StringBuffer("<html>");
        sb.append(sRes.getString("Instructions"));
        sb.append("</html>");
        final String MSG = sb.toString();
        
        fPanel = new JPanel(new BorderLayout(5,5));
        fPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        getContentPane().add(fPanel, BorderLayout.CENTER);
        
        // set up our own table model
        // first instantiate the model
        final int numRows = fProductVector.size();
        // must use enum instead of 3
        String[] headers = {
            sRes.getString("header.product"),
            sRes.getString("header.installed_version"),
            sRes.getString("header.available_version")
        };
        // The row count is fixed at numRows here, and getRowCount returns it however many rows
        // have been added. The loop below must therefore add exactly one row per product before
        // the table reads any cells.
        fTableModel =  new UpdateTableModel(this, numRows, 3, headers);
        fProductTable = new MJTable(fTableModel);
        
        // always put table in a scrollpane because its resizes it dynamically
        fScrollPane = new MyScrollPane(this, fProductTable);
                
        // set up the table model
        int scrollPaneWidth =  fScrollPane.getPreferredSize().width;
        // MyScrollPane always reports width 500, so the name column gets 500/4*2 = 250 pixels and
        // each version column gets 125.
        fProductTable.getColumnModel().getColumn(0).setPreferredWidth(scrollPaneWidth/4*2);
        fProductTable.getColumnModel().getColumn(1).setPreferredWidth(scrollPaneWidth/4);
        fProductTable.getColumnModel().getColumn(2).setPreferredWidth(scrollPaneWidth/4);
        // Selection and editing are switched off: the table is display-only, and its cells change
        // only through fTableModel.setValueAt.
        fProductTable.setRowSelectionAllowed(false);
        fProductTable.setColumnSelectionAllowed(false);
        fProductTable.setEnabled(false);
        
        // Rows are added in fProductVector order. The third cell starts empty and is filled in by
        // checkForUpdates.
        for (int i = 0 ; i < fProductVector.size(); i++)
        {
            final ProductElement e = (ProductElement)fProductVector.elementAt(i);
            final String elem[] = new String[3];
            elem[0] = e.getName();
            elem[1] = e.getVersion();
            elem[2] = new String();
            fTableModel.addElement(elem);
        }
        
        // The icon is loaded at runtime from a file path under the MATLAB root rather than from
        // the classpath.
        ImageIcon image = new ImageIcon(Matlab.matlabRoot() + "/java/src/com/mathworks/ide/updates/resources/webicon32.gif");
        fLabel = new JLabel(MSG, image, JLabel.LEFT);
        fLabel.setIconTextGap(5);
        
        fLabel.setHorizontalTextPosition(JLabel.RIGHT);
        fPanel.add(fLabel, BorderLayout.NORTH);
        fPanel.add(fScrollPane, BorderLayout.CENTER);
        
        // button panel     
        MyActionListener listener = new MyActionListener();
        
        fUpdateButton = new MJButton(sRes.getString("button.CheckForUpdates"));
        // The action command doubles as the button's mode: MyActionListener runs a check while it
        // equals "Check for Updates" and opens the browser otherwise.
        fUpdateButton.setActionCommand("Check for Updates");
        fUpdateButton.setName("Check for Updates");
        fUpdateButton.addActionListener(listener);
        
        fCancelButton = new MJButton(sRes.getString("button.Close"));
        fCancelButton.setName("Close");
        // No action command is set here; MyActionListener treats any source other than
        // fUpdateButton as a close.
        fCancelButton.addActionListener(listener);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(fUpdateButton);
        buttonPanel.add(fCancelButton);
        fPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        // The dialog is packed before positioning because positionDialog centres on the dialog's
        // current size.
        pack();
        positionDialog(this);
        // The progress dialog shown by the constructor is dismissed only now, when the result
        // dialog is ready to appear.
        fProgressDialog.setVisible(false);
        fProgressDialog.dispose();
        setVisible(true);
        setResizable(false);  // also kills the maximize button
    }
    
    /**
     * Positions the dialog over Matlab main window
     */
    private void positionDialog(MJDialog dialog)
    {
        Rectangle ownerBounds;
        if (fFrame == null)
        {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenDim = toolkit.getScreenSize();
            ownerBounds = new Rectangle(0, 0, screenDim.width, screenDim.height);
        }
        else
        {
            ownerBounds = fFrame.getBounds();
        }
        Dimension dlgSize = dialog.getSize();
        // Centres the dialog horizontally and puts its middle at one third of the owner's height,
        // clamped so it never starts left of or above 0. For example, an owner at x=100, y=100,
        // 1000x900 with a 520x300 dialog gives x = 100+500-260 = 340 and y = 100+300-150 = 250.
        ownerBounds.x = Math.max(0, ownerBounds.x + ownerBounds.width/2 - dlgSize.width/2);
        ownerBounds.y = Math.max(0, ownerBounds.y + ownerBounds.height/3 - dlgSize.height/2);
        dialog.setBounds(ownerBounds.x, ownerBounds.y, dlgSize.width, dlgSize.height);
    }
    
    // control the wait cursor for the dialog
    private void setWaitCursor(boolean on)
    {
        if (on)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        else
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }   
    
    // close this dialog
    private void closeWindow()
    {
        dispose();
        // Clearing sUpdateCheck after dispose lets the next invoke build a fresh dialog instead of
        // raising this disposed one.
        sUpdateCheck = null;
    }
    
    /**
     * Does the actual update check.  Notifies the user of
     * the results if appropriate.
     */
    private void checkForUpdates()
    {
        // The shared static state is reset first so a failed download or parse cannot leave items
        // from an earlier check in fWebProducts.
        fWebList = new StringBuffer("");
        fWebProducts = new Vector();
        fIsValid = false;
        
        getWebData();
        // Parsing runs only if getWebData read something. Any parse exception marks the whole
        // check invalid, so the table stays unchanged and the button stays in check mode for a
        // retry.
        if (fIsValid)
        {
            try
            {
                parseInfo();
            }
            catch (Exception e)
            {
                e.toString();
                fIsValid = false;
            }
        }
        
        if (fIsValid)
        {
            boolean anyUpdates = false;
            for (int i = 0; i < fProductVector.size(); i++)
            {
                boolean found = false;
                final ProductElement e = (ProductElement)fProductVector.elementAt(i);            
                // The inner loop stops at the first web item that matches by number, or by name
                // when the product has no number.
                for (int j = 0; j < fWebProducts.size(); j++)
                {
                    WebItem item = (WebItem)fWebProducts.elementAt(j);
                    boolean nameMatches = false;
                    if (e.getNumber() == -1)
                    {
                        // product number of ProductElement was not found
                        // access by name
                        if (e.getName().equals(item.getName()))
                        {
                            nameMatches = true;
                        }
                    }
                    else
                    {
                        // use product number
                        if (e.getNumber() == item.getNumber())
                        {
                            nameMatches = true;
                        }
                    }
                            
                    if (!nameMatches)
                    {
                        continue;
                    }
                    
                    // Versions are compared component by component. Only a web version that
                    // sorts after the installed one is flagged in red and counted as an update.
                    if (compareVersions(item.getVersion(), e.getVersion()) > 0)
                    {
                        // The web version is HTML-escaped because the cell is rendered as HTML.
                        // For example, installed 1.9 against web 1.10 shows 1.10 in bold red.
                        final StringBuffer sb = new StringBuffer("<html><font color=\"red\"><b> ");
                        sb.append(escapeHtml(item.getVersion()));
                        sb.append(" </b></font></html>");
                        // update on the web
                        fTableModel.setValueAt(sb.toString(), i, 2);
                        anyUpdates = true;
                    }
                    else
                    {
                        // A web version that is equal to or older than the installed one counts as
                        // up to date.
                        fTableModel.setValueAt("<html><font color=\"green\"> Up to date </font>", i, 2);
                    }
                    found = true;
                    break;  
                }
                // No web item matched this product, so the cell says so instead of staying empty.
                if (!found)
                {
                    fTableModel.setValueAt(" Not found ", i, 2);
                }
            }
            
            if (anyUpdates)
            {
                // The alert icon replaces the web icon only when at least one row has a newer
                // version on the server.
                fLabel.setText(new StringBuffer("<html>").append(sRes.getString("result.UpdatesAvailable")).append("</html>").toString());
                // need better way to do this
                fLabel.setIcon(new ImageIcon(Matlab.matlabRoot() + "/java/src/com/mathworks/mwt/dialog/resources/alerticon.gif"));
            }
            else
            {
                fLabel.setText(new StringBuffer("<html>").append(sRes.getString("result.ProductsUpToDate")).append("</html>").toString());
            }
            fLabel.revalidate();
            fPanel.add(fScrollPane, BorderLayout.CENTER);
            fPanel.revalidate();
            
            // Changing the action command puts the button into browser mode. This happens only
            // after a valid check, so a failed check leaves the button ready to try again.
            fUpdateButton.setText(sRes.getString("button.Webstore"));
            fUpdateButton.setName("Go to the Vendor Web Store");
            fUpdateButton.setActionCommand("Go to The Vendor Web Store");
            fUpdateButton.revalidate();
        }
    }   

    /**
     * Compares dot-separated versions, numerically where both parts are numbers.
     */
    private static int compareVersions(String a, String b)
    {
        // Parts missing on the shorter side count as "0", so "2.0" equals "2". A part where either
        // side is not an integer falls back to String.compareTo, so only the sign of the result is
        // meaningful. For example, "1.10" against "1.9" compares 1 with 1, then 10 with 9, and
        // returns 1, whereas a plain string compare would order "1.10" first.
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try
            {
                int na = Integer.parseInt(sa);
                int nb = Integer.parseInt(sb);
                c = na < nb ? -1 : (na > nb ? 1 : 0);
            }
            catch (NumberFormatException ex)
            {
                c = sa.compareTo(sb);
            }
            if (c != 0)
            {
                return c;
            }
        }
        return 0;
    }

    /**
     * Encodes plain text for display inside an HTML label.
     */
    private static String escapeHtml(String text)
    {
        // Replaces the five characters that HTML treats specially with entities and copies
        // everything else, so "R&D <2>" becomes "R&amp;D &lt;2&gt;".
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Get the current release info from the vendor web site
     */
    private static void getWebData()
    {
        // The method is static and works only on the shared static fields; checkForUpdates must
        // reset fWebList before calling it, because text is appended, never replaced.
        final String urlStr = getURLstr();
        
        /* read in from server */
        try
        {
            // Reads the response in 1024-byte chunks. Each chunk is converted to text with the
            // platform default charset and appended, and the buffer is reset so no bytes are
            // converted twice.
            ByteArrayOutputStream bWriter = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            InputStream reader = new URL(urlStr).openStream();
            try
            {
                        
            int numRead;
            while ((numRead = reader.read(buffer)) != -1)
            {
                bWriter.write(buffer, 0, numRead);
                fWebList.append(bWriter.toString());
                bWriter.reset();
            }
            }
            finally
            {
                reader.close();
            }
            // Only a non-empty response counts as valid.
            if (fWebList.length() > 0)
            {
                fIsValid = true;
            }
        }
        catch (Exception e)
        {
            // Any failure to open or read the stream shows the no-network alert, parented to the
            // open dialog's frame, and marks the check invalid.
            new MWAlert(sUpdateCheck.fFrame, sRes.getString("CheckForUpdates"), sRes.getString("result.NoNetwork"), 1);
            fIsValid = false;
        }
    }   
    
    /**
     * Parse the release info read in from the web server.
     *   
     * the server returns a list of lines in the form
     * <ID #> <product name> <Current Version>
     * Lines starting with # are skipped.
     * ID# uniquely ID's the product.
     */
    private static void parseInfo() throws Exception
    {
        String line;
        int count = 0;
        // Each line is trimmed before the test, so indented comment lines and whitespace-only
        // lines are skipped as well; every other line becomes a WebItem.
        StringReader sreader = new StringReader(fWebList.toString());
        BufferedReader reader = new BufferedReader(sreader);
                                
        line = reader.readLine();
        while (line != null)
        {
            line = line.trim();
            // does this line start with # ?
            if ((line.startsWith("#") == true) || (line.length() == 0))
            {
                line = reader.readLine();
                continue;
            }
            
            fWebProducts.addElement(new WebItem(line));
            
            line = reader.readLine();
            count++;
        }
                
        reader.close();
    }

    /**
     * Get the product from the web list with the given
     * product number.  Return null if this product number is
     * not found.
     */
    private static WebItem getWebIndex(int n)
    {
        // Scans linearly from index 0 and returns the first item with that number. item becomes
        // null past the end of the list, which ends the loop, so an empty list also returns null.
        int i = 0;
        WebItem item = i < fWebProducts.size() ? (WebItem)fWebProducts.elementAt(i) : null;
        while (item != null)
        {
            if (item.getNumber() == n)
            {
                return item;
            }
            else
            {
                i++;
                item = i < fWebProducts.size() ? (WebItem)fWebProducts.elementAt(i) : null;
            }
        }
        return null;
    }
    
    /** 
     * Returns the URL string to query
     */
    private static String getURLstr()
    {
        StringBuffer sURL;
      
        //version checker cgi
        String vURL = "http://www.vendor.example/cgi-bin/get_products_by_release.cgi";
        sURL = new StringBuffer(vURL);
      
        // Returns the fixed address unchanged; no query parameters are added.
        return sURL.toString();
    }
    
    /**
     * Returns the product number that exactly matches the input
     * string. -1 if not found.
     */
    private int getProductNumber(String product)
    {
        // Names are compared exactly and case-sensitively, in order. Any name not listed returns
        // -1, which makes checkForUpdates fall back to comparing names. The numbers are not
        // contiguous, so they cannot be derived from a name's position in this list.
        if (product.equals("MATLAB"))
        {
            return 1;
        }
        else
        {
            if (product.equals("Simulink"))
            {
                return 2;
            }
        }
        if (product.equals("Control System Toolbox"))
        {
            return 3;
        }
        if (product.equals("System Identification Toolbox"))
        {
            return 4;
        }
        if (product.equals("Robust Control Toolbox"))
        {
            return 5;
        }
        if (product.equals("Optimization Toolbox"))
        {
            return 6;
        }
        if (product.equals("Spline Toolbox"))
        {
            return 7;
        }
        if (product.equals("Signal Processing Toolbox"))
        {
            return 8;
        }
        if (product.equals("Excel Link"))
        {
            return 9;
        }
        if (product.equals("Mu-Analysis and Synthesis Toolbox"))
        {
            return 10;
        }
        if (product.equals("Mapping Toolbox"))
        {
            return 11;
        }
        if (product.equals("Neural Network Toolbox"))
        {
            return 12;
        }
        if (product.equals("Simulink Performance Tools"))
        {
            return 13;
        }
        if (product.equals("Real-Time Workshop"))
        {
            return 14;
        }
        if (product.equals("Symbolic Math Toolbox"))
        {
            return 15;
        }
        if (product.equals("Extended Symbolic Math"))
        {
            return 16;
        }
        if (product.equals("Image Processing Toolbox"))
        {
            return 17;
        }
        if (product.equals("Nonlinear Control Design Blockset"))
        {
            return 18;
        }
        if (product.equals("Statistics Toolbox"))
        {
            return 19;
        }
        if (product.equals("Model Predictive Control Toolbox"))
        {
            return 22;
        }
        if (product.equals("Fuzzy Logic Toolbox"))
        {
            return 23;
        }
        if (product.equals("DSP Blockset"))
        {
            return 24;
        }
        if (product.equals("Fixed-Point Blockset"))
        {
            return 25;
        }
        if (product.equals("MATLAB Compiler"))
        {
            return 28;
        }
        if (product.equals("LMI Control Toolbox"))
        {
            return 29;
        }
        if (product.equals("Financial Toolbox"))
        {
            return 30;
        }
        if (product.equals("Partial Differential Equation Toolbox"))
        {
            return 31;
        }
        if (product.equals("Real-Time Workshop Ada Coder"))
        {
            return 33;
        }
        if (product.equals("Wavelet Toolbox"))
        {
            return 35;
        }
        if (product.equals("Communications Toolbox"))
        {
            return 36;
        }
        if (product.equals("MATLAB C/C++ Math Library"))
        {
            return 37;
        }
        if (product.equals("Stateflow"))
        {
            return 38;
        }
        if (product.equals("Stateflow Coder"))
        {
            return 39;
        }
        if (product.equals("Power System Blockset"))
        {
            return 40;
        }
        if (product.equals("Database Toolbox"))
        {
            return 41;
        }
        if (product.equals("MATLAB Web Server"))
        {
            return 42;
        }
        if (product.equals("MATLAB C/C++ Graphics Library"))
        {
            return 43;
        }
        if (product.equals("MATLAB Report Generator"))
        {
            return 44;
        }
        if (product.equals("Simulink Report Generator"))
        {
            return 45;
        }
        if (product.equals("Dials and Gauges Blockset"))
        {
            return 46;
        }
        if (product.equals("Data Acquisition Toolbox"))
        {
            return 47;
        }
        if (product.equals("Real-Time Windows Target"))
        {
            return 48;
        }
        if (product.equals("MATLAB Runtime Server"))
        {
            return 49;
        }
        if (product.equals("Datafeed Toolbox"))
        {
            return 50;
        }
        if (product.equals("GARCH Toolbox"))
        {
            return 51;
        }
        if (product.equals("Financial Time Series Toolbox"))
        {
            return 52;
        }
        if (product.equals("CDMA Reference Blockset"))
        {
            return 53;
        }
        if (product.equals("Motorola DSP Developers Kit"))
        {
            return 54;
        }
        if (product.equals("Filter Design Toolbox"))
        {
            return 55;
        }
        if (product.equals("xPC Target"))
        {
            return 56;
        }
        if (product.equals("Requirements Management Interface"))
        {
            return 57;
        }
        if (product.equals("Financial Derivatives Toolbox"))
        {
            return 58;
        }
        if (product.equals("Communications Blockset"))
        {
            return 59;
        }
        if (product.equals("Curve Fitting Toolbox"))
        {
            return 60;
        }
        if (product.equals("Developers Kit for TI DSP"))
        {
            return 61;
        }
        if (product.equals("Instrument Control Toolbox"))
        {
            return 62;
        }
        if (product.equals("xPC Target Embedded Option"))
        {
            return 63;
        }
        if (product.equals("SimMechanics"))
        {
            return 64;
        }
        if (product.equals("Real-Time Workshop Embedded Coder"))
        {
            return 65;
        }
        if (product.equals("Virtual Reality Toolbox"))
        {
            return 66;
        }
        if (product.equals("MATLAB Excel Builder"))
        {
            return 67;
        }
        if (product.equals("Model-Based Calibration Toolbox"))
        {
            return 68;
        }
        if (product.equals("Embedded Target for Motorola MPC555"))
        {
            return 69;
        }
        if (product.equals("Aerospace Blockset"))
        {
            return 70;
        }
        if (product.equals("MATLAB COM Builder"))
        {
            return 71;
        }
        if (product.equals("Embedded Target for TI C6000 DSP"))
        {
            return 72;
        }
        if (product.equals("MATLAB Link for Code Composer Studio"))
        {
            return 73;
        }
        return -1;
    }
    
    /**
     * Non-modal notice shown while the ver query runs. It makes itself visible in its own
     * constructor, and createDialog hides and disposes it.
     */
    private static class ProgressDialog extends MJDialog
    {
        private UpdateCheck owner;

        public ProgressDialog(UpdateCheck uc, Frame frame, String title)
        {
            super(frame, title, false);
            owner = uc;
            
            getContentPane().setLayout(new BorderLayout(5,5));
            JLabel infoLabel = new JLabel(sRes.getString("progress_string"));
            JPanel panel = new JPanel(new BorderLayout(5,5));
            panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            panel.add(infoLabel, BorderLayout.CENTER);
            getContentPane().add(panel, BorderLayout.CENTER);
            pack();
            // Uses the owning UpdateCheck's positioning, which reads that object's fFrame.
            uc.positionDialog(this);
            setVisible(true);
            setResizable(false);
        }
    }
    
    
    /**
     * Record of one ver row plus the product number looked up for its name; -1 marks a name that
     * getProductNumber does not list.
     */
    private class ProductElement
    {
        private String fName;
        private String fVersion;
        private String fRelease;
        private String fDate;
        private int fNumber; 
        
        public ProductElement(String name, String version, String release, String date, int num)
        {
            fName = name;
            fVersion = version;
            fRelease = release;
            fDate = date;
            fNumber = num;
        }
        
        public String getName()
        {
            return fName;
        }
        
        public String getVersion()
        {
            return fVersion;
        }
        
        public String getRelease()
        {
            return fRelease;
        }
        
        public String getDate()
        {
            return fDate;
        }
        
        public int getNumber()
        {
            return fNumber;
        }
    }

    private class MyActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // Only fUpdateButton carries two actions, told apart by its current action command.
            // Every other source, which here is the Close button, closes the dialog.
            if (ae.getSource() == fUpdateButton)
            {
                if (fUpdateButton.getActionCommand().equals("Check for Updates") == true)
                {
                    // The check runs synchronously on the event thread, network read included, so
                    // the wait cursor is reset as soon as it returns.
                    setWaitCursor(true);
                    checkForUpdates();
                    setWaitCursor(false);
                }
                else
                {
                    try
                    {   
                        setWaitCursor(true);
                        // eval runs the web command in MATLAB and reports back to
                        // BrowserCompletionObserver, which clears the wait cursor set just before.
                        fMatlab.eval("web http://www.vendor.example/web_downloads/ -browser", new BrowserCompletionObserver());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                closeWindow();
            }
        }
    }
    
    private class BrowserCompletionObserver implements CompletionObserver
    {
        public void completed(int id, Object obj)
        {
            // Runs when MATLAB finishes the browser command.
            UpdateCheck.this.setWaitCursor(false);
        }
    }
    
    private static class MyWindowListener extends WindowAdapter
    {
        private UpdateCheck owner;
        
        public MyWindowListener(UpdateCheck uc)
        {
            owner = uc;
        }
        
        public void windowClosing(WindowEvent we)
        {
            // Window closing goes through closeWindow, so sUpdateCheck is cleared just as with the
            // Close button.
            owner.closeWindow();
        }
    }
    
    private static class MyScrollPane
        extends MJScrollPane
    {
        private UpdateCheck owner;

        public MyScrollPane(UpdateCheck uc, Component component)
        {
            super(component);
            owner = uc;
        }
        
        public Dimension getPreferredSize()
        {
            // scrollpane for the table of product info
            // want the table to take up as much room as possible so 
            // there is no scrolling if possible
            // max height is 200, otherwise dynamically resize height to row number
            int maxHeight = 200;
            // Width is fixed at 500. Height is 20 pixels per installed product, capped at 200: 7
            // products give 140, and 15 give 200, with scrolling for the rest.
            int height = owner.fProductVector.size()*20;
            if (height > maxHeight)
            {
                height = maxHeight;
            }
            
            return new Dimension(500, height);
        }
    }
    
    /**
     * Keeps its own Vector of String[3] rows instead of DefaultTableModel's storage, and overrides
     * the accessors to read that Vector.
     */
    private static class UpdateTableModel
        extends DefaultTableModel
    {
        private UpdateCheck owner;
        private Vector fFileVector;
        private String[] fColumnHeaders;
        private int fRows;
        private int fColumns;
        public UpdateTableModel(UpdateCheck uc, int rows, int cols, String[] columnHeaders)
        {
            owner = uc;
            fFileVector = new Vector();
            fRows = rows;
            fColumns = cols;
            fColumnHeaders = columnHeaders;
        }   
        
        public int getRowCount()
        {
            // Returns the count given at construction, not fFileVector's size, so getValueAt fails
            // for any row counted here that has not yet been added.
            return fRows;
        }
        
        public int getColumnCount()
        {
            // The column count follows the header array.
            return fColumnHeaders.length;   
        }
        
        //   cells are not editable       
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }
        public Object getValueAt(int row, int col)
        {
            String[] elem = (String[])fFileVector.elementAt(row);
            return elem[col];
        }
        public String getColumnName(int col)
        {
            return fColumnHeaders[col];
        }
        public void setValueAt(Object obj, int row, int col)
        {
            // Writes into the row array in place, stores the same array back, and fires a full
            // data-changed event so the whole table repaints. obj must be a String.
            final String[] elem = (String[])fFileVector.elementAt(row);
            elem[col] = (String)obj;
            fFileVector.setElementAt(elem, row);
            fireTableDataChanged();
        }
        public Vector getAllElements()
        {
            return fFileVector;
        }
        public String[] getElementAt(int i)
        {
            return (String[])fFileVector.elementAt(i);   
        }
        public void addElement(String[] elem)
        {
            // Appends a row and fires a full refresh. Rows must arrive in fProductVector order,
            // because checkForUpdates writes results by that index.
            fFileVector.addElement(elem);
            fireTableDataChanged();
        }
    }
}
