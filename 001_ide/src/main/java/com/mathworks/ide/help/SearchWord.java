/*
 * Stores, for one word, a count per document number and combines these arrays with and, or and
 * andNot to evaluate queries over several words. The arrays grow by doubling through ensure and
 * resize. The stream constructor reads document numbers as shorts until the input ends and marks
 * each with a count of 1. getFileIds lists the documents whose count is positive.
 */
package com.mathworks.ide.help;

import java.io.DataInput;
import java.io.IOException;

public class SearchWord {
    String word;
    /**
     * Indexes at or beyond countsLength read as 0 through getCount.
     */
    int[] counts;
    int countsLength;

    public int getCount(int docNumber) {
        if (docNumber >= countsLength) {
            return 0;
        } else {
            return counts[docNumber];
        }
    }


    public int getNumberCounts() {
        return countsLength;
    }


    public int totalNonZero() {
        int total = 0;
        for (int i = 0; i < countsLength; i++) {
            if (counts[i] > 0) total++;
        }
        return total;
    }


    public SearchWord() {
        word = "";
        countsLength = 1;
        counts = new int[countsLength];
    }


    public SearchWord(String word) {
        this();
        this.word = word;
    }


    /**
     * Copies the first min(newSize, countsLength) entries, so shrinking drops the tail.
     */
    private final void resize(int newSize) {
        int[] newCounts = new int[newSize];
        for (int i = 0; i < newSize && i < countsLength; i++) {
            newCounts[i] = counts[i];
        }
        counts = newCounts;
        countsLength = newSize;
    }


    private final void ensure(int docNumber) {
        if (docNumber < countsLength) return;

        // Doubles from the current length. For example, with a length of 16, ensure(41) grows to
        // 32 and then 64.
        int doubleSize = countsLength;
        while (docNumber >= doubleSize)
            doubleSize *= 2;

        resize(doubleSize);
    }


    /** Reads document numbers until the end of the input and marks each of
     * them as containing the word. */
    public SearchWord(String firstWord, DataInput db) {
        this.word = firstWord;
        this.countsLength = 16;  // initial capacity, doubles if necessary
        this.counts = new int[countsLength];
        int pos = 0;
        int nextPos = 0;
        short maxDoc = 0;
        while (true) {
            short doc;
            try {
                doc = db.readShort();
            } catch (IOException e) {
                // Any IOException, including reaching the end of the input, ends reading. The
                // array is then trimmed to maxDoc+1; for example, documents 3 and 40 grow it to 64
                // and trim it to 41.
                resize(maxDoc + 1);
                return;
            }
            ensure(doc + 1);
            counts[doc] = 1;
            if (doc > maxDoc) maxDoc = doc;
        }
    }


    public SearchWord and(SearchWord s) {
        // Keeps the minimum count per document; entries beyond s's length are zeroed. For example,
        // {1,1,0,1} and {1,0} gives {1,0,0,0}.
        if (s.countsLength > countsLength) ensure(s.countsLength);
        int i = 0;
        for (i = 0; i < countsLength && i < s.countsLength; i++) {
            if (s.getCount(i) < counts[i]) counts[i] = s.getCount(i);
        }
        for (; i < countsLength; i++) counts[i] = 0;
        return this;
    }


    /**
     * Keeps the maximum count per document and changes nothing where s has no entry.
     */
    public SearchWord or(SearchWord s) {
        if (s.countsLength > countsLength) ensure(s.countsLength);
        int i = 0;
        for (i = 0; i < countsLength && i < s.countsLength; i++) {
            if (s.getCount(i) > counts[i]) counts[i] = s.getCount(i);
        }
        return this;
    }


    public SearchWord andNot(SearchWord s) {
        if (s.countsLength > countsLength) ensure(s.countsLength);
        // Zeroes each document that has a positive count in both this word and s.
        for (int i = 0; i < countsLength && i < s.countsLength; i++) {
            if (counts[i] > 0 && s.getCount(i) > 0) counts[i] = 0;
        }
        return this;
    }


    public int[] getFileIds() {
        // Sized with totalNonZero, so the returned ids come out in ascending order.
        int[] ids = new int[totalNonZero()];
        int docPos = 0;
        for (int id = 0; id < getNumberCounts(); id++) {
            if (counts[id] > 0) ids[docPos++] = id;
        }
        return ids;
    }
}
