package com.solvora.deadsheep;

import java.util.function.Predicate;

/** Accepts the text of a size field that {@link SizeRangeComp#create} accepts.
 */

public class SizeEntryValidator implements Predicate<String> {
    
    @Override
    public boolean test(final String text){
        try{
            SizeRangeComp.parseSize(text);
            return true;
        }catch(final IllegalArgumentException x){
            return false;
        }
    }
    
}
