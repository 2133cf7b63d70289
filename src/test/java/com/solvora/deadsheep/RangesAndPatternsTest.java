/*
 * Checks the parsing and matching rules behind the scan options. Comparator names are read, size
 * ranges are joined from two bounds, and sizes and dates are parsed. Filename patterns match
 * names, and directory exclusions compare paths. Each parser is checked against good and bad
 * texts, and the entry validators accept and reject the same texts.
 */
package com.solvora.deadsheep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvora.ComparableRange.Comparator;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The rules behind the scan options: ranges, sizes, dates, patterns and exclusions.
 */

public class RangesAndPatternsTest {
    
    @Test
    void comparatorNamesAreReadTrimmedInAnyCase(){
        // Names are trimmed and read in any case; an unknown name or null gives the default
        // passed, and each constant's text reads back as itself.
        assertEquals(Comparator.GE,Comparator.fromString(" ge ",null));
        assertEquals(Comparator.LE,Comparator.fromString("xx",Comparator.LE));
        assertEquals(Comparator.LE,Comparator.fromString(null,Comparator.LE));
        for(final Comparator c:Comparator.values()){
            assertEquals(c,Comparator.fromString(c.toString(),null));
        }
    }
    
    @Test
    void bothBoundsMustHoldUnlessTheyNeverCan(){
        // "2K" is 2048, and both ends are included, so 300 and 2048 pass while 299 and 2049 fail.
        final SizeRangeComp within=SizeRangeComp.create(Comparator.GE,"300",Comparator.LE,"2K");
        assertTrue(within.contains(300L)&&within.contains(2048L));
        assertFalse(within.contains(299L)||within.contains(2049L));
        // "LT:5,GE:80" can never hold together, so either bound is enough.
        final SizeRangeComp outside=SizeRangeComp.create(Comparator.LT,"5",Comparator.GE,"80");
        assertTrue(outside.contains(4L)&&outside.contains(80L));
        assertFalse(outside.contains(5L)||outside.contains(79L));
        // Bounds that meet at one value still require both: only 5 holds.
        final SizeRangeComp touching=SizeRangeComp.create(Comparator.GE,"5",Comparator.LE,"5");
        assertTrue(touching.contains(5L));
        assertFalse(touching.contains(6L));
        // Both bounds must hold: 5 fails the first and 10 the second.
        final SizeRangeComp not=SizeRangeComp.create(Comparator.NE,"5",Comparator.LT,"10");
        assertTrue(not.contains(4L));
        assertFalse(not.contains(5L)||not.contains(10L));
        // With no second bound, only the first is checked; EQ 7 and GT 9 can never hold together,
        // so 10 passes on the second alone.
        assertTrue(SizeRangeComp.create(Comparator.EQ,"7",null,null).contains(7L));
        assertTrue(SizeRangeComp.create(Comparator.EQ,"7",Comparator.GT,"9").contains(10L));
    }
    
    @Test
    void sizesTakeBinaryAndDecimalUnits(){
        // Spaces are trimmed; a lone "k" or "K" means 1024 and "MiB" is binary, while "gb" is
        // decimal (1000 cubed); "P" is 2 to the 50th.
        assertEquals(12L,SizeRangeComp.parseSize(" 12 "));
        assertEquals(3L*1024,SizeRangeComp.parseSize("3k"));
        assertEquals(3L*1024*1024,SizeRangeComp.parseSize("3MiB"));
        assertEquals(3L*1000*1000*1000,SizeRangeComp.parseSize("3gb"));
        assertEquals(1L<<50,SizeRangeComp.parseSize("1P"));
        // The texts are, in order: empty, a unit with no number, a fraction, a negative, an
        // unknown unit, extra letters, and 9999999 times 2 to the 50th, which is past the range of
        // a long.
        for(final String bad:new String[]{"","K","1.5K","-1","3X","3KIBB","9999999P"}){
            assertThrows(IllegalArgumentException.class,()->SizeRangeComp.parseSize(bad),bad);
            assertFalse(new SizeEntryValidator().test(bad),bad);
        }
        assertTrue(new SizeEntryValidator().test("2K"));
    }
    
