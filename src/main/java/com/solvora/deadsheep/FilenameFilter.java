package com.solvora.deadsheep;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.regex.Pattern;

/** The file name patterns a scan is limited to. An empty filter passes
 * every file; otherwise a file passes when any pattern matches its whole
 * file name.
 */

public class FilenameFilter extends ArrayList<FilenameFilter.Item> {
    
    /** One pattern, a regular expression or a glob, written as
     * <code>regex:…</code> or <code>glob:…</code>.
     */
    public static class Item {
        
        public Item(final Pattern pattern){
            text=REGEX+pattern.pattern();
            // The compiled pattern keeps any flags it was given.
            matcher=p->pattern.matcher(p.toString()).matches();
        }
        
        private Item(final String text){
            this.text=text;
            matcher=FileSystems.getDefault().getPathMatcher(text);
        }
        
        /** Reads the text that {@link #toString()} gives.
         * @return the item, or null for text that is not a regex or glob pattern
         */
        public static Item parse(final String text){
            if(text.startsWith(REGEX)||text.startsWith(GLOB)){
                try{
                    return new Item(text);
                }catch(final IllegalArgumentException x){
                    // PatternSyntaxException is one of these
                }
            }
            return null;
        }
        
        public boolean matches(final Path fileName){
            return matcher.matches(fileName);
        }
        
        @Override
        public String toString(){
            return text;
        }
        
        private final String      text;
        private final PathMatcher matcher;
        
        public static final String REGEX="regex:";
        public static final String GLOB="glob:";
    }
    
    /** Tells whether a file's name passes the filter.
     */
    public boolean accepts(final Path file){
        if(isEmpty())return true;
        final Path name=file.getFileName();
        for(final Item item:this){
            if(item.matches(name))return true;
        }
        return false;
    }
    
    private static final long serialVersionUID=1L;
    
}
