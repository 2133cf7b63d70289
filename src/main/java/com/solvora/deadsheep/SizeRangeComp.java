package com.solvora.deadsheep;

import com.solvora.ComparableRange;

import java.nio.file.attribute.BasicFileAttributes;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A range of file sizes, such as "GE:300,LE:2K".
 */

public class SizeRangeComp extends ComparableRange<Long> {
    
    private SizeRangeComp(final Comparator c1,final Long v1,final Comparator c2,final Long v2){
        super(c1,v1,c2,v2);
    }
    
    /** @param c2 the second comparison, or null with <code>v2</code> for a single bound
     * @throws IllegalArgumentException for a size that cannot be read
     */
    public static SizeRangeComp create(final Comparator c1,final String v1,final Comparator c2,final String v2)throws IllegalArgumentException{
        return new SizeRangeComp(c1,parseSize(v1),c2,c2==null?null:parseSize(v2));
    }
    
    /** Reads a whole number of bytes, optionally followed by K, M, G, T, P or KiB … PiB
     * (powers of 1024) or KB … PB (powers of 1000), in any case.
     * @throws IllegalArgumentException for anything else
     */
    public static long parseSize(final String text)throws IllegalArgumentException{
        final Matcher m=SIZE.matcher(text.trim());
        if(!m.matches())throw new IllegalArgumentException("Not a size: '"+text+"'");
        final long base=m.group(3)!=null&&m.group(3).equalsIgnoreCase("B")?1000L:1024L;
        final int power=m.group(2)==null?0:"KMGTP".indexOf(m.group(2).toUpperCase())+1;
        long size=Long.parseLong(m.group(1));
        try{
            for(int i=0;i<power;i++){
                size=Math.multiplyExact(size,base);
            }
        }catch(final ArithmeticException x){
            throw new IllegalArgumentException("Size too large: '"+text+"'");
        }
        return size;
    }
    
    /** Tests a file's size.
     */
    public boolean matches(final BasicFileAttributes attributes){
        return contains(attributes.size());
    }
    
    // Digits, then an optional unit letter followed by nothing, "iB" or "B".
    private static final Pattern SIZE=Pattern.compile("(\\d{1,18})\\s*(?:([KMGTP])(iB|B)?)?",Pattern.CASE_INSENSITIVE);
    
}
