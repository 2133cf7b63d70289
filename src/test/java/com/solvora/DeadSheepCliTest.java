/*
 * Runs DeadSheep.main in-process with stdout and stderr captured, over a fresh tree of files, and
 * checks the printed lines. As asserted here, each result line gives the file size, then the
 * number of groups, then the groups in parentheses. Hard links to one file share a group, and
 * blanks in paths are escaped by a backslash.
 */
package com.solvora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line, run through DeadSheep.main as a user starts it.
 */

public class DeadSheepCliTest {
    
    /**
     * JUnit gives each test a fresh directory, so files that one test adds, such as links or the
     * hidden folder, never reach another test.
     */
    @TempDir
    Path dir;
    
    /** Two equal files, a hard link to one, a file that differs in its first bytes and one that
     * differs only after byte 1024, a hidden copy, a copy in a folder to exclude, and two equal
     * small files, one with a blank in its name.
     */
    @BeforeEach
    void makeFiles()throws IOException{
        final byte[] data=new byte[5000];
        new Random(7).nextBytes(data);
        Files.write(dir.resolve("a"),data);
        Files.write(dir.resolve("b"),data);
        Files.createLink(dir.resolve("a-link"),dir.resolve("a"));
        final byte[] early=data.clone();
        early[0]++;
        Files.write(dir.resolve("early"),early);
        final byte[] late=data.clone();
        late[3000]++;
        Files.write(dir.resolve("late"),late);
        Files.write(dir.resolve(".hidden"),data);
        Files.createDirectory(dir.resolve("skip"));
        Files.write(dir.resolve("skip").resolve("c"),data);
        Files.writeString(dir.resolve("s1"),"small");
        Files.writeString(dir.resolve("s 2"),"small");
    }
    
    @Test
    void informationFlagsEndTheRunWithoutScanning(){
        // Each flag is paired with text its output must contain; the directory is passed as well,
        // to show that it is not scanned.
        final String[][] cases={{"-V","1.0-PRERELEASE"},{"-C","Copyright"},{"-L","GNU General Public License"},{"-H","Usage: deadsheep"}};
        for(final String[] c:cases){
            final String out=run(c[0],"-p",dir.toString())[0];
            assertTrue(out.contains(c[1]),c[0]+": "+out);
            assertFalse(out.contains(dir.toString()),c[0]+" scanned: "+out);
        }
        assertFalse(run("-V")[0].contains("Copyright"));
    }
    
    @Test
    void scanPrintsOneLinePerSetWithHardLinksGrouped(){
        final List<String> lines=lines(run("-p",dir.toString())[0]);
        // Only two sets exist: the small files, and a, a-link, b and skip/c; early and late match
        // nothing, and .hidden is skipped by default.
        assertEquals(2,lines.size(),lines.toString());
        // The smaller set comes first, and within it the escaped "s 2" must come before s1.
        assertEquals("5 2 (  "+esc("s 2")+" ) (  "+esc("s1")+" )",lines.get(0));
        final String big=lines.get(1);
        // Four files but a count of 3, because a and a-link form a single group beside b and
        // skip/c.
        assertTrue(big.startsWith("5000 3 "),big);
        assertTrue(big.contains("(  "+esc("a")+" "+esc("a-link")+" )")||big.contains("(  "+esc("a-link")+" "+esc("a")+" )"),big);
        assertTrue(big.contains("(  "+esc("b")+" )")&&big.contains(esc("skip/c")),big);
        assertFalse(big.contains("early")||big.contains("late")||big.contains("hidden"),big);
        // The directory may also come as the first parameter.
        assertEquals(lines,lines(run(dir.toString())[0]));
    }
    
    @Test
    void patternsExclusionsHiddenAndSymlinksShapeTheScan()throws IOException{
        // With these patterns the only set left is the two small files; no 5000-byte set survives.
        String out=run("-p",dir.toString(),"-i","s.*","-i","b")[0];
        assertEquals(1,lines(out).size(),out);
        assertTrue(out.startsWith("5 2 "),out);
        out=run("-p",dir.toString(),"-e",dir.resolve("skip").toString(),"-h")[0];
        assertTrue(out.contains("5000 3 ")&&out.contains(esc(".hidden"))&&!out.contains("skip"),out);
        // A hidden directory is skipped, unless the walk starts there.
        final Path hidden=Files.createDirectory(dir.resolve(".copies"));
        Files.copy(dir.resolve("early"),hidden.resolve("d1"));
        Files.copy(dir.resolve("early"),hidden.resolve("d2"));
        assertFalse(run("-p",dir.toString())[0].contains("d1"));
        // Walking from .copies itself finds d1 and d2, two copies of early, as a set of 2.
        assertTrue(run("-p",hidden.toString())[0].startsWith("5000 2 "));
        // A symlinked file is never a file of its own; a symlinked directory is walked with -f only.
        final Path outside=Files.createDirectory(dir.resolve("outside"));
        Files.createSymbolicLink(dir.resolve("skip").resolve("link"),dir.resolve("b"));
        Files.copy(dir.resolve("b"),outside.resolve("e"));
        Files.createSymbolicLink(dir.resolve("skip").resolve("linked-dir"),outside);
        out=run("-p",dir.resolve("skip").toString())[0];
        // Without -f, skip holds only c as a real file: link is not counted and linked-dir is not
        // entered, so no set forms.
        assertEquals("",out.trim());
        out=run("-f","-p",dir.resolve("skip").toString())[0];
        // With -f, c and outside/e are equal copies of the data; the trailing blank keeps the
        // skip/link check from matching skip/linked-dir.
        assertTrue(out.startsWith("5000 2 ")&&out.contains("linked-dir/e")&&!out.contains(esc("skip/link")+" "),out);
    }
    
