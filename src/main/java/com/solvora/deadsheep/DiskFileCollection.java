package com.solvora.deadsheep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** One set of files of one size with equal contents, kept in groups of
 * names that share one storage (hard links).
 */

public class DiskFileCollection implements Iterable<DiskFile> {
    
    DiskFileCollection(final long fileSize){
        this.fileSize=fileSize;
    }
    
    /** Adds the names of one storage as a group.
     */
    void addGroup(final List<DiskFile> names){
        groups.add(new ArrayList<>(names));
    }
    
    public long getFileSize(){
        return fileSize;
    }
    
    /** The number of distinct storages in the set.
     */
    public int size(){
        return groups.size();
    }
    
    /** The files of the set that share the storage of <code>file</code>, <code>file</code> itself
     * included; just <code>file</code> when it is not in the set.
     */
    public List<DiskFile> getIdentical(final DiskFile file){
        final List<DiskFile> group=groupOf(file);
        return group==null?new ArrayList<>(Collections.singletonList(file)):new ArrayList<>(group);
    }
    
    /** Puts a file, whose storage may have changed, in the group of its storage again.
     */
    public void refresh(final DiskFile file){
        final List<DiskFile> old=groupOf(file);
        if(old==null)return;
        old.remove(file);
        if(old.isEmpty())groups.remove(old);
        for(final List<DiskFile> group:groups){
            if(group.get(0).storage().equals(file.storage())){
                group.add(file);
                return;
            }
        }
        groups.add(new ArrayList<>(Collections.singletonList(file)));
    }
    
    @Override
    public Iterator<DiskFile> iterator(){
        final List<DiskFile> all=new ArrayList<>();
        for(final List<DiskFile> group:groups)all.addAll(group);
        return all.iterator();
    }
    
    private List<DiskFile> groupOf(final DiskFile file){
        for(final List<DiskFile> group:groups){
            // Files are equal by identity only, so a renamed or relinked file is still found.
            if(group.contains(file))return group;
        }
        return null;
    }
    
    private final long fileSize;
    private final List<List<DiskFile>> groups=new ArrayList<>();
    
}
