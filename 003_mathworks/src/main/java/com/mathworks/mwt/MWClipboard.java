package com.mathworks.mwt;

import com.mathworks.util.PlatformInfo;
import com.mathworks.util.XSelection;
import com.mathworks.util.XSelectionListener;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

// MWClipboard.  This is a singleton that uses the system clipboard
// (on platforms that work that way) or an XSelection and still keeps
// a private clipboard for data that can't be written to the
// system clipboard.
//
// The object returned by getContents is a CombinedTransferable
// that queries the system clipboard and then the private one.

public class MWClipboard 
{
    /**
     * Matching against this flavor in StringMimeSelection compares only the MIME type, not the
     * representation class.
     */
    public static final DataFlavor MATLAB_ARRAY_DATAFLAVOR;
    
    static
    {
        
        MATLAB_ARRAY_DATAFLAVOR = new DataFlavor("text/x-matlab-array", "MATLAB Array");

    }

    /**
     * Created lazily by getMWClipboard; the constructor is private.
     */
    private static MWClipboard sThis = null; // This is a Singleton.
    private static Clipboard sSystemClipboard = null;
    private static PrivateClipboardOwner sClipboardOwner = null;
    private static XSelectionListener sXSelectionListener = null;
    private static boolean fUsesXSelection = false;
    
    static
    {
        // On X Windows the XSelection replaces the system clipboard, so sSystemClipboard stays
        // null and getContents returns only private data.
        fUsesXSelection = PlatformInfo.isXWindows();
    }
    
    // The private clipboard has two parts:  one is a Clipboard (called
    // fVeryPrivateClipboard) that stays around for the life of this object.
    // 	
    // The other is fPrivateClipboard, which is filled with private data and is
    // dropped when the system clipboard or selection is lost.
    //
    private Clipboard fPrivateClipboard = null;
    private Clipboard fVeryPrivateClipboard = null;

    // getMWClipboard()  This is the only way to call public interface methods.
    static public MWClipboard getMWClipboard()
    {
        initialize();
        return sThis;
    }

    private MWClipboard()
    {
        // Exactly one of the pair sClipboardOwner/sSystemClipboard and sXSelectionListener is set.
        if ( fUsesXSelection == false )
        {
            sClipboardOwner = new PrivateClipboardOwner();
            sSystemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        }
        else
        {
            sXSelectionListener = new PrivateSelectionListener();
        }
        fVeryPrivateClipboard = new Clipboard("MWClipboard private Clipboard");
        // The private clipboard starts attached. It is set to null when ownership or the selection
        // is lost.
        fPrivateClipboard = fVeryPrivateClipboard;
    }


    private static void initialize()
    {
        if ( sThis == null ) {
            sThis = new MWClipboard();
        }
    }

    // Sets only the string contents; the private clipboard is set to null contents.
    synchronized public void setContents(String transferable, ClipboardOwner owner, 
    	XSelectionListener listener )
    {
        setContents(transferable, null, owner, listener);
    }

    synchronized public void setContents(String directTransferable, 
    	Transferable indirectTransferable, ClipboardOwner owner, XSelectionListener listener )
    {
        // Saves an external owner for use by privateOwner.
        //
        if ( owner != null && sClipboardOwner != null ) {
            sClipboardOwner.setExternalOwner(owner);
        }
        
        if ( fUsesXSelection == false )
        {
            // Passing sClipboardOwner makes the system call lostOwnership when another application
            // takes the clipboard, which drops the private data.
            sSystemClipboard.setContents(new StringSelection(directTransferable), sClipboardOwner);
        }
        else
        {
            XSelection.setSelection(directTransferable);
            XSelection.addXSelectionListener(sXSelectionListener);
            if ( listener != null )
            {
            	XSelection.addXSelectionListener(listener);
            }
        }

        
        // Reattaches after a loss, so new private data is kept again. Clipboard.setContents
        // notifies the previous owner if the owner differs.
        if ( fPrivateClipboard == null ) {
            fPrivateClipboard = fVeryPrivateClipboard;
        }
        fPrivateClipboard.setContents(indirectTransferable,owner);
    }

    // Note the possible problem here that one can get contents from
    // the public Clipboard but may not be able to paste them
    // into a given place.
    synchronized public Transferable getContents(Object requestor) 
    {
        Transferable systemTrans = null;
        Transferable privateTrans = null;
        if ( sSystemClipboard != null )
        {
            systemTrans = sSystemClipboard.getContents(requestor);
        }
        // Both entries may be null. CombinedTransferable skips null entries.
        if ( fPrivateClipboard != null )
        {
            privateTrans = fPrivateClipboard.getContents(requestor);
        }
        // The system contents come first, then the private ones.
        Transferable[] trans = new Transferable[] { systemTrans, privateTrans };
        return new CombinedTransferable(trans);
    }

