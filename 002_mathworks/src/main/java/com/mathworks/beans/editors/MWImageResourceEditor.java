package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;

import java.awt.Frame;
import java.awt.Image;

/**
 * The editor for image resources.  This allows the user to choose a GIF or JPG
 * image from a file for storage in a <code>MWImageResource</code> property,
 * or to pick a name from a list of named images attached to the editor.
 * <p>
 * <code>getAsText</code>, <code>setAsText</code>, and
 * <code>getTags</code> work with the list of attached named
 * MWImageResources as well as the built-in options to clear the image
 * or to set it from a file.
 *
 * @see com.mathworks.mwt.MWImageResource
 * @see com.mathworks.beans.editors.EnumEditor
 */
public class MWImageResourceEditor
    extends EnumEditor
{
    /**
     * Text to display to the user in the properties table to indicate that
     * the icon resource should be <code>null</code>.
     */
    public static final String NONE = "None";
    /**
     * Text to display to the user in the properties table to indicate that
     * the icon resource should be set from a user-specified file.
     */
    public static final String FROM_FILE = "From File...";
    /**
     * The key to use when getting or setting the <code>MWImageResourceNameTagPair</code>
     * objects attached to this editor.
     */
    public static final String VALUE_KEY = "NamedResources";

    /**
     * Shared by every editor instance and loaded at most once, in initIcons.
     */
    private static Image sEditorIcon = null;

    private MWImageResourceNameTagPair[] fTaggedValues;
    private String   fCurrentDir;
    private String   fCurrentFileName;
    private Frame fFrame;

    public String getAsText()
    {
        // Any value that is not an MWImageResource, including null, shows as NONE.
        String tag = NONE;
        if (getValue() instanceof MWImageResource)
        {
            String resourceName
                = ((MWImageResource)(getValue())).getResourceName();
            tag = findTag(resourceName);
            if (tag == null)
            {
                // Without a matching tag, the last path segment is shown. For example,
                // "img/a/b.gif" gives "b.gif", and "C:\x\c.jpg" gives "c.jpg". A backslash is only
                // searched for when there is no '/'.
                int lastIndex = resourceName.lastIndexOf('/');
                if (lastIndex == -1)
                    lastIndex = resourceName.lastIndexOf('\\');
                
                if (lastIndex != -1)
                    tag = resourceName.substring(lastIndex + 1);
                else
                    tag = resourceName;
            }
        }
        
        return tag;
    }
    
    public void setAsText(String tag)
    {
        // Choosing NONE or a named tag forgets the last file location, so the next From File
        // dialog does not reopen it.
        if (tag.equals(NONE))
        {
            fCurrentDir = null;
            fCurrentFileName = null;
            setValue(null);
        }
        else if (tag.equals(FROM_FILE))
        {
            setFromFile();
        }
        else
        {
            fCurrentDir = null;
            fCurrentFileName = null;
            // A tag that matches no attached pair gives a resource built from a null name.
            setValue(new MWImageResource(findResource(tag)));
        }
    }

    private void setFromFile()
    {
        // Without a frame no dialog can be shown, so the value is cleared instead.
        if (fFrame != null)
        {
            // The dialog's current directory is static and shared. It is saved here so a cancel
            // can put it back.
            String savedDir = MWFileDialog.getCurrentDirectory();
            String[] acceptExtensions = {".gif", ".jpg"};
            MWFileFilter filter = new MWFileFilter(acceptExtensions);
            MWFileDialog dlg = new MWFileDialog(fFrame,
                                                "Select a GIF or JPG file",
                                                0,
                                                filter);
            // The dialog reopens at the directory and file of the last successful choice.
            if (fCurrentDir != null)
                MWFileDialog.setCurrentDirectory(fCurrentDir);
            if (fCurrentFileName != null)
                dlg.setFile(fCurrentFileName);
            dlg.setVisible(true);
            if (dlg.getFile() == null)
            {
                // The dialog was cancelled; put back the directory that was
                // current before it was shown.
                if (PlatformInfo.getAppearance() != 0)
                    MWFileDialog.setCurrentDirectory(savedDir);
            }
            else
            {
                fCurrentFileName = dlg.getFile();
                fCurrentDir = dlg.getDirectory();
                // The path is the directory and file name joined as is; no separator is inserted
                // between them.
                setValue(new MWImageResource(fCurrentDir + fCurrentFileName));
            }
        }
        else
        {
            setValue(null);
        }
    }

    /**
     * The layout is always NONE first, FROM_FILE last, and the attached tags in between in order.
     * For example, three pairs give five tags.
     */
    public String[] getTags()
    {
        int numTaggedValues = (fTaggedValues != null) ? fTaggedValues.length + 2 : 2;
        String[] tags = new String[numTaggedValues];

        tags[0] = NONE;
        tags[tags.length - 1] = FROM_FILE;

        if (numTaggedValues > 2)
            for (int i = 0; i < numTaggedValues - 2; i++)
                tags[i + 1] = fTaggedValues[i].getTag();
        return tags;
    }

    /**
     * The first pair whose resource name matches wins; null means no match.
     */
    private String findTag(String resourceName)
    {
        String tag = null;

        if (fTaggedValues != null)
            for (int i=0; i < fTaggedValues.length; i++)
                {
                    if (resourceName.equals(fTaggedValues[i].getResourceName()))
                        {
                            tag = fTaggedValues[i].getTag();
                            break;
                        }
                }
        return tag;
    }
    /**
     * The first pair with an equal tag wins; null means the tag is unknown.
     */
    private String findResource(String tag)
    {
        String resource = null;

        if (fTaggedValues != null)
            for (int i=0; i < fTaggedValues.length; i++)
                {
                    if (tag.equals(fTaggedValues[i].getTag()))
                        {
                            resource = fTaggedValues[i].getResourceName();
                            break;
                        }
                }
        return resource;
    }


    private void initIcons()
    {
        if (sEditorIcon == null)
            {
                // waitForPendingImages runs before the icon is handed out by getIcon.
                ResLoader rld = new ResLoader(MWImageResourceEditor.class);
                sEditorIcon = rld.loadImage("resources/ImageResourceIcon.gif");
                rld.waitForPendingImages();
            }
    }
    
    public Image getIcon()
    {
        initIcons();
        return sEditorIcon;
    }

    public void setFrame(Frame frame)
    {
        fFrame = frame;
    }

    public boolean hasAttachedData()
    {
        // Always true, so callers supply the named pairs under VALUE_KEY through setData.
        return true;
    }
    
    public String getDataKey()
    {
        return VALUE_KEY;
    }
    
    public void setData(Object data)
    {
        // Anything other than a pair array, including null, is ignored and the current list is
        // kept.
        if (data instanceof MWImageResourceNameTagPair[])
            fTaggedValues = (MWImageResourceNameTagPair[])data;
    }
}
