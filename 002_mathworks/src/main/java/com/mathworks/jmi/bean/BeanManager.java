/*
 * Keeps a static registry of beans found in an ordered path of directories. addDirToBeanPath scans
 * a directory through BeanFilter and loads each .jar (one entry per bean inside) and each .class
 * file into a BeanFileData. Each bean's name, data and directory number go into three parallel
 * vectors at the same index. lookupBean resolves a name, either scoped to one directory or across
 * everything registered. Removing a directory renumbers the stored directory numbers but keeps its
 * beans registered.
 */
package com.mathworks.jmi.bean;

import com.mathworks.jmi.OpaqueJavaInterface;
import com.mathworks.util.jarloader.JarInfo;
import com.mathworks.util.jarloader.JarLoader;

import java.io.File;
import java.util.Vector;

public class BeanManager {
  
  private static BeanManager sBeanMgr=null;
  
  /**
   * fBeanNames, fBeanFileInfos and fBeanDirNums are parallel, sharing one index per bean;
   * fBeanDirNums holds the bean's fBeanPath position, or -1 when it is on no path entry.
   */
  private static Vector fBeanPath = new Vector();
  private static Vector fBeanNames = new Vector();
  private static Vector fBeanDirNums = new Vector();
  private static Vector fBeanFileInfos = new Vector();
  
  public static void addDirToBeanPath(String dirName) {
    // Taken before the append, so it equals the index the new directory gets in fBeanPath.
    int dirNum = fBeanPath.size();
    fBeanPath.addElement(dirName);
    String[] beanNames = findBeansInDir(dirName);
    int firstIndex = fBeanNames.size();
    // loadBeans returns how many entries it appended, so firstIndex to lastIndex covers exactly
    // the new beans; for example 3 existing beans plus 2 found gives indices 3 and 4, each tagged
    // with dirNum.
    int lastIndex = firstIndex + loadBeans(dirName, beanNames,
                                           fBeanNames, fBeanFileInfos);
    for (int i = firstIndex;i < lastIndex; i++) {
      fBeanDirNums.addElement(new Integer(dirNum));
    }
  }

  public static void removeDirFromBeanPath(String dirName) {
    // indexOf matches the first equal string; a directory not on the path changes nothing.
    int dirNum = fBeanPath.indexOf(dirName);
    if (dirNum >= 0) {
      fBeanPath.removeElementAt(dirNum);
      for (int i = 0; i < fBeanDirNums.size(); i++) {
        int n = ((Integer)fBeanDirNums.elementAt(i)).intValue();
        // Example: removing B from path [A, B, C] marks B's beans -1, moves C's beans from 2 to 1
        // and leaves A's at 0; the beans stay findable by a lookup without a directory.
        if (n >= dirNum) {
          fBeanDirNums.setElementAt(new Integer(n == dirNum ? -1 : n - 1), i);
        }
      }
    };
  }

  public static BeanFileData lookupBean(String dirName, String beanName) {
      BeanFileData beanData = null;
      if (dirName != null) {
          int dirNum = fBeanPath.indexOf(dirName);
          // indexOf returns the first bean with that name, so a directory-scoped lookup succeeds
          // only when that first entry belongs to dirName.
          int beanNum = fBeanNames.indexOf(beanName);
          if (dirNum >= 0) { 
              if (beanNum >=0 ) {
                  if (((Integer)fBeanDirNums.elementAt(beanNum)).intValue() == 
                      dirNum)
                  {
                      // In the directory, and on the path. 
                      beanData = (BeanFileData)fBeanFileInfos.elementAt(beanNum);
                  }
              }
          } else {
              // Not on the path. Load just this one.
              String[] beanNames = findBeansInDir(dirName);
              Vector thisName = new Vector();
              Vector thisData = new Vector();
              loadBeans(dirName, beanNames, thisName, thisData);
              int index = thisName.indexOf(beanName);
              if (index >= 0) {
                  beanData = (BeanFileData)thisData.elementAt(index);
              }
          }
      } else {
          // With no directory, the first bean of that name from any directory is used; otherwise
          // the class is looked up by name and cached, with directory number -1 recorded.
          int beanNum = fBeanNames.indexOf(beanName);
          if (beanNum >= 0) {
              beanData = (BeanFileData)fBeanFileInfos.elementAt(beanNum);
          } else {
              // Try to find the class
              try {
                  if (OpaqueJavaInterface.findClass(beanName) != null) {
                      beanData = new BeanFileData(beanName,false);
                      // Recorded so the next lookup of this name takes the indexOf branch above
                      // instead of searching again.
                      fBeanNames.addElement(new String(beanName));
                      fBeanFileInfos.addElement(beanData);
                      fBeanDirNums.addElement(new Integer(-1));
                  }
              } catch (Exception e) {}
          }
      }
      return beanData;
  }

  // Append the names and file infos of the beans found; returns how many were added
  
  private static int loadBeans(String dirName, String[] fileNames, 
                               Vector beanNames, Vector fileInfos) {
    // File.list returns null when the directory does not exist or cannot be listed, which counts
    // as no beans.
    if (fileNames == null) { return 0; }
    int nameCount = fileNames.length;
    int count = 0;
    for (int i=0;i<nameCount; i++) {
        try {
            // A jar adds one name and one BeanFileData per bean it contains, all sharing the same
            // JarInfo.
            if (fileNames[i].endsWith(".jar")) {
                JarInfo jar=(new JarLoader(dirName + File.separator + 
                                           fileNames[i])).loadJar();
                int jarCount = jar.getCount();
                count += jarCount;
                for (int j=0;j < jarCount; j++) {
                    beanNames.addElement(new String(jar.getName(j)));
                    fileInfos.addElement(new BeanFileData(jar,j));
                }
            } else if (fileNames[i].endsWith(".class")) {
                // Strips the extension, so "Foo.class" becomes bean "Foo" with path prefix
                // dirName/Foo for reading Foo.class and FooBeanInfo.class.
                int end = fileNames[i].lastIndexOf(".class");
                String beanName = fileNames[i].substring(0,end);
                beanNames.addElement(new String(beanName));
                fileInfos.addElement(new BeanFileData(dirName + File.separator + beanName, true));
                count++;
            }
        } catch (Exception e) {
            // A file that fails to load is reported and the loop moves on to the next name.
            e.printStackTrace();
        }
    }
    return count;
  }
  
  private static String[] findBeansInDir(String dirName) {
    File tmp = new File(dirName);
    // BeanFilter decides which names are returned; loadBeans still acts only on .jar and .class
    // names.
    return tmp.list(new BeanFilter());
  }
  
  public static void main(String[] args) {
  }
  
  
}
