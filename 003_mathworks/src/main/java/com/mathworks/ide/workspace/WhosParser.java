/*
 * Turns the text printed by MATLAB's whos command into four parallel string arrays (name, size,
 * bytes, class), with one entry per variable in the order the text lists them, and hands them back
 * in a chosen sort order. setWhosString parses and then sorts, while setSortColumn and
 * setSortAscending only sort again. Sorting never reorders the parsed arrays. Instead it builds
 * fPermutationArray, a list of original indices in display order, and each getter copies its array
 * through that permutation. The getters rely on sort having run after the latest parse, so that
 * the permutation and the arrays have the same length.
 */
package com.mathworks.ide.workspace;

import com.mathworks.jmi.Matlab;

import java.util.ResourceBundle;
import java.util.Vector;

//************************************************************************************
/** Parse the output of a 'whos' command.
*/
//************************************************************************************

public class WhosParser
{
    //########################################################################
    // Private Members
    //########################################################################
    private String fWhosString;
    private String fVarsString;

    /**
     * Parallel arrays indexed by each variable's position in the whos text, so entry i of each
     * array belongs to the same variable. All four become null when the input starts with Name,
     * and they keep their previous contents if a parse throws.
     */
    private String[] fNames;
    private String[] fSizes;
    private String[] fBytes;
    private String[] fClasses;

    private int fNumberOfVariables;

    /**
     * For each display position, holds the index into the parsed arrays of the variable shown
     * there; for example, [2,0,1] shows the third parsed variable first.
     */
    private int[] fPermutationArray;

    private boolean fIsSortAscending  = true;
    /**
     * 0 keeps the whos order, 1 sorts by size text, 2 sorts by byte count as a number and 3 sorts
     * by class text. Any other value falls through to the numeric sort with every key equal to 0.
     */
    private int     fSortColumn = 0;

    private int fBytesEnd;

    private static char myChar = '\n';

    private static String sNL = String.valueOf(myChar);

    //Optionally used in case of an exception while
    //parsing from the 'whos' output String,
    //so a warning can be printed to the MATLAB console.
    private static Matlab   sMatlab     = null;
    /**
     * Loaded from the resource bundle on the first parse failure and reused after that.
     */
    private static String   sParseError = null;

    //########################################################################
    // Public Methods
    //########################################################################


    /**
    * set the whos string, parse it and immediately sort it.
    * @param theWhosString The Whos string to parse
    */
    //########################################################################
    public void setWhosString(String theWhosString)
    //########################################################################
    {
     // Parse must finish before sort, because sort reads the freshly parsed arrays; the current
     // sort column and direction carry over to the new input.
     this.fWhosString = theWhosString;
     this.parse();
     this.sort();
    }


