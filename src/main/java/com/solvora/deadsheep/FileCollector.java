package com.solvora.deadsheep;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Takes the files a scan finds and sorts out those with equal contents.
 * Files are grouped by size, smallest first; within a size, the first
 * 1024 bytes are compared, then the whole contents by digest. The names of
 * one storage are read once and always stay together. The observers get
 * the {@link ProcessingState} as the comparison goes.
 */

public class FileCollector extends Observable {
    
    /** @param second a digest that confirms the first, or null
     * @param size the sizes to take, or null for all
     * @param date the last-modified times to take, or null for all
     */
    public FileCollector(final MessageDigest first,final MessageDigest second,final SizeRangeComp size,final DateRangeComp date){
        this.first=first;
        this.second=second;
        this.size=size;
        this.date=date;
    }
    
    /** Takes a file when it passes both ranges.
     * @return whether the file was taken
     */
    boolean add(final Path file,final BasicFileAttributes attributes){
        if(size!=null&&!size.matches(attributes))return false;
        if(date!=null&&!date.matches(attributes))return false;
        final DiskFile df=new DiskFile(file,attributes);
        bySize.computeIfAbsent(df.size(),k->new LinkedHashMap<>()).computeIfAbsent(df.storage(),k->new ArrayList<>()).add(df);
        return true;
    }
    
    /** Compares the files taken.
     * @param state the state, with totalFiles and totalBytes set, that the comparison fills in
     * @return one collection per set of two or more names with equal contents; after
     * {@link #cancel()}, the sets settled until then
     */
    public List<DiskFileCollection> getDuplicates(final ProcessingState state){
        final List<DiskFileCollection> result=new ArrayList<>();
        for(final Map.Entry<Long,Map<Object,List<DiskFile>>> entry:bySize.entrySet()){
            final long fileSize=entry.getKey();
            for(final List<List<DiskFile>> fast:split(new ArrayList<>(entry.getValue().values()),fileSize,true,state)){
                // Up to 1024 bytes, the fast comparison has seen the whole contents.
                final List<List<List<DiskFile>>> full=fileSize<=FAST_BYTES?Collections.singletonList(fast):split(fast,fileSize,false,state);
                for(final List<List<DiskFile>> storages:full){
                    settle(storages,fileSize,state,result);
                }
            }
            if(cancelled)break;
            setChanged();
            notifyObservers(state);
        }
        return result;
    }
    
    /** Stops the comparison; the sets settled so far are returned.
     */
    public void cancel(){
        cancelled=true;
    }
    
    /** Splits storages into groups of equal contents, reading one name of each. An unreadable
     * file leaves the comparison. Fewer than two storages are not read.
     */
    private List<List<List<DiskFile>>> split(final List<List<DiskFile>> storages,final long fileSize,final boolean fast,final ProcessingState state){
        if(storages.size()<2)return Collections.singletonList(storages);
        final Map<ByteBuffer,List<List<DiskFile>>> groups=new LinkedHashMap<>();
        for(final List<DiskFile> names:storages){
            if(cancelled)return Collections.emptyList();
            final Path path=names.get(0).getPath();
            try{
                final ByteBuffer key;
                if(fast){
                    key=readStart(path);
                    state.files1K++;
                    state.bytes1K+=key.remaining();
                }else{
                    key=digest(path);
                    if(key==null)return Collections.emptyList();
                    state.filesFull++;
                    state.bytesFull+=fileSize;
                    setChanged();
                    notifyObservers(state);
                }
                groups.computeIfAbsent(key,k->new ArrayList<>()).add(names);
            }catch(final IOException x){
                Logger.getGlobal().log(Level.WARNING,"Cannot read "+path+": "+x.getMessage());
                settle(Collections.singletonList(names),fileSize,state,null);
            }
        }
        return new ArrayList<>(groups.values());
    }
    
    private static ByteBuffer readStart(final Path path)throws IOException{
        try(final InputStream in=Files.newInputStream(path)){
            return ByteBuffer.wrap(in.readNBytes(FAST_BYTES));
        }
    }
    
    /** @return the first digest of the whole contents, followed by the second when given; null
     * when cancelled
     */
    private ByteBuffer digest(final Path path)throws IOException{
        first.reset();
        if(second!=null)second.reset();
        try(final InputStream in=Files.newInputStream(path)){
            final byte[] buffer=new byte[65536];
            int n;
            while((n=in.read(buffer))>0){
                if(cancelled)return null;
                first.update(buffer,0,n);
                if(second!=null)second.update(buffer,0,n);
            }
        }
        final byte[] d1=first.digest();
        final byte[] d2=second==null?new byte[0]:second.digest();
        return ByteBuffer.allocate(d1.length+d2.length).put(d1).put(d2).flip();
    }
    
    /** Counts the names of the storages as done and, when there are two or more, adds them as a
     * set.
     * @param result where the set goes, or null when the storages are not a set
     */
    private static void settle(final List<List<DiskFile>> storages,final long fileSize,final ProcessingState state,final List<DiskFileCollection> result){
        final DiskFileCollection set=new DiskFileCollection(fileSize);
        int names=0;
        for(final List<DiskFile> group:storages){
            set.addGroup(group);
            names+=group.size();
        }
        state.filesDone+=names;
        state.bytesDone+=names*fileSize;
        if(result!=null&&names>1){
            result.add(set);
            state.wastedFiles+=storages.size()-1;
            state.wastedBytes+=(storages.size()-1)*fileSize;
        }
    }
    
    private final MessageDigest first;
    private final MessageDigest second;
    private final SizeRangeComp size;
    private final DateRangeComp date;
    private final Map<Long,Map<Object,List<DiskFile>>> bySize=new TreeMap<>();
    private volatile boolean cancelled;
    
    private static final int FAST_BYTES=1024;
    
}
