package com.solvora;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** Formats a log record as one line with time, level and message, followed
 * by the stack trace of a thrown exception.
 */

public class LogFormatter extends Formatter {
    
    @Override
    public String format(final LogRecord record){
        final StringBuilder sb=new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
        sb.append(' ').append(record.getLevel()).append(' ').append(formatMessage(record)).append(EOLN);
        if(record.getThrown()!=null){
            final StringWriter trace=new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            sb.append(trace);
        }
        return sb.toString();
    }
    
    private static final String EOLN=System.getProperty("line.separator");
    
}
