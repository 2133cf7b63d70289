package com.solvora.deadsheep;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Walks a directory tree and offers each regular file that passes the
 * hidden, exclusion and name rules to a {@link FileCollector}. Symbolic
 * links are never collected as files of their own.
 */

public class FileScanner implements FileVisitor<Path> {
    
    public FileScanner(final FileCollector collector,final boolean processHidden,final DirectoryExclusions exclusions,final FilenameFilter filter){
        this.collector=collector;
        this.processHidden=processHidden;
        this.exclusions=exclusions;
        this.filter=filter;
    }
    
    @Override
    public FileVisitResult preVisitDirectory(final Path dir,final BasicFileAttributes attributes)throws IOException{
        if(cancelled)return FileVisitResult.TERMINATE;
        // The start directory is the first one visited, and is walked even when hidden.
        final boolean isStart=lastDir==null;
        if((!isStart&&!processHidden&&Files.isHidden(dir))||exclusions.excludes(dir)){
            return FileVisitResult.SKIP_SUBTREE;
        }
        lastDir=dir;
        if(showProgressSpinner){
            System.err.print("\r"+SPINNER.charAt(spin++%SPINNER.length()));
        }
        return FileVisitResult.CONTINUE;
    }
    
    @Override
    public FileVisitResult visitFile(final Path file,final BasicFileAttributes attributes)throws IOException{
        if(cancelled)return FileVisitResult.TERMINATE;
        // Without FOLLOW_LINKS a link is not a regular file; with it, the link itself is asked.
        if(!attributes.isRegularFile()||Files.isSymbolicLink(file))return FileVisitResult.CONTINUE;
        if(!processHidden&&Files.isHidden(file))return FileVisitResult.CONTINUE;
        if(filter.accepts(file)&&collector.add(file,attributes)){
            fileCount++;
            byteCount+=attributes.size();
        }
        return FileVisitResult.CONTINUE;
    }
    
    @Override
    public FileVisitResult visitFileFailed(final Path file,final IOException x){
        Logger.getGlobal().log(Level.WARNING,"Cannot read "+file+": "+x);
        return cancelled?FileVisitResult.TERMINATE:FileVisitResult.CONTINUE;
    }
    
    @Override
    public FileVisitResult postVisitDirectory(final Path dir,final IOException x){
        if(x!=null){
            Logger.getGlobal().log(Level.WARNING,"Cannot read directory "+dir+": "+x);
        }
        return cancelled?FileVisitResult.TERMINATE:FileVisitResult.CONTINUE;
    }
    
    /** The number of files the collector took.
     */
    public int getFileCount(){
        return fileCount;
    }
    
    /** The bytes of the files the collector took.
     */
    public long getByteCount(){
        return byteCount;
    }
    
    /** The directory being walked, or null before the walk.
     */
    public Path getLastDir(){
        return lastDir;
    }
    
    /** Ends the walk at its next step; what was collected stays.
     */
    public void cancel(){
        cancelled=true;
    }
    
    /** Draws a spinner on stderr while walking.
     */
    public void setShowProgressSpinner(final boolean show){
        showProgressSpinner=show;
    }
    
    private final FileCollector       collector;
    private final boolean             processHidden;
    private final DirectoryExclusions exclusions;
    private final FilenameFilter      filter;
    private int              fileCount;
    private long             byteCount;
    private int              spin;
    private boolean          showProgressSpinner;
    private volatile Path    lastDir;
    private volatile boolean cancelled;
    
    private static final String SPINNER="|/-\\";
    
}