    // Selections can be constructed on demand from a String arrayRep.
    //
    public static Transferable makeStringMimeSelection(String arrayRep, DataFlavor flavor)
    {
        return new StringMimeSelection(arrayRep, flavor);
    }
    
    // Drops the private clipboard when the system clipboard ownership is lost,
    // and passes the loss on to the external owner.
    // 
    private class PrivateClipboardOwner implements ClipboardOwner
    {
        private ClipboardOwner fExternalOwner = null;

        public void lostOwnership(Clipboard clipboard,
                                  Transferable contents) {

            // Stale private data must not be paired with another application's system contents.
            fPrivateClipboard = null;

            if ( fExternalOwner != null ) {
                fExternalOwner.lostOwnership(clipboard, contents);
            }

        }

        void setExternalOwner(ClipboardOwner externalOwner) 
        {
            fExternalOwner = externalOwner;
        }

        ClipboardOwner getExternalOwner() {
            return fExternalOwner;
        }


    }
    
    private class PrivateSelectionListener implements XSelectionListener
    {
        public void selectionLost()
        {
            fPrivateClipboard = null;
        }
    }

    // ----------------------------------------------------- //
    //                                                       //
    // CombinedTransferable   A private class to combine the //
    // public clipboard as it flows through the system with  //
    // a private clipboard that otherwise would get lost.    //
    //                                                       //
    // ----------------------------------------------------- //
    private static class CombinedTransferable implements Transferable 
    {

        private Transferable[] fTransferables;

        private CombinedTransferable(Transferable[] transferables) 
        {
            // This is an array of length 2: 0 is public, 1 is private.
            fTransferables = transferables;
        }


        // Returns the data of the first transferable, in array order,
        // that supports the flavor.

        public Object getTransferData (DataFlavor flavor)
                        throws UnsupportedFlavorException, IOException {

            Object result = null;
            for ( int i = 0; i < fTransferables.length; i++ ) {
                // The system transferable wins over the private one. If a supporting transferable
                // returns null, the next one is tried.
                if ( result == null 
                && fTransferables[i] != null
                && fTransferables[i].isDataFlavorSupported(flavor) ) {
                    result = fTransferables[i].getTransferData(flavor);
                }
            }

            // Null data from every supporting transferable is reported as an unsupported flavor.
            if ( result == null ) {
                throw new UnsupportedFlavorException(flavor);
            }
            return result;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Will return true if the
            // data flavor is supported by any of the transferables.
            boolean isSupported = false;
            for ( int i = 0; i < fTransferables.length; i++ ) {
                if ( isSupported == false 
                && fTransferables[i] != null
                && fTransferables[i].isDataFlavorSupported(flavor) ) {
                    isSupported = true;
                }
            }
            return isSupported;
        }

        public DataFlavor[] getTransferDataFlavors() {

            Vector flavors = new Vector();
            for ( int i = 0; i < fTransferables.length; i++ ) {
            	if ( fTransferables[i] != null )
            	{
            		DataFlavor[] member_flavors = fTransferables[i].getTransferDataFlavors();
            		for ( int j = 0; j < member_flavors.length; j++ ) {
            			flavors.addElement(member_flavors[j]);
            		}
            	} 	
            }


            // This may contain duplicates.
            //
            DataFlavor[] result = new DataFlavor[flavors.size()];
            for ( int i = 0; i < result.length; i++ )
            {
                result[i] = (DataFlavor)flavors.elementAt(i);
            }

            return result;
        }
    }

    // A class for creating selections from any text form arrayRep
    // and any mime-like flavor.
    // 
    private static class StringMimeSelection implements Transferable
    {
        private String fArrayRep;
        private DataFlavor fDataFlavor;

        private StringMimeSelection(String arrayRep, DataFlavor flavor)
        {
            fArrayRep = arrayRep;
            fDataFlavor = flavor;
        }

        public Object getTransferData(DataFlavor deliveryFlavor) throws UnsupportedFlavorException, IOException {
            // Any flavor with an equal MIME type gets the String, whatever representation class it
            // asks for.
            if (!deliveryFlavor.isMimeTypeEqual(fDataFlavor))
            {
                throw new UnsupportedFlavorException(deliveryFlavor);
            }
            return fArrayRep;
        }
        public boolean isDataFlavorSupported(DataFlavor flavorToCheck) {
            return flavorToCheck.isMimeTypeEqual(fDataFlavor);
        }
        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] { fDataFlavor } ;
        }
    }

}