    //private methods
        //########################################################################
        private void parse()
        //########################################################################
        {
        String tempWhosString = fWhosString;
        // When the very first characters of the input are Name, no arrays are built at all, so the
        // getters return null and sort skips its work.
        if ((tempWhosString.indexOf("Name")==0))
            {
            fNames   = null;
            fSizes   = null;
            fBytes   = null;
            fClasses = null;
            return;
            }
        try
            {
            // Lines are collected into vectors and copied into the fields only at the end, so an
            // exception part way through leaves the arrays from the previous call in place.
            Vector       names =   new Vector();
            Vector       sizes =   new Vector();
            Vector       bytes =   new Vector();
            Vector       classes = new Vector();
            String tempVarsString = tempWhosString.trim();
            int bytesEnd = tempVarsString.indexOf("Bytes");


            // skip leading lines until the one holding the column headers
            int nlFirstLoc = tempVarsString.indexOf(myChar);
            // Drops one leading line per pass while the first newline comes before Bytes, which
            // leaves the header line at the front. Once a line has been dropped, bytesEnd holds
            // the Bytes column within that header less one.
            while(nlFirstLoc<bytesEnd)
                {
                tempVarsString = tempVarsString.substring(nlFirstLoc+1);
                bytesEnd = tempVarsString.indexOf("Bytes")-1;
                nlFirstLoc = tempVarsString.indexOf(myChar);
                }

            // Skips the header line and the line after it, so data is read starting two lines
            // below the header.
            tempVarsString = tempVarsString.substring(tempVarsString.indexOf(myChar)+1);
            tempVarsString = tempVarsString.substring(tempVarsString.indexOf(myChar)+1);


                 //loop through all of the data
            String singleLine;

            boolean nlExists = true;
            // Parses one line per pass and stops when no newline remains. Because the input was
            // trimmed, the text after the last newline, which is the final line, is never turned
            // into a variable.
            while(nlExists)
                {
                int sNLLoc = tempVarsString.indexOf(myChar);
                if(sNLLoc == -1)
                    { nlExists = false; continue; }
                singleLine = tempVarsString.substring(0,sNLLoc).trim();
                tempVarsString= tempVarsString.substring(tempVarsString.indexOf(myChar)+1).trim();
                // The class is everything past column bytesEnd+6, and the left part is the columns
                // before bytesEnd+5. For example, with bytesEnd 20 the class starts at column 26,
                // and name, size and bytes come from columns 0 to 24.
                String tempClasses = singleLine.substring(bytesEnd+6).trim();
                // The appended space guarantees that indexOf finds a space even when the left part
                // is a single word, so the name substring never gets an end index of -1.
                singleLine = singleLine.substring(0,bytesEnd+5).trim() + " ";
                String tempSingleLine = singleLine;

                //parse string and add to object arrays
                String tempName = "";
                String tempSize = "";
                String tempByte = "";
                String tempClass = "";

                int  firstSpace  = tempSingleLine.indexOf(" ");

                // The name is the first space-separated token and the size is the next token, or a
                // single space if nothing follows the name. The bytes value is whatever remains,
                // or an empty string.
                tempName  = tempSingleLine.substring(0,firstSpace);

                tempSingleLine = tempSingleLine.substring(firstSpace+1).trim();

                if(tempSingleLine.length()>0)
                    {
                    firstSpace = tempSingleLine.indexOf(" ");
                    // When there is no further space, the size token runs to the end of the text
                    // and the bytes value stays empty.
                    if (firstSpace==-1)
                        firstSpace = tempSingleLine.length();
                    tempSize = tempSingleLine.substring(0,firstSpace);
                    tempSingleLine = tempSingleLine.substring(firstSpace).trim();
                    }
                else
                    tempSize = " ";

                if(tempSingleLine.length()>0)
                    {
                    tempByte  = tempSingleLine.trim();
                    }

                tempClass = tempClasses;

                names.addElement(tempName.toString());
                sizes.addElement(tempSize.toString());
                bytes.addElement(tempByte.toString());
                classes.addElement(tempClass.toString());

                }
            int nmsize = names.size();
            fNames   = new String[nmsize];
            fSizes   = new String[nmsize];
            fBytes   = new String[nmsize];
            fClasses = new String[nmsize];
            for(int i=0; i < nmsize; i++)
                {
                fNames[i]   = (String) names.elementAt(i);
                fSizes[i]   = (String) sizes.elementAt(i);
                fBytes[i]   = (String) bytes.elementAt(i);
                fClasses[i] = (String) classes.elementAt(i);
                }
            }
        catch(Exception e)
            {
            // On any exception, the MATLAB connection and the warning text are each created once
            // and then reused, and a MATLAB warning is printed to the console instead of the
            // exception propagating.
            if(null == sMatlab) sMatlab = new Matlab();

            if( null == sParseError )
                {
                ResourceBundle rb = ResourceBundle.getBundle("com.mathworks.ide.workspace.resources.RES_VarTV");
                sParseError = rb.getString("parse.error.warning");
                }
            sMatlab.evalConsoleOutput("warning('" + sParseError + "');");
            }

        }
        //########################################################################
        private void sort()
        //########################################################################
        {
        // When there are no parsed arrays, the earlier permutation is left as it was.
        if(fNames != null)
            {
                int arrayLenth = fNames.length;

                int[]          permArray                  = new int[arrayLenth];
                //now, do the sorting
                if(fSortColumn==0)
                    {
                    // Column 0 uses the identity permutation, so a descending request simply
                    // reverses the whos order.
                    for(int i=0; i<arrayLenth; i++)
                        permArray[i] = i;
                    }
                else
                    {
                    String[]          sortedStringArray = null;
                    // Allocated for every sort column. It stays all zeros unless case 2 fills it,
                    // and that zero array is what gets sorted for columns other than 1, 2 and 3.
                    long[]            sortedLongArray   = new long[fBytes.length];
                    switch(fSortColumn)
                        {
                        case 1:
                            sortedStringArray = fSizes;
                            break;
                        case 2:
                            for(int i=0; i<fBytes.length; i++)
                                {
                                try
                                    {
                                    // Bytes text that is not a whole number sorts as 0. For
                                    // example, ["800","abc","16"] becomes [800,0,16] and sorts to
                                    // the permutation [1,2,0].
                                    sortedLongArray[i] = Long.parseLong(fBytes[i]);
                                    }
                                catch (NumberFormatException e)
                                    {
                                    sortedLongArray[i] = 0;
                                    }
                                }
                            break;
                        case 3:
                            sortedStringArray = fClasses;
                            break;
                        default:
                            break;
                        }

                    // permArray starts as the identity and is swapped in step with the keys, so
                    // after sorting it lists the original indices in key order.
                    for(int i=0; i<arrayLenth; i++)
                        permArray[i] = i;

                    // The key arrays are cloned so that the quicksort's swaps reorder only the
                    // copies and never the parsed fields.
                    if (sortedStringArray != null)
                        localSort(((String[]) sortedStringArray.clone()), permArray);
                    else
                        localSort(((long[]) sortedLongArray.clone()), permArray);

                    }

                if(fIsSortAscending)
                    {
                    fPermutationArray = permArray;
                    return;
                    }
                else
                    {
                    // Descending order is the ascending permutation reversed; for example, [1,2,0]
                    // becomes [0,2,1].
                    int[] tempPermArray = new int[arrayLenth];
                    for(int i=0; i<arrayLenth; i++)
                        {
                        tempPermArray[i] = permArray[arrayLenth-i-1];
                        }
                    fPermutationArray = tempPermArray;
                    }
            }
        }
        //########################################################################
        private String[] permute(String[] theArray)
        //########################################################################
        {
        if(theArray==null)
            return null;
        int arrayLength = theArray.length;
        String[] temp = new String[arrayLength];
        for(int i=0; i<arrayLength; i++)
            {
            // Gathers through the permutation: position i gets the element at original index
            // fPermutationArray[i]. For example, names [a,b,c] with permutation [2,0,1] give
            // [c,a,b]. A new array is returned, so callers can't reorder the parsed fields.
            temp[i] = theArray[fPermutationArray[i]];
            }
        return temp;
        }
        //########################################################################
        private boolean[] permute(boolean[] theArray)
        //########################################################################
        {
        int arrayLength = theArray.length;
        boolean[] temp = new boolean[arrayLength];
        for(int i=0; i<arrayLength; i++)
            {
              // Scatters instead of gathering, which is the inverse of the String version: an
              // array in display order comes back in parsed order. For example, [true,false,false]
              // with permutation [2,0,1] gives [false,false,true].
              temp[fPermutationArray[i]] = theArray[i];
            }
        return temp;
        }