    @Test
    void datesTakeThreeFormsAndAnOptionalTime(){
        // Dates are read as local midnight in the system zone, as the millis helper computes:
        // year-month-day, day-month-year with dots, and day/month-name/year.
        final long midnight=millis(LocalDateTime.of(2014,1,5,0,0));
        assertEquals(midnight,DateRangeComp.parseDate("2014-01-05"));
        assertEquals(midnight,DateRangeComp.parseDate("05. 01. 2014"));
        assertEquals(midnight,DateRangeComp.parseDate("5/Jan/2014"));
        // Month names are read in any case, and a time may follow as hh:mm or hh:mm:ss.
        assertEquals(millis(LocalDateTime.of(2014,3,5,23,59)),DateRangeComp.parseDate("2014-mar-05 23:59"));
        assertEquals(millis(LocalDateTime.of(2014,12,5,7,8,9)),DateRangeComp.parseDate("05. Dec. 2014 07:08:09"));
        // Rejected, in order: hour 24, a day February lacks, slashes in year-first order, a
        // two-digit year, month-first order, and a one-digit hour.
        for(final String bad:new String[]{"2014-01-05 24:00","2014-02-30","2014/01/05","05.01.14","Jan 5 2014","2014-01-05 7:08"}){
            assertThrows(IllegalArgumentException.class,()->DateRangeComp.parseDate(bad),bad);
            assertFalse(new DateEntryValidator().test(bad),bad);
        }
        assertTrue(new DateEntryValidator().test("2014-01-05"));
    }
    
    @Test
    void filenamePatternsMatchWholeNamesAndReadBackTheirText(){
        // An empty filter accepts every name; once items are added, a name must match one of them.
        final FilenameFilter filter=new FilenameFilter();
        assertTrue(filter.accepts(Paths.get("/x/anything")));
        filter.add(new FilenameFilter.Item(Pattern.compile("img\\d+")));
        filter.add(FilenameFilter.Item.parse("glob:*.{jpg,png}"));
        assertTrue(filter.accepts(Paths.get("/x/img12"))&&filter.accepts(Paths.get("/x/a.png")));
        // The regex must match the whole name, so "img12.txt" fails, and the directory named "img"
        // does not help "a.gif".
        assertFalse(filter.accepts(Paths.get("/x/img12.txt"))||filter.accepts(Paths.get("/img/a.gif")));
        for(final FilenameFilter.Item item:filter){
            // Each item's text parses back to the same text, with its "regex:" or "glob:" prefix.
            assertEquals(item.toString(),FilenameFilter.Item.parse(item.toString()).toString());
        }
        // A regex that does not compile, or text with no prefix, gives null.
        assertNull(FilenameFilter.Item.parse("regex:("));
        assertNull(FilenameFilter.Item.parse("plain"));
    }
    
    @Test
    void excludedDirectoriesCompareAsAbsoluteNormalizedPaths(){
        final DirectoryExclusions exclusions=new DirectoryExclusions();
        // The relative path with ".." is normalized and made absolute before comparing, so it
        // matches the absolute "skip".
        exclusions.add(new DirectoryExclusions.Item(Paths.get("some/../skip")));
        assertTrue(exclusions.excludes(Paths.get("skip").toAbsolutePath()));
        // The relative path below it is not excluded.
        assertFalse(exclusions.excludes(Paths.get("skip/below")));
        final DirectoryExclusions.Item item=DirectoryExclusions.Item.parse(exclusions.get(0).toString());
        assertEquals(exclusions.get(0).toString(),item.toString());
        assertEquals(Path.of("skip").toAbsolutePath().toString(),item.toString());
        // Blank text gives null.
        assertNull(DirectoryExclusions.Item.parse(" "));
    }
    
    /**
     * Uses the system default zone, so expected times match the local times parseDate returns.
     */
    private static long millis(final LocalDateTime time){
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
    
}
