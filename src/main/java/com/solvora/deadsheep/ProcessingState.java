/*
 * Carries file and byte counts as public fields that other code reads and writes directly. On
 * request it formats them into one multi-line INFO log record, with an optional count of sets of
 * equal files added at the end.
 */
package com.solvora.deadsheep;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Figures of a comparison in progress, handed to the collector's observers.
 */

public class ProcessingState {
    
    /**
     * Printed with filesDone as "done of total"; the long byte counters below pair up the same
     * way, as do the fast, full and wasted figures.
     */
    public int  totalFiles;
    public int  filesDone;
    public int  files1K;
    public int  filesFull;
    public int  wastedFiles;
    public long totalBytes;
    public long bytesDone;
    public long bytes1K;
    public long bytesFull;
    public long wastedBytes;
    
    /** Logs the figures at INFO under a title.
     * @param sets the sets found, or null
     */
    public void report(final Logger log,final String title,final String timeElapsed,final List<DiskFileCollection> sets){
        // Lines are joined with the platform separator and the last line gets none, so the record
        // does not end with an empty line.
        final String eoln=System.getProperty("line.separator");
        final StringBuilder sb=new StringBuilder(title).append(eoln);
        sb.append(String.format("  Time elapsed:     %s",timeElapsed)).append(eoln);
        // %,d groups digits as the default locale does, so 1234567 prints as 1,234,567 in an
        // English locale.
        sb.append(String.format("  Files processed:  %,d of %,d",filesDone,totalFiles)).append(eoln);
        sb.append(String.format("  Bytes processed:  %,d of %,d",bytesDone,totalBytes)).append(eoln);
        sb.append(String.format("  Fast comparison:  %,d files, %,d bytes",files1K,bytes1K)).append(eoln);
        sb.append(String.format("  Full comparison:  %,d files, %,d bytes",filesFull,bytesFull)).append(eoln);
        sb.append(String.format("  Wasted:           %,d files, %,d bytes",wastedFiles,wastedBytes));
        // A null list leaves out the line; an empty list prints 0.
        if(sets!=null){
            sb.append(eoln).append(String.format("  Sets of equal files: %,d",sets.size()));
        }
        log.log(Level.INFO,sb.toString());
    }
    
}