    //methods to get member vars (sorted)
    //########################################################################
    public String[] getNames()
    //########################################################################
    {
    // Each getter returns a new array in the current display order, or null when no arrays were
    // parsed.
    return permute(fNames);
    }

    //########################################################################
    public String[] getSizes()
    //########################################################################
    {
    return permute(fSizes);
    }

    //########################################################################
    public String[] getBytes()
    //########################################################################
    {
    return permute(fBytes);
    }

    //########################################################################
    public String[] getClasses()
    //########################################################################
    {
    return permute(fClasses);
    }

    //########################################################################
    public void setSortColumn(int theSort)
    //########################################################################
    {
        // Choosing a column always resets the direction to ascending before sorting again.
        fIsSortAscending = true;
     this.fSortColumn = theSort;
     this.sort();
    }

    //########################################################################
    public int getSortColumn()
    //########################################################################
    {
        return this.fSortColumn;
    }

    //########################################################################
    public void setSortAscending(boolean isAscending)
    //########################################################################
    {
    // Changing direction recomputes the permutation from the keys rather than reversing the
    // current one.
    this.fIsSortAscending = isAscending;
    this.sort();
    }

    //########################################################################
    public boolean isSortAscending()
    //########################################################################
    {
        return this.fIsSortAscending;
    }

