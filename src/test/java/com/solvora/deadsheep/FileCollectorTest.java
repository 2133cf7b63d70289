/*
 * Writes small trees into a temporary directory and walks them with a FileScanner that feeds a
 * FileCollector. Then it checks the duplicate sets from getDuplicates and the counters that call
 * fills in a ProcessingState. The scan helper copies the scanner's file and byte counts into the
 * state's totals before getDuplicates runs, so the done counters can be compared with them. Two
 * tests cancel, one from the collector's observer and one from the scanner during the walk, and
 * check what is kept.
 */
package com.solvora.deadsheep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The comparison rules, through the scanner and collector as the program joins them.
 */

public class FileCollectorTest {
    
    @TempDir
    Path dir;
    
    @Test
    void fastPassSettlesEarlyDifferencesAndFullPassTheRest()throws IOException,NoSuchAlgorithmException{
        // Fixed seed, so the same 3000 bytes are written on every run; "a" and "b" hold them, and
        // "a2" is a second name of a's storage.
        final byte[] data=new byte[3000];
        new Random(1).nextBytes(data);
        write("a",data);
        write("b",data);
        Files.createLink(dir.resolve("a2"),dir.resolve("a"));
        final byte[] early=data.clone();
        // The byte at 10 lies within the first 1024 bytes that the fast pass reads (4*1024 for
        // four storages below), so "early" is parted there; the change at 2000 in "late" is only
        // seen by the full pass.
        early[10]++;
        write("early",early);
        final byte[] late=data.clone();
        late[2000]++;
        write("late",late);
        final ProcessingState state=new ProcessingState();
        final List<DiskFileCollection> sets=scan(new FileCollector(MessageDigest.getInstance("MD5"),null,null,null),state);
        
        // Only the a, a2 and b names stay together: one set of two storages that iterates three
        // names.
        assertEquals(1,sets.size());
        final DiskFileCollection set=sets.get(0);
        assertEquals(2,set.size());
        int names=0;
        for(final DiskFile f:set){
            names++;
            assertTrue(f.fileName().matches("a|a2|b"),f.fileName());
            // Each name's group is the names of its storage.
            assertEquals(f.fileName().equals("b")?1:2,set.getIdentical(f).size());
        }
        assertEquals(3,names);
        // Four storages are read fast, the hard link not again; three are still equal then.
        assertEquals(4,state.files1K);
        assertEquals(4*1024,state.bytes1K);
        assertEquals(3,state.filesFull);
        assertEquals(3*3000,state.bytesFull);
        // Of the two storages with equal bytes, one counts as waste: 1 file and 3000 bytes; the
        // hard link adds nothing.
        assertEquals(1,state.wastedFiles);
        assertEquals(3000,state.wastedBytes);
        // With no cancel, the done counters reach the totals the scan helper set.
        assertEquals(state.totalFiles,state.filesDone);
        assertEquals(state.totalBytes,state.bytesDone);
    }
    
    @Test
    void fullyLinkedNamesAndSmallFilesNeedNoFullPass()throws IOException,NoSuchAlgorithmException{
        write("x","same");
        // "x" and "y" share one storage, while "p" and "q" are two 4-byte storages.
        Files.createLink(dir.resolve("y"),dir.resolve("x"));
        write("p","tiny");
        write("q","tiny");
        final ProcessingState state=new ProcessingState();
        final List<DiskFileCollection> sets=scan(new FileCollector(MessageDigest.getInstance("MD5"),MessageDigest.getInstance("SHA-1"),null,null),state);
        // One set for the linked pair and one for p and q, yet no full pass runs: the linked names
        // share their storage, and the small files are shorter than the fast read. Only q counts
        // as waste, and the sets hold three storages in all.
        assertEquals(2,sets.size());
        assertEquals(0,state.filesFull);
        assertEquals(1,state.wastedFiles);
        int storages=0;
        for(final DiskFileCollection set:sets)storages+=set.size();
        assertEquals(3,storages);
    }
    
    @Test
    void cancelKeepsTheSetsSettledSoFar()throws IOException,NoSuchAlgorithmException{
        write("s1","1");
        write("s2","1");
        write("m1","22");
        write("m2","22");
        final FileCollector collector=new FileCollector(MessageDigest.getInstance("MD5"),null,null,null);
        // Small sizes come first, so cancelling at the first report leaves the one-byte set.
        collector.addObserver((o,state)->collector.cancel());
        final ProcessingState state=new ProcessingState();
        final List<DiskFileCollection> sets=scan(collector,state);
        // The one-byte set was settled before the cancel and is kept; the two-byte set is never
        // reached, so fewer files are done than counted.
        assertEquals(1,sets.size());
        assertEquals(1,sets.get(0).getFileSize());
        assertTrue(state.filesDone<state.totalFiles);
    }
    
    @Test
    void cancelledWalkEndsAndKeepsWhatWasCollected()throws IOException,NoSuchAlgorithmException{
        write("a","1");
        write("b","1");
        // A one-slot array, because the anonymous collector below must reach the scanner, which
        // can only be built after it.
        final FileScanner[] scanner=new FileScanner[1];
        final FileCollector collector=new FileCollector(MessageDigest.getInstance("MD5"),null,null,null){
            @Override
            boolean add(final Path file,final BasicFileAttributes attributes){
                scanner[0].cancel();
                return super.add(file,attributes);
            }
        };
        scanner[0]=new FileScanner(collector,false,new DirectoryExclusions(),new FilenameFilter());
        Files.walkFileTree(dir,EnumSet.noneOf(FileVisitOption.class),Integer.MAX_VALUE,scanner[0]);
        assertEquals(1,scanner[0].getFileCount());
        assertEquals(1L,scanner[0].getByteCount());
    }
    
    /**
     * Walks the whole depth without following symbolic links, since the option set is empty, then
     * copies the sets into a list for indexed access.
     */
    private List<DiskFileCollection> scan(final FileCollector collector,final ProcessingState state)throws IOException{
        final FileScanner scanner=new FileScanner(collector,false,new DirectoryExclusions(),new FilenameFilter());
        Files.walkFileTree(dir,EnumSet.noneOf(FileVisitOption.class),Integer.MAX_VALUE,scanner);
        // The totals must be set before getDuplicates, since the tests compare the done counters
        // against them.
        state.totalFiles=scanner.getFileCount();
        state.totalBytes=scanner.getByteCount();
        return new ArrayList<>(collector.getDuplicates(state));
    }
    
    private void write(final String name,final byte[] data)throws IOException{
        Files.write(dir.resolve(name),data);
    }
    
    private void write(final String name,final String text)throws IOException{
        Files.writeString(dir.resolve(name),text);
    }
    
}
