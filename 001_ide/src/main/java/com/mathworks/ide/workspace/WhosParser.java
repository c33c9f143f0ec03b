/*
 * Parses the text printed by MATLAB's "whos" into four parallel string arrays: names, sizes, bytes
 * and classes. It can present them in an order chosen by a sort column and direction.
 * setWhosString calls parse and then sort. sort builds fPermutationArray, an array of original row
 * indices, and the public getters pass each column through it. The stored arrays therefore keep
 * their parse order, and only the permutation changes when the sort column or direction is
 * changed. Sorting uses two small quicksorts, one for strings and one for ints.
 */
package com.mathworks.ide.workspace;

import java.util.Vector;

/**
 * This class parses the output of "whos" and presents the names, the sizes,
 * the bytes and the classes of variables and also provides a sorting
 * capability on each of these columns.
 */

public class WhosParser {

    private String fWhosString;
    private String fVarsString;
    private String[] fNames;
    private String[] fSizes;
    private String[] fBytes;
    private String[] fClasses;
    private int fNumberOfVariables;

    /**
     * fPermutationArray[k] is the parse-order row shown at position k. It is rebuilt by each call
     * to sort.
     */
    private int[] fPermutationArray;
    private boolean fIsSortAscending = true;
    private int fSortColumn = 0; // 0 = unsorted, 1 = sizes, 2 = bytes, 3 = classes

    private int fBytesEnd;
    private static char sNewlineChar = '\n';
    private static String sNL = String.valueOf(sNewlineChar);
    
    
    /** 
     * Creates a new <code>WhosParser</code> instance.
     *
     */
    public WhosParser() 
    {
        
    }