    //Sorting Methods
        //########################################################################
        private void localQuickSortStrings(String[] a, int lo, int hi, int[] permArray)
        //########################################################################
        {
            // lo is the lower index, hi is the upper index
            // of the region of array a that is to be sorted

            int i = lo, j = hi;
            if (hi > lo)
                {
                // The pivot is the middle element, lowercased so that comparisons ignore case. The
                // sort is not stable, so keys that compare equal, such as names differing only in
                // case, may end up in either order.
                String x = (a[(lo+hi)/2]).toLowerCase();

                //  partition
                while (i<=j)
                    {
                    while (i<hi && a[i].toLowerCase().compareTo(x) < 0) i++;
                    while (j>lo && a[j].toLowerCase().compareTo(x) > 0) j--;
                    // Each swap is mirrored in permArray, which is how the permutation tracks
                    // where each original index ends up. After partitioning, lo..j holds keys no
                    // greater than the pivot and i..hi holds keys no less than it.
                    if (i<=j)
                        {
                        localSwapStrings(a, i, j, permArray);
                        i++; j--;
                        }
                    }

                //  recursive calls
                if (lo<j) localQuickSortStrings(a, lo, j, permArray);
                // The two sides are sorted separately; any indices left between j and i hold keys
                // equal to the pivot and are already in place.
                if (i<hi) localQuickSortStrings(a, i, hi, permArray);
                }
        }

        //########################################################################
        private void localSwapStrings(String[] a, int i, int j, int[] permArray)
        //########################################################################
        {
        String tempItem = a[i];
        // Keeps the key and index arrays in step; swapping only the key would detach it from its
        // variable.
        int    tempVal  = permArray[i];
        a[i]       = a[j];
        permArray[i] = permArray[j];

        a[j]       = tempItem;
        permArray[j] = tempVal;
        }

        //########################################################################
        private void localQuickSortInts(long[] a, int lo, int hi, int[] permArray)
        //########################################################################
        {
            // lo is the lower index, hi is the upper index
            // of the region of array a that is to be sorted

            int i = lo, j = hi;
            if (hi > lo)
                {
                // Same partition as the string version, except that byte counts are compared
                // numerically.
                long x = a[(lo+hi)/2];

                //  partition
                while (i<=j)
                    {
                    while (i<hi && a[i] < x) i++;
                    while (j>lo && a[j] > x) j--;
                    if (i<=j)
                        {
                        localSwapInts(a, i, j, permArray);
                        i++; j--;
                        }
                    }

                //  recursive calls
                if (lo<j) localQuickSortInts(a, lo, j, permArray);
                if (i<hi) localQuickSortInts(a, i, hi, permArray);
                }
        }

        //########################################################################
        private void localSwapInts(long[] a, int i, int j, int[] permArray)
        //########################################################################
        {
        long tempItem = a[i];
        int    tempVal  = permArray[i];
        a[i]       = a[j];
        permArray[i] = permArray[j];

        a[j]       = tempItem;
        permArray[j] = tempVal;
        }

        //########################################################################
        private void localSort(String[] theArray, int[] permArray)
        //########################################################################
        {
        // Sorts the whole array. An empty array passes hi = -1, so the quicksort returns at once.
        localQuickSortStrings(theArray, 0, theArray.length-1, permArray);
        }
        //########################################################################
        private void localSort(long[] theArray, int[] permArray)
        //########################################################################
        {
        localQuickSortInts(theArray, 0, theArray.length-1, permArray);
        }


}
