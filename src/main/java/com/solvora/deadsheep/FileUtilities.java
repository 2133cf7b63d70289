package com.solvora.deadsheep;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** File operations of the resolver.
 */

public class FileUtilities {
    
    /** Replaces a file by a link to the storage of another. The file is moved aside first, and put
     * back when no link can be made.
     * @param hardLinkFirst try a hard link first and a symbolic link only when that fails;
     * otherwise make a symbolic link
     * @param messages receives one message per problem; a fall-back to a symbolic link gives one
     * starting with "Symlinked"
     * @return whether the link asked for was made
     */
    public static boolean link(final Path file,final Path storage,final boolean hardLinkFirst,final List<String> messages){
        final Path aside=file.resolveSibling(file.getFileName()+".deadsheep-"+System.currentTimeMillis());
        try{
            Files.move(file,aside);
        }catch(final IOException x){
            messages.add("Cannot move "+file+" aside: "+x);
            return false;
        }
        boolean asked=false;
        String hardLinkProblem=null;
        if(hardLinkFirst){
            try{
                Files.createLink(file,storage);
                asked=true;
            }catch(final IOException|UnsupportedOperationException x){
                hardLinkProblem=x.toString();
            }
        }
        if(!asked){
            try{
                Files.createSymbolicLink(file,storage.toAbsolutePath());
                if(hardLinkProblem==null){
                    asked=true;
                }else{
                    messages.add("Symlinked "+file+" to "+storage+", since no hard link could be made: "+hardLinkProblem);
                }
            }catch(final IOException|UnsupportedOperationException x){
                messages.add("Cannot link "+file+" to "+storage+": "+x);
                try{
                    Files.move(aside,file);
                }catch(final IOException y){
                    messages.add("Cannot put "+file+" back from "+aside+": "+y);
                }
                return false;
            }
        }
        try{
            Files.delete(aside);
        }catch(final IOException x){
            messages.add("Cannot remove "+aside+": "+x);
            return false;
        }
        return asked;
    }
    
    /** Logs what may stand in the way of an operation on a path.
     */
    public static void analyze(final Path path,final Logger log){
        final StringBuilder sb=new StringBuilder("Analysis of "+path+":");
        sb.append(" exists=").append(Files.exists(path));
        sb.append(", file=").append(Files.isRegularFile(path));
        sb.append(", directory=").append(Files.isDirectory(path));
        sb.append(", link=").append(Files.isSymbolicLink(path));
        sb.append(", readable=").append(Files.isReadable(path));
        sb.append(", writable=").append(Files.isWritable(path));
        final Path parent=path.toAbsolutePath().getParent();
        if(parent!=null){
            sb.append(", parent writable=").append(Files.isWritable(parent));
        }
        log.log(Level.INFO,sb.toString());
    }
    
}