    @Test
    void sizeAndDateSpecsKeepOnlyFilesInRange()throws IOException{
        // 1K is 1024 bytes and 5KB is 5000 bytes, so only the 5000-byte files fall within the
        // range.
        String out=run("-p",dir.toString(),"-s","GE:1K,LE:5KB")[0];
        assertTrue(out.startsWith("5000 3 ")&&lines(out).size()==1,out);
        assertTrue(run("-p",dir.toString(),"-s","GT:4KB,LT:5000")[0].isEmpty());
        // Midnight in the system's time zone, set on the small files only; the other files keep
        // their recent times.
        final FileTime jan2=FileTime.from(LocalDate.of(2014,1,2).atStartOfDay(ZoneId.systemDefault()).toInstant());
        Files.setLastModifiedTime(dir.resolve("s1"),jan2);
        Files.setLastModifiedTime(dir.resolve("s 2"),jan2);
        out=run("-p",dir.toString(),"-d","LT:2014-01-03")[0];
        assertEquals(1,lines(out).size(),out);
        assertTrue(out.startsWith("5 2 "),out);
        // The bound is one minute after the small files' time, so only the 5000-byte set remains.
        out=run("-p",dir.toString(),"-d","GT:02/Jan/2014 00:01")[0];
        assertTrue(out.startsWith("5000 3 ")&&lines(out).size()==1,out);
    }
    
    @Test
    void digestChoiceAndUnknownDigest(){
        final String plain=run("-p",dir.toString())[0];
        assertEquals(plain,run("-p",dir.toString(),"-c","SHA-256,SHA-512")[0]);
        assertEquals(plain,run("-p",dir.toString(),"-c","MD5")[0]);
        final String out=run("-p",dir.toString(),"-c","NO-SUCH-DIGEST")[0];
        assertTrue(out.contains("ERROR: Algorithm not available"),out);
        assertFalse(out.contains(dir.toString()),out);
    }
    
    @Test
    void progressGoesToStderrOnly(){
        final String[] result=run("-P","-p",dir.toString());
        assertEquals(lines(run("-p",dir.toString())[0]),lines(result[0]));
        // Each progress update starts with a carriage return; updates that begin with '[' and with
        // '|' must both appear, and 100% must be reached.
        assertTrue(result[1].contains("100% ")&&result[1].contains("\r["),result[1]);
        assertTrue(result[1].contains("\r|"),result[1]);
    }
    
    @Test
    void logRecordsGoToTheOutputFile()throws IOException{
        // Following a link back into the walk gives a record of the loop, and no result line.
        Files.createSymbolicLink(dir.resolve("skip").resolve("loop"),dir.resolve("skip"));
        final Path log=dir.resolve("out.log");
        final String[] result=run("-f","-p",dir.resolve("skip").toString(),"-o",log.toString());
        // With -o nothing reaches stdout or stderr, and c alone forms no set.
        assertEquals("",result[0]+result[1]);
        assertTrue(Files.readString(log).contains("loop"),Files.readString(log));
        // A sibling of the temporary directory, so it lies outside JUnit's cleanup and is deleted
        // in the finally block.
        final Path second=dir.getParent().resolve(dir.getFileName()+"-second.log");
        try{
            run("-f",dir.resolve("skip").toString(),second.toString());
            assertTrue(Files.readString(second).contains("loop"));
        }finally{
            Files.deleteIfExists(second);
        }
    }
    
    @Test
    void mistakesPrintTheLicenceAndAnErrorAndScanNothing(){
        // An unknown flag, -p without a value, -s given twice, two lower bounds, a size unit
        // outside K, M, G, T, P, a month of 13 and an unknown comparator.
        final String[][] cases={
            {"-x"},{"-p"},{"-s","GE:1","-s","LE:9"},{"-s","GE:1,GT:5"},{"-s","GE:12Q"},{"-d","GT:2014-13-01"},{"-d","AT:2014-01-01"}
        };
        for(final String[] c:cases){
            final String[] args=new String[c.length+1];
            args[0]=dir.toString();
            System.arraycopy(c,0,args,1,c.length);
            final String out=run(args)[0];
            assertTrue(out.contains("GNU General Public License")&&out.contains("ERROR: "),Arrays.toString(c)+": "+out);
            assertFalse(out.contains("5000 "),Arrays.toString(c)+" scanned: "+out);
        }
        // Flags alone name no directory to scan.
        assertTrue(run("-P")[0].contains("ERROR: "));
    }
    
    private String esc(final String name){
        // The absolute path with each blank escaped by a backslash, as the result lines show
        // paths.
        return dir.resolve(name).toString().replace(" ","\\ ");
    }
    
    private static List<String> lines(final String text){
        // \R splits on any line break; empty text needs its own case because split returns one
        // empty element for it.
        return text.isEmpty()?List.of():Arrays.asList(text.split("\\R"));
    }
    
    /** Runs the command line.
     * @return what it printed on stdout and on stderr
     */
    static String[] run(final String... args){
        // The real streams are kept and restored in finally, so a failing main does not leave
        // later tests writing into these buffers.
        final PrintStream out=System.out;
        final PrintStream err=System.err;
        final ByteArrayOutputStream o=new ByteArrayOutputStream();
        final ByteArrayOutputStream e=new ByteArrayOutputStream();
        try{
            System.setOut(new PrintStream(o,true,StandardCharsets.UTF_8));
            System.setErr(new PrintStream(e,true,StandardCharsets.UTF_8));
            DeadSheep.main(args);
        }finally{
            System.setOut(out);
            System.setErr(err);
        }
        return new String[]{o.toString(StandardCharsets.UTF_8),e.toString(StandardCharsets.UTF_8)};
    }
    
}