     /**
      * internal 
      * parse the string and store contents in internal buffers.
      */
     private void parse() {

      // comes here from setWhosString only
      
      String data = fWhosString;

      // If the untrimmed text starts exactly with "Name", all column arrays are set to null and no
      // rows are read. The getters then return null, and sort returns at once.
      if (data.indexOf("Name")==0) {
         fNames = null;
         fSizes = null;
         fBytes = null;
         fClasses = null;
         return;
      }
      
      boolean condition = true;
      Vector Names = new Vector();
      Vector Sizes = new Vector();
      Vector BytesV = new Vector();      
      Vector Classes = new Vector();
      
      String remain = data;
      remain = remain.trim();

      // the column of "Bytes" in the header splits each line into
      // name/size/bytes and the class; the two header lines are skipped
      int bytesLoc, lineEnd;
      // "Bytes" is found in the first line, the header. Its offset in the trimmed text marks where
      // the bytes column ends and the class column begins on every row.
      bytesLoc = remain.indexOf("Bytes");
      // Two lines are skipped here: the header, and the line after it.
      remain = remain.substring(remain.indexOf('\n')+1);
      remain = remain.substring(remain.indexOf('\n')+1);

      while (condition) {
       // A row is taken only while a '\n' still follows it. The loop ends at the first remain that
       // has none.
       lineEnd = remain.indexOf('\n');
       if (lineEnd == -1) {
         condition = false;
         continue;
       }
       String lineStr = remain.substring(0, lineEnd).trim();
       remain = remain.substring(remain.indexOf('\n')+1).trim();

       // If "Bytes" starts at 20, characters 0 to 24 of the trimmed row hold name, size and bytes,
       // and the class starts at 26. A space is appended so that indexOf below always finds the
       // end of the name, even on a row with nothing after it.
       String workStr = lineStr.substring(0, bytesLoc+5).trim()+" ";
       String Classes_str = lineStr.substring(bytesLoc+6).trim();
       
       int i = workStr.indexOf(" ");
       String Name = workStr.substring(0, i);
       String Size;
       String Bytes = "";
       String rest = workStr.substring(i+1).trim();

       // For workStr "x 1x1 8 ", this gives Name "x", Size "1x1" and Bytes "8". If nothing follows
       // the name, Size is " " and Bytes stays "".
       if (rest.length()>0) {
          i = rest.indexOf(" ");
          if (i == -1) i = rest.length();
          Size = rest.substring(0, i);
          rest = rest.substring(i).trim();
       } else {
          Size = " ";
       }

       if (rest.length()>0) {
          Bytes = rest.trim();
       }

       Names.addElement(Name);
       Sizes.addElement(Size);
       BytesV.addElement(Bytes);
       Classes.addElement(Classes_str);
      }
      // The Vectors are copied into plain arrays of equal length, so that index i refers to the
      // same variable in every column.
      int length = Names.size();
      fNames = new String[length];
      fSizes = new String[length];
      fBytes = new String[length];
      fClasses = new String[length];
      for (int i=0; i<length; i++) {
          fNames[i] = (String) Names.elementAt(i);
          fSizes[i] = (String) Sizes.elementAt(i);
          fBytes[i] = (String) BytesV.elementAt(i);
          fClasses[i] = (String) Classes.elementAt(i);
      }
     }

     
     // sorts the permutation array for quick access to sorted data
     private void sort() {
         if (fNames==null) return;

         // With column 0 the permutation is the identity. For columns 1 to 3 it starts as the
         // identity and is reordered by localSort.
         int[] permutation = new int[fNames.length];
         
         if (fSortColumn==0) {
             for (int i=0; i<permutation.length; i++) {
                 permutation[i] = i;
             }
         } else {
            String comparisonArrayStr[] = null;
            int comparisonArrayNum[] = new int[fBytes.length];            
            switch (fSortColumn) {
                case 1: {
                    comparisonArrayStr = fSizes;
                    break;
                }
                case 2: {
                    for (int i=0; i<fBytes.length; i++) {
                        // Each bytes entry must parse as an int. An empty or non-numeric entry
                        // makes Integer.parseInt throw NumberFormatException.
                        comparisonArrayNum[i] = Integer.parseInt(fBytes[i]);
                    }
                    break;
                }
                case 3: {
                    comparisonArrayStr = fClasses;
                    break;
                }
            }
                       
            // before we sort, we need a permutation
            for (int i=0; i<permutation.length; i++) {
                permutation[i] = i;
            }
            
            // set the permutation!
            if (comparisonArrayStr!=null) {
               // A clone is sorted, so fSizes and fClasses keep their parse order. Only the
               // permutation records the new order.
               localSort(comparisonArrayStr.clone(), permutation);            
            } else {
               localSort(comparisonArrayNum.clone(), permutation);                        
            }            
         }
         
         
         // The descending order is the ascending permutation reversed. Sizes ["b","A","c"] give
         // [1,0,2] ascending and [2,0,1] descending.
         if (fIsSortAscending) {
           fPermutationArray =  permutation;  
         } else {
            int[] reversedPermutation = new int[permutation.length];
            for (int i=0; i<reversedPermutation.length; i++) {
                reversedPermutation[i] = permutation[permutation.length-i-1];
            }
            fPermutationArray = reversedPermutation;
         }
                 
     }
     

    /**
     * Gathers rows: newData[i] = data[fPermutationArray[i]]. It expects fPermutationArray to have
     * the same length as data, which sort guarantees right after parse.
     */
    private String[] permute(String[] data) {
        if (data==null) return null;
        String[] newData = new String[data.length];
        for (int i=0; i<newData.length; i++) {
            newData[i] = data[fPermutationArray[i]];
        }
        return newData;
    }
    
    /**
     * Scatters instead of gathers: data[i] is placed at index fPermutationArray[i].
     */
    private boolean[] permute(boolean[] data) {
        boolean[] newData = new boolean[data.length];
        for (int i=0; i<newData.length; i++) {
            newData[fPermutationArray[i]] = data[i];            
        }
        return newData;
    }
    
    
    public String[] getNames() {
      return permute(fNames);
     }

    public String[] getSizes() {
        return permute(fSizes);
     }

    public String[] getBytes() {
        return permute(fBytes);
     }

    public String[] getClasses() {
        return permute(fClasses);
    }

    /**
     * The new column takes effect at once, because sort rebuilds the permutation immediately.
     */
    public void setSortColumn(int column) {
        fSortColumn = column;
        sort();                
    }    
    
