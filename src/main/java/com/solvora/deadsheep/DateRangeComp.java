package com.solvora.deadsheep;

import com.solvora.ComparableRange;

import java.nio.file.attribute.BasicFileAttributes;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A range of last-modified times, such as "GT:2014-01-01".
 */

public class DateRangeComp extends ComparableRange<Long> {
    
    private DateRangeComp(final Comparator c1,final Long v1,final Comparator c2,final Long v2){
        super(c1,v1,c2,v2);
    }
    
    /** @param c2 the second comparison, or null with <code>v2</code> for a single bound
     * @throws IllegalArgumentException for a date that cannot be read
     */
    public static DateRangeComp create(final Comparator c1,final String v1,final Comparator c2,final String v2)throws IllegalArgumentException{
        return new DateRangeComp(c1,parseDate(v1),c2,c2==null?null:parseDate(v2));
    }
    
    /** Reads <code>yyyy-MM-dd</code>, <code>dd. MM. yyyy</code> or <code>dd/MM/yyyy</code>, the
     * month numeric or Jan … Dec, with an optional <code>HH:MM</code> or <code>HH:MM:SS</code>
     * after it, as local time; midnight when no time is given.
     * @return milliseconds since the epoch
     * @throws IllegalArgumentException for anything else
     */
    public static long parseDate(final String text)throws IllegalArgumentException{
        final String trimmed=text.trim();
        for(int f=0;f<DATES.length;f++){
            final Matcher m=DATES[f].matcher(trimmed);
            if(m.matches()){
                // The year comes first in the ISO form and last in the other two.
                final String year=m.group(f==0?1:3);
                final String day=m.group(f==0?3:1);
                final String month=m.group(2);
                final int mm=Character.isDigit(month.charAt(0))?Integer.parseInt(month):MONTHS.indexOf(month.toUpperCase())/3+1;
                try{
                    final LocalDateTime time=LocalDateTime.of(Integer.parseInt(year),mm,Integer.parseInt(day),
                            number(m.group(4)),number(m.group(5)),number(m.group(6)));
                    return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                }catch(final DateTimeException x){
                    throw new IllegalArgumentException("Not a date: '"+text+"' ("+x.getMessage()+")");
                }
            }
        }
        throw new IllegalArgumentException("Not a date: '"+text+"'");
    }
    
    /** Tests a file's last-modified time.
     */
    public boolean matches(final BasicFileAttributes attributes){
        return contains(attributes.lastModifiedTime().toMillis());
    }
    
    private static int number(final String group){
        return group==null?0:Integer.parseInt(group);
    }
    
    private static final String MONTHS="JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC";
    private static final String MONTH="(\\d{1,2}|(?i:jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))";
    private static final String TIME="(?:\\s+(\\d{2}):(\\d{2})(?::(\\d{2}))?)?";
    private static final Pattern[] DATES={
        Pattern.compile("(\\d{4})-"+MONTH+"-(\\d{1,2})"+TIME),
        Pattern.compile("(\\d{1,2})\\.\\s*"+MONTH+"\\.?\\s*(\\d{4})"+TIME),
        Pattern.compile("(\\d{1,2})/"+MONTH+"/(\\d{4})"+TIME)
    };
    
}
