package com.solvora.deadsheep;

import java.util.function.Predicate;

/** Accepts the text of a date field that {@link DateRangeComp#create} accepts.
 */

public class DateEntryValidator implements Predicate<String> {
    
    @Override
    public boolean test(final String text){
        try{
            DateRangeComp.parseDate(text);
            return true;
        }catch(final IllegalArgumentException x){
            return false;
        }
    }
    
}