    public int getSortColumn() {
        return fSortColumn;
    }
    
    public void setSortAscending(boolean isAscending) {
        fIsSortAscending = isAscending;        
        sort();                
    }
    
    public boolean isSortAscending() {
        return fIsSortAscending;
    }
    
    /** 
     * Sets the data which has to be parsed
     *
     * @param str a <code>String</code> value
     */
    public void setWhosString(String str) {
        // parse must run before sort, because sort sizes the permutation from the freshly parsed
        // arrays.
        fWhosString = str;
        parse();
        sort();        
    }


    
    /**
     * Prints the rows in parse order, then in order of the sizes column, and finally restores the
     * previous sort column. It needs fNames to be non-null.
     */
    public void simpletest() {
      int columnsave = getSortColumn();
      for (int i=0; i<fNames.length; i++) {
          System.out.println(fNames[i]+" "+fSizes[i]+" "+fBytes[i]+" "+fClasses[i]);
      }
      System.out.println("Now, sorted!!!");
      setSortColumn(1);
      String[] n = getNames();
      String[] s = getSizes();
      String[] b = getBytes();      
      String[] c = getClasses();

      for (int i=0; i<fNames.length; i++) {
          System.out.println(n[i]+" "+s[i]+" "+b[i]+" "+c[i]);
      }

      setSortColumn(columnsave);
    }


    /**
     * A Hoare-style partition around the middle element, compared case-insensitively. The bounds
     * i<right and j>left keep both scans inside the range.
     */
    private void localQuickSortStrings(String arr[], 
                       int left, int right, 
                       int[] permutation) {
        int i = left, j = right;
        if (right > left) {
            String pivot = arr[(left + right) / 2].toLowerCase();
            
            /* partition */
            while (i <= j) {
                    while (i<right && arr[i].toLowerCase().compareTo(pivot)<0)
                          i++;
                    while (j>left && arr[j].toLowerCase().compareTo(pivot)>0)
                          j--;                
                    if (i <= j) {
                          // The string and its original index are swapped together. At the end,
                          // permutation[k] holds the parse-order row of the k-th smallest value.
                          localSwapStrings(arr, i, j, permutation);
                          i++;
                          j--;
                    }
            };
            
            /* recursion */
            if (left < j)
                    localQuickSortStrings(arr, left, j, permutation);
            if (i < right)
                    localQuickSortStrings(arr, i, right, permutation);
        }
    }
    
    private void localSwapStrings(String[] s, int i, int j, int[] permutation) {
        String a=s[i];
        int b = permutation[i];
        s[i] = s[j];
        permutation[i] = permutation[j];
        s[j] = a;
        permutation[j] = b;
    }
    
    /**
     * Works the same way as localQuickSortStrings, but on the parsed byte counts.
     */
    private void localQuickSortInts(int arr[], 
                       int left, int right, 
                       int[] permutation) {
        int i = left, j = right;
        if (right > left) {
            int pivot = arr[(left + right) / 2];
            
            /* partition */
            while (i <= j) {
                    while (i<right && arr[i]<pivot)
                          i++;
                    while (j>left && arr[j]>pivot)
                          j--;                
                    if (i <= j) {
                          localSwapInts(arr, i, j, permutation);
                          i++;
                          j--;
                    }
            };
            
            /* recursion */
            if (left < j)
                    localQuickSortInts(arr, left, j, permutation);
            if (i < right)
                    localQuickSortInts(arr, i, right, permutation);
        }
    }
    
    private void localSwapInts(int[] s, int i, int j, int[] permutation) {
        int a=s[i];
        int b = permutation[i];
        s[i] = s[j];
        permutation[i] = permutation[j];
        s[j] = a;
        permutation[j] = b;
    }

    /**
     * For an empty array, right is -1, so the quicksort does nothing.
     */
    private void localSort(String[] arr, int[] permutation) {
        localQuickSortStrings(arr, 0, arr.length-1, permutation);
    }

    private void localSort(int[] arr, int[] permutation) {
        localQuickSortInts(arr, 0, arr.length-1, permutation);
    }    
}
