/*
 * Checks FileUtilities.link, which turns a file into a link to another file's storage. It makes a
 * hard link when asked and a symbolic link otherwise. When the hard link fails it falls back to a
 * symbolic link, returns false and adds a message. The directory listings show that no extra entry
 * is left behind, and a file that is missing is left alone with a message.
 */
package com.solvora.deadsheep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Linking a copy to the storage of another, and never losing it.
 */

public class FileUtilitiesTest {
    
    @TempDir
    Path dir;
    
    @Test
    void hardLinkSymlinkAndFallBack()throws IOException{
        final Path storage=write("storage");
        final Path copy=write("copy");
        final List<String> messages=new ArrayList<>();
        // With a hard link asked for, true comes back and both names share one file key.
        assertTrue(FileUtilities.link(copy,storage,true,messages));
        assertEquals(key(storage),key(copy));
        final Path other=write("other");
        assertTrue(FileUtilities.link(other,storage,false,messages));
        assertTrue(Files.isSymbolicLink(other));
        assertEquals(List.of(),messages);
        // No hard link can be made to a directory, so that falls back to a symbolic link.
        final Path third=write("third");
        // The fallback still turns "third" into a symbolic link but returns false and says so in a
        // message beginning "Symlinked".
        assertFalse(FileUtilities.link(third,dir,true,messages));
        assertTrue(Files.isSymbolicLink(third));
        assertEquals(1,messages.size());
        assertTrue(messages.get(0).startsWith("Symlinked"),messages.get(0));
        try(final var listing=Files.list(dir)){
            // storage, copy, other and third: four entries, so nothing set aside during linking is
            // left over.
            assertEquals(4,listing.count());
        }
    }
    
    @Test
    void aFileThatCannotBeMovedAsideIsLeftAlone()throws IOException{
        final List<String> messages=new ArrayList<>();
        // "gone" does not exist, so it cannot be moved aside: false, one message, and only the
        // storage file remains.
        assertFalse(FileUtilities.link(dir.resolve("gone"),write("storage"),true,messages));
        assertEquals(1,messages.size());
        try(final var listing=Files.list(dir)){
            assertEquals(1,listing.count());
        }
    }
    
    private Path write(final String name)throws IOException{
        return Files.writeString(dir.resolve(name),"content");
    }
    
    private static Object key(final Path path)throws IOException{
        // The key is read without following links, so a symbolic link has its own key and two
        // hard-linked names share one.
        return Files.readAttributes(path,java.nio.file.attribute.BasicFileAttributes.class,LinkOption.NOFOLLOW_LINKS).fileKey();
    }
    
}
