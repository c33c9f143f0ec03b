/*
 * Reflows '%'-prefixed comment lines in a text model so that each fits within maxLen expanded
 * columns. fixShortLine pulls leading words of the following comment line up onto a short line,
 * and fixLongLine splits an over-long line, carrying its tail either onto a fresh comment line or
 * onto the start of the next one. Both rely on getCommentPrefix to measure the prefix (indent, '%'
 * run, trailing blanks), and they only merge lines whose prefixes match character for character.
 * Each edit runs between startCommand and endCommand on the model.
 */
package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;

public class MCommentWrapper
{        
    /**
     * Returns true only when the whole remaining text of line+1 fits and was merged into line, so
     * that line+1 no longer exists on its own; returns false when nothing moved or when only some
     * words moved.
     */
    public static boolean fixShortLine( int line, int commentDelimSize, int maxLen,
                                        MWTextModel model )
    {
        boolean joined = false;
        int cp = getCommentPrefix(line, maxLen, model );
        int lineStart = model.getLineStart(line);
        int lineEnd = model.getLineEndNoEOL(line);
        
        // The line must be a comment with text after its prefix; a line holding only the prefix is
        // left alone.
        if ( cp != -1  && lineEnd > lineStart + cp)
        {
            int nextcp = getCommentPrefix(line + 1, maxLen, model);
            if (nextcp == -1)
                return joined;
            char[] buf = model.getRawCharBuf();
            int nextLineStart = model.getLineStart(line + 1);
            int nextLineEnd = model.getLineEndNoEOL( line + 1 );

            // Lines are merged only when their prefixes are identical, e.g. "  % " will not merge
            // with "% ".
            if ( compareRanges( buf, lineStart, lineStart + cp,
                                nextLineStart, nextLineStart + nextcp ) &&
                 nextLineEnd > nextLineStart + nextcp )
            {
               // The offset argument is this line's length plus one for the joining space; the
               // result is the inclusive index of the last character that may move up, or -1 when
               // not even the first word fits.
               int endpos = getNextWordsEndIndex( nextLineStart, nextLineEnd - 1, nextcp,
                                                  maxLen - commentDelimSize - 1,
                                                  lineEnd + 1 - lineStart, model);
               if ( endpos != -1 )
               {
                    model.startCommand( "Insert and Remove Text" );
                    try
                    {
                        if (endpos == nextLineEnd - 1)
                            joined = true;
                        
                        //skip trailing whitespace of the words being moved up
                        int startWS = endpos;
                        // endpos can land on a blank when words are separated by several spaces,
                        // so blanks are trimmed back to the last moved character.
                        while ( startWS >= nextLineStart + nextcp &&
                                Character.isWhitespace( buf[startWS] ) )
                            startWS--;

                        // Deleting from before nextLineStart through the prefix removes this
                        // line's terminator and line+1's prefix in a single step; the positions
                        // after it shift left by nextcp plus terminatorLen, which the next
                        // statement applies to endpos.
                        int terminatorLen = model.getTerminatorLength( line );
                        
                        //remove line break and comment delimiter
                        model.delete(nextLineStart - terminatorLen,
                                     nextLineStart + nextcp);

                        //shift position by the removed line break and comment delimiter
                        endpos = startWS - (nextcp + terminatorLen );

                        //insert a space in place of the removed line break
                        model.insert( nextLineStart - terminatorLen, ' ' );
                        // Accounts for the inserted space, so endpos again indexes the last moved
                        // character.
                        endpos++;
                        
                        //break the line again after the moved words
                        if (!joined)
                        {
                            // Moves endpos just past the last moved character, where the remaining
                            // words are split off onto their own line again.
                            endpos++;
                            //insert line terminator
                            char[] c = model.getTerminator().toCharArray();
                            model.insert( endpos, c );
                            endpos += c.length;
                            // Re-creates the same prefix on the new line by copying it from the
                            // start of the current line.
                            model.insert( endpos, buf, lineStart, cp );
                            removeWhitespace ( endpos + cp, 
                                    model.getLineEndNoEOL( line + 1 ), model );
                                    
                        }
                    } finally
                      {
                        // Runs in finally so the command is closed even when an edit throws.
                        model.endCommand();
                      }                    
                }
            }            
        }
        return joined;
    }

