/*
 * Wraps an AWT FileDialog so a file can be picked to load or save, with an MWFileFilter applied
 * except on X Windows. show() takes one of two paths. On Windows, when an ActionListener was
 * supplied, a native Windows dialog runs on a new thread, writes the chosen directory and file
 * back into this wrapper, and then notifies the listener. Otherwise the AWT dialog is shown in
 * place and disposed afterwards. Every instance shares the static sCurrentDirectory: each dialog
 * opens there, and each successful pick updates it.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.MatlabWindowBlocker;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class MWFileDialog
{
  /**
   * These match the values of FileDialog.LOAD and FileDialog.SAVE, so the mode is passed straight
   * to the AWT constructor; the native path compares against LOAD to choose between an open and a
   * save dialog.
   */
  public static final int LOAD = 0;
  public static final int SAVE = 1;

  private MWFileFilter fMWFileFilter;
  private String fTitle;
  private FileDialog fDialog;
  private Frame fFrame;
  /**
   * Stays null for the Dialog-parent constructors, which keeps their show() on the AWT path.
   */
  private ActionListener fAl;

  /**
   * Null until the first successful pick; once set it always ends with File.separator.
   */
  private static String sCurrentDirectory;

  private static class AWTFileDialog extends FileDialog
  {
    private MWFileDialog fOwner;
    private MatlabWindowBlocker fBlocker;
    /**
     * Native handle of this dialog's peer; it stays 0 when the lookup fails, and addNotify and
     * removeNotify branch on that.
     */
    private int hWnd;
    private int hWndParent;
    private boolean blockMatlab;

    public AWTFileDialog(MWFileDialog owner, Frame parent, String title, int mode)
    {
      this(owner, parent, title, mode, true);
    }

    public AWTFileDialog(MWFileDialog owner, Frame parent, String title, int mode,
                         boolean blockMatlab)
    {
      super(parent, title, mode);
      fOwner = owner;
      // If the parent's handle cannot be found, the exception is swallowed and hWndParent stays 0.
      this.blockMatlab = false;
      if (blockMatlab) {
        this.blockMatlab = true;
        try {
          hWndParent = NativeJava.hWndFromComponent(parent);
        } catch (Exception exc) {
        }
        fBlocker = new MatlabWindowBlocker();
        this.addComponentListener(fBlocker);
      }
    }

    public void addNotify()
    {
      // The peer must exist before its native handle can be queried, so super.addNotify runs
      // first.
      super.addNotify();
      if (blockMatlab) {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
          try {
            hWnd = NativeJava.hWndFromComponent(this);
          } catch (Exception exc) {
          }
          // Without its own handle, the dialog registers the parent's handle as the next modal
          // parent; with one, it enables native dialog events on its own handle.
          if (hWnd == 0) {
            NativeJava.setNextModalParent(hWndParent);
          } else {
            NativeJava.enableNativeDialogEvents(this, hWnd);
          }
        }
        if (PlatformInfo.isVersion118()) {
          // On isVersion118 the blocker is told directly that the dialog is shown, with a null
          // event.
          fBlocker.componentShown(null);
        }
      }
    }

    public void removeNotify()
    {
      // Reverses addNotify: it clears the next modal parent by setting 0, or disables native
      // events on the handle, and hides the blocker.
      if (blockMatlab) {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
          if (hWnd == 0) {
            NativeJava.setNextModalParent(0);
          } else {
            NativeJava.disableNativeEvents(hWnd);
          }
        }
        if (PlatformInfo.isVersion118()) {
          fBlocker.componentHidden(null);
        }
        super.removeNotify();
      }
    }
  }

  /**
   * Create a file dialog box for the specified frame,
   * with the specified dialog title, mode(LOAD or SAVE) and file filter type.
   */
  public MWFileDialog(Frame frame,
                      String title,
                      int mode,
                      int fileFilter)
  {
    this.createFileDialog(frame, title, mode, new MWFileFilter(fileFilter), null);
  }

  public MWFileDialog(Dialog dialog,
                      String title,
                      int mode,
                      int fileFilter)
  {
    this.createFileDialog(dialog, title, mode, new MWFileFilter(fileFilter));
  }

  /**
   * Create a file dialog box for the specified frame,
   * with the specified dialog title, mode(LOAD or SAVE) and file filter.
   */
  public MWFileDialog(Frame frame,
                      String title,
                      int mode,
                      MWFileFilter fileFilter)
  {
    this.createFileDialog(frame, title, mode, fileFilter, null);
  }

  public MWFileDialog(Dialog dialog,
                      String title,
                      int mode,
                      MWFileFilter fileFilter)
  {
    this.createFileDialog(dialog, title, mode, fileFilter);
  }

  public MWFileDialog(Frame frame,
                      String title,
                      int mode,
                      MWFileFilter fileFilter,
                      ActionListener al)
  {
    this.createFileDialog(frame, title, mode, fileFilter, al);
  }

  private void createFileDialog(Frame frame,
                                String title,
                                int mode,
                                MWFileFilter fileFilter,
                                ActionListener al)
  {
    // The four-argument constructor always passes blockMatlab as true.
    fDialog = new AWTFileDialog(this, frame, title, mode);
    // Filters are not used on X Windows.
    if (! PlatformInfo.isXWindows())
      fDialog.setFilenameFilter(fileFilter);
    fMWFileFilter = fileFilter;
    fTitle = title;
    fFrame = frame;
    fAl = al;
  }

  private void createFileDialog(Dialog dialog,
                                String title,
                                int mode,
                                MWFileFilter fileFilter)
  {
    // Create a dummy frame from which to attach the dummy dialog.
    DummyFrame frame = new DummyFrame(title);
    // The owner is a new DummyFrame titled like the dialog rather than the given Dialog; fFrame is
    // never set here.
    fDialog = new AWTFileDialog(this, frame, title, mode);
    // Filters are not used on X Windows.
    if (! PlatformInfo.isXWindows())
      fDialog.setFilenameFilter(fileFilter);
    fMWFileFilter = fileFilter;
    fTitle = title;
    fAl = null;
    if(PlatformInfo.isWindows()) {
      frame.attachDialog(fDialog);
    }
  }

  /**
   * Get the mode of the dialog(LOAD or SAVE)
   */
  public int getMode()
  {
    return fDialog.getMode();
  }

  /**
   * Show the Dialog if b is true; does nothing otherwise.
   */
  public void setVisible(boolean b)
  {
    // Passing false does nothing; the dialog is closed only by the user or by dispose().
    if(b)
      show();
  }

  /**
   * Set the current Dir for the Dialog
   */
  public void setDirectory(String dir)
  {
    fDialog.setDirectory(dir);
  }

  /**
   * Display the Dialog box
   */
  public void show()
  {
    // On Windows with a listener, show the native dialog on its own thread.
    if(PlatformInfo.isWindows() && fAl != null)
    {
      // This path returns at once. The result arrives later through fAl on another thread, so
      // getFile and getDirectory are valid only after the listener fires.
      NativeWinFileDialog nwfd = new NativeWinFileDialog(fFrame,
                                                         this,
                                                         fMWFileFilter,
                                                         fTitle,
                                                         fAl);
      Thread t = new Thread(nwfd);
      t.start();
      return;
    }

    // The AWT dialog opens in the shared directory. A null getFile afterwards means the user
    // cancelled, so the shared directory is left unchanged; the dialog is disposed after every
    // showing.
    fDialog.setDirectory(getCurrentDirectory());
    fDialog.show();
    if (fDialog.getFile() != null)
      this.setCurrentDirectory(fDialog.getDirectory());
    this.dispose();
  }

  /**
   * Does nothing.
   */
  public void actionPerformed()
  {
  }

  /**
   * Dispose of the Dialog
   */
  public void dispose()
  {
    fDialog.dispose();
  }

  /**
   * Get the Current Working Dir
   */
  public static String getCurrentDirectory()
  {
    // Before any pick, the start directory comes from FactoryUtils.getDirectorySeed.
    if(sCurrentDirectory == null)
      return FactoryUtils.getDirectorySeed();

    return sCurrentDirectory;
  }

  /**
   * Set the Current Working Directory
   */
  public static void setCurrentDirectory(String cd)
  {
    // Null or empty input is ignored. Otherwise a trailing separator is added if missing, e.g.
    // "/tmp" is stored as "/tmp/".
    if(cd == null || cd.length() == 0)
      return;

    if(cd.charAt(cd.length()-1) != File.separatorChar)
      cd = cd + File.separator;

    sCurrentDirectory = cd;
  }

  /**
   * Get the Directory
   */
  public String getDirectory()
  {
    // On Macintosh the directory goes through FileUtils.absolutePathname and gains a trailing
    // separator; elsewhere the dialog's raw value is returned, which may lack a separator or be
    // null.
    if (PlatformInfo.isMacintosh())
    {
      String altDir;
      altDir = FileUtils.absolutePathname(fDialog.getDirectory());

      if(!altDir.endsWith(File.separator))
        altDir += File.separator;

      return altDir;
    }

    return fDialog.getDirectory();
  }

  /**
   * Get the File
   */
  public String getFile()
  {
    return fDialog.getFile();
  }

  /**
   * The native dialog's worker thread calls this as well as ordinary callers.
   */
  public synchronized void setFile(String file) {
    fDialog.setFile(file);
  }
  /**
   * Private Class to Display Windows Native File Dialog Box.
   */
  private class NativeWinFileDialog implements Runnable
  {
    MWFileFilter fFilter;
    MWFileDialog fMWDialog;
    ActionListener fListener;
    Frame fFrame;
    String fTitle;
    String fMsg;
    /**
     * Constructor - Create a native window dialog box.
     */
    public NativeWinFileDialog(Frame frame,
                               MWFileDialog dialog,
                               MWFileFilter filter,
                               String title,
                               ActionListener listener)
    {
      fFrame = frame;
      fListener = listener;
      fMWDialog = dialog;
      fFilter = filter;
      fTitle = title;
    }//constructor

    /**
     * Create the native window dialog box.
     */
    public void run()
    {
      fFilter.getFilterList();
      String initialFile = fMWDialog.getFile();

      // Runs on the worker thread and blocks it until the user closes the native dialog. The
      // dialog starts in the shared directory with the current file preset, and a LOAD mode
      // selects the open variant.
      String file = NativeJava.createWindowsFileDialog(NativeJava.hWndFromComponent(fFrame),
                                                       (fMWDialog.getMode() == LOAD) ? true : false,
                                                       MWFileDialog.getCurrentDirectory(),
                                                       initialFile,
                                                       fFilter.getFilterDescrip(),
                                                       fTitle);


      // For a returned path such as "C:\d\a.m", the shared directory becomes "C:\d\" and the file
      // "a.m". A null return clears the file. A path with no parent leaves the directory
      // unchanged, since setCurrentDirectory ignores null.
      if(file != null)
      {
        File fFile = new File(file);
        setCurrentDirectory(fFile.getParent());
        fMWDialog.setDirectory(getCurrentDirectory());
        fMWDialog.setFile(fFile.getName());
      }
      else
        fMWDialog.setFile(null);

      // Create an action event
      if (fListener != null)
      {
        // The event's source is the wrapper and its command is empty; the listener runs on the
        // worker thread, not the AWT event thread.
        ActionEvent ae = new ActionEvent(fMWDialog, ActionEvent.ACTION_PERFORMED, "");
        fListener.actionPerformed(ae);
      }
    }//run
  }//internal class
}//class
