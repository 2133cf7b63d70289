package com.solvora.deadsheep;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

/** One file found by a scan: its name, size, times and storage.
 * Equality is identity, since the path may change by a rename.
 */

public class DiskFile implements Comparable<DiskFile> {
    
    DiskFile(final Path path,final BasicFileAttributes attributes){
        this.path=path;
        read(attributes);
    }
    
    public Path getPath(){
        return path;
    }
    
    public void setPath(final Path path){
        this.path=path;
    }
    
    public long size(){
        return size;
    }
    
    public String parentName(){
        return path.getParent().toString();
    }
    
    public String fileName(){
        return path.getFileName().toString();
    }
    
    public Date timeCreated(){
        return created;
    }
    
    public Date timeAccessed(){
        return accessed;
    }
    
    public Date timeModified(){
        return modified;
    }
    
    /** Reads size, times and storage again, as after linking.
     */
    public void refresh()throws IOException{
        read(Files.readAttributes(path,BasicFileAttributes.class));
    }
    
    /** The storage the name refers to (device and inode where the file system tells them), the
     * path itself where it does not.
     */
    Object storage(){
        return storage;
    }
    
    @Override
    public int compareTo(final DiskFile other){
        return path.compareTo(other.path);
    }
    
    private void read(final BasicFileAttributes attributes){
        size=attributes.size();
        created=new Date(attributes.creationTime().toMillis());
        accessed=new Date(attributes.lastAccessTime().toMillis());
        modified=new Date(attributes.lastModifiedTime().toMillis());
        final Object key=attributes.fileKey();
        storage=key==null?path.toAbsolutePath():key;
    }
    
    private Path   path;
    private long   size;
    private Date   created;
    private Date   accessed;
    private Date   modified;
    private Object storage;
    
}