    /**
     * Returns true when the carried words were placed on a new line of their own rather than
     * joined to the front of line+1; nextJoined forces that outcome.
     */
    public static boolean fixLongLine( int line, boolean nextJoined, int maxLen,
                                       MWTextModel model )
    {
        boolean noJoin = false;
        int cp = getCommentPrefix( line, maxLen, model );
        int lineStart = model.getLineStart(line);
        int lineEnd = model.getLineEndNoEOL(line);

        if ( cp != -1  && lineEnd > lineStart + cp)
        {
            int nextcp = 0;
    
            char[] buf = model.getRawCharBuf();

            if (nextJoined)
                nextcp = -1;
            else
                nextcp = getCommentPrefix( line + 1, maxLen, model);

            int nextLineStart = -1;
            int nextLineEnd = -1;

            if (nextcp == -1)
                noJoin = true;
            else
            {
                nextLineStart = model.getLineStart(line + 1);
                nextLineEnd = model.getLineEndNoEOL( line + 1 );
                // Joining needs the same conditions as in fixShortLine: an identical prefix and
                // some text after it on line+1.
                if ( !( compareRanges( buf, lineStart, lineStart + cp,
                                       nextLineStart, nextLineStart + nextcp ) &&
                        nextLineEnd > nextLineStart + nextcp ) )
                {
                    noJoin = true;
                }
            }

            // This is the index where the carried text begins; on -1 nothing can be split without
            // leaving the prefix too wide, and false is returned whatever noJoin was.
            int endpos = getLastWordsStartIndex( lineStart, lineEnd, cp, maxLen,
                                                 model );
            if (endpos == -1)
                return false;
            
            model.startCommand( "Insert and Remove Text" );
            try
            {          
                //find start of trailing whitespace before the break position
                int startWS = endpos;
                // Walks back over blanks in front of the break, stopping at the prefix, so the
                // split line has no trailing whitespace.
                while ( startWS > lineStart + cp &&
                        Character.isWhitespace( buf[startWS - 1] ) )
                    startWS--;
                
                // This edit sits entirely after startWS, so doing it before the split keeps
                // startWS valid.
                if (!noJoin)
                {
                   //remove line break and comment delimiter on next line
                   int terminatorLen = model.getTerminatorLength( line );
                   model.delete(nextLineStart - terminatorLen,
                                 nextLineStart + nextcp);   
                   //insert a space
                   model.insert( nextLineStart - terminatorLen, ' ');
                } 
                
                //insert a newline
                char[] term = model.getTerminator().toCharArray();
                model.insert( startWS, term );
                // The blanks that lay between startWS and the break now lead the new line, and
                // removeWhitespace strips them after the prefix has been inserted.
                endpos = startWS + term.length ;
                //insert a comment char & indent comment to original indent
                model.insert( endpos, buf, lineStart, cp );
                endpos += cp;
                //remove leading whitespace on new line
                removeWhitespace( endpos, model.getLineEndNoEOL( line + 1 ), model );
            }
            finally
            {
                model.endCommand();
            }
        }
        return noJoin;
    }
    /**
     * Deletes the run of whitespace in [pos, endpos) that begins at pos; nothing is deleted when
     * pos is not whitespace.
     */
    private static void removeWhitespace( int pos, int endpos, MWTextModel model )
    {
        char[] buf = model.getRawCharBuf();
        int i = pos;
        //find end of leading whitespace on next line
        while ( pos < endpos && Character.isWhitespace( buf[pos] ) )
                        pos++;
        //remove leading whitespace on next line
        if ( i < pos  )
        {
            model.delete(i, pos);
        }
    }

    /**
     * If everything from startpos+start through endpos fits, returns endpos; otherwise it scans
     * back to the latest blank whose preceding text fits and returns the index just before that
     * blank.
     */
    private static int getNextWordsEndIndex(int startpos, int endpos, int start,
                                            int maxLen, int offset, MWTextModel model )
    {
        char[] buf = model.getRawCharBuf();
        int index = startpos + start;
        if ( model.expandedWidthInChars( index, endpos + 1, offset ) <= maxLen )
            return endpos;
        for ( int i = endpos; i > index; i-- )
        {
             if (Character.isWhitespace(  buf[i] ) )
                 if (model.expandedWidthInChars( index, i, offset ) <= maxLen)
                     return i - 1;
        }
        return -1;
    }
    /**
     * Prefers a break at a blank, returning the start of the word after it; failing that, it
     * returns the last column that fits, which splits a word; returns -1 if none fit.
     */
    private static int getLastWordsStartIndex( int startpos, int endpos, int start,
                                               int maxLen , MWTextModel model )
    {
        char[] buf = model.getRawCharBuf();
        for (int i = endpos - 1; i>= startpos + start; i--)
        {
             if (Character.isWhitespace(  buf[i] ) )
                 if (model.expandedWidthInChars( startpos, i, 0 ) <= maxLen)
                    return i + 1;           
        }
        for (int i = endpos - 1; i>= startpos + start; i--)
             if ( model.expandedWidthInChars( startpos, i, 0 ) <= maxLen )
                return i;
        return -1;
    }

    /**
     * Returns the prefix length, or -1 when the line does not exist, has non-blank text before its
     * first '%', or has a prefix wider than maxLen; e.g. "  %% x" gives 5, covering "  %% ".
     */
    private static int getCommentPrefix( int line, int maxLen, MWTextModel model)
    {
        if (line >= model.getNumLines())
            return -1;
        
        char[] buf = model.getRawCharBuf();
        int start = model.getLineStart(line);
        int end = model.getLineEndNoEOL(line);
        int result = getIndexOf( '%', buf, start, end);
        if (result == -1)
            return result;

        //check for whitespace
        for ( int i = start; i< result; i++ )
             if ( !Character.isWhitespace( buf[i] ) )
                return -1;

        int prevI = result;
        int i = result;
        while ( i < end && buf[ i ] == '%' )
        {
            prevI = i;
            i++;
        }
        i = prevI;
        // The i < end - 1 guard keeps buf[i + 1] inside the line; i stops on the last blank after
        // the '%' run.
        while ( i < end - 1 && 
                Character.isWhitespace( buf[ i + 1 ] ) &&
                i < end - 1 )
            i++;
        
        if ( model.expandedWidthInChars( start, i + 1, 0 ) <= maxLen )
            return i - start + 1;   
        else
            return -1;
    }

    private static int getIndexOf( char c, char[] buf, int start, int end )
    {
        for (int i = start; i < end; i++ )
             if ( buf[i] == c ) 
                return i;
        return -1;
    }

    /**
     * Ranges of different lengths never match; matching ranges must agree char for char.
     */
    private static boolean compareRanges( char[] buf, int start1, int end1,
                                          int start2, int end2 )
    {

        if ( (end1 - start1 ) != ( end2 - start2 ) )
            return false;
        for (int i = 0; i < (end1 - start1); i++)
        {
            if ( buf[ start1 + i ] != buf[ start2 + i ] )
                return false;
        }
        return true;
    }
 
}
