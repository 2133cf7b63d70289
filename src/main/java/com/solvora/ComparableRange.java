package com.solvora;

/** A range made of one or two comparisons, each against a bound.
 * A value is in the range when both comparisons hold. When the two can
 * never hold together, as in "LT:5,GE:80", the range stands for the
 * values outside the gap between them, so either one is enough.
 * @param <T> the type of the values and bounds
 */

public class ComparableRange<T extends Comparable<T>> {
    
    /** Comparison of a value against a bound.
     */
    public enum Comparator {
        LT, LE, EQ, NE, GE, GT;
        
        /** Reads a comparator name, trimmed and in any case.
         * @param text the name, may be null
         * @param fallback what anything else gives
         * @return the comparator, or <code>fallback</code>
         */
        public static Comparator fromString(final String text,final Comparator fallback){
            if(text!=null){
                for(final Comparator c:values()){
                    if(c.name().equalsIgnoreCase(text.trim()))return c;
                }
            }
            return fallback;
        }
        
        /** Tells whether the comparison holds for a value that compares to the bound as
         * <code>cmp</code> (negative below, zero equal, positive above).
         */
        boolean holds(final int cmp){
            switch(this){
                case LT: return cmp<0;
                case LE: return cmp<=0;
                case EQ: return cmp==0;
                case NE: return cmp!=0;
                case GE: return cmp>=0;
                default: return cmp>0;
            }
        }
    }
    
    /** @param c2 the second comparison, or null for a single bound
     */
    public ComparableRange(final Comparator c1,final T v1,final Comparator c2,final T v2){
        this.c1=c1;
        this.v1=v1;
        this.c2=c2;
        this.v2=v2;
        either=c2!=null&&!canHoldTogether(c1,v1,c2,v2);
    }
    
    /** Tests a value against the range.
     */
    public boolean contains(final T value){
        final boolean first=c1.holds(value.compareTo(v1));
        if(c2==null)return first;
        final boolean second=c2.holds(value.compareTo(v2));
        return either?first||second:first&&second;
    }
    
    private static <T extends Comparable<T>> boolean canHoldTogether(final Comparator c1,final T v1,final Comparator c2,final T v2){
        // An equality holds together with the other comparison when its own bound passes it.
        if(c1==Comparator.EQ)return c2.holds(v1.compareTo(v2));
        if(c2==Comparator.EQ)return c1.holds(v2.compareTo(v1));
        if(c1==Comparator.NE||c2==Comparator.NE||isLower(c1)==isLower(c2))return true;
        // One lower and one upper bound leave room when the lower lies below the upper, or on it
        // with both inclusive.
        final int cmp=isLower(c1)?v1.compareTo(v2):v2.compareTo(v1);
        return cmp<0||(cmp==0&&(c1==Comparator.GE||c1==Comparator.LE)&&(c2==Comparator.GE||c2==Comparator.LE));
    }
    
    private static boolean isLower(final Comparator c){
        return c==Comparator.GE||c==Comparator.GT;
    }
    
    private final Comparator c1;
    private final T          v1;
    private final Comparator c2;
    private final T          v2;
    private final boolean    either;
    
}
