package com.solvora.deadsheep;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/** The directories a scan skips, each with all below it.
 */

public class DirectoryExclusions extends ArrayList<DirectoryExclusions.Item> {
    
    /** One excluded directory, kept as an absolute normalized path.
     */
    public static class Item {
        
        public Item(final Path path){
            this.path=path.toAbsolutePath().normalize();
        }
        
        /** Reads the text that {@link #toString()} gives.
         * @return the item, or null for text that is not a path
         */
        public static Item parse(final String text){
            if(text.trim().isEmpty())return null;
            try{
                return new Item(Paths.get(text));
            }catch(final InvalidPathException x){
                return null;
            }
        }
        
        @Override
        public String toString(){
            return path.toString();
        }
        
        private final Path path;
    }
    
    /** Tells whether a directory is one of the excluded ones.
     */
    public boolean excludes(final Path dir){
        final Path p=dir.toAbsolutePath().normalize();
        for(final Item item:this){
            if(item.path.equals(p))return true;
        }
        return false;
    }
    
    private static final long serialVersionUID=1L;
    
}
