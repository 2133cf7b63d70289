/*
 * Starts the duplicate-file finder either as a Swing window, when no arguments are given, or as a
 * command-line run that scans one directory tree and prints each set of files with equal content.
 * The command-line path first parses every argument into filters, exclusions, size and date ranges
 * and digest choices. It then builds a FileCollector and a FileScanner from them, walks the tree
 * with the scanner and asks the collector for duplicate sets. Both paths set up the global logger
 * themselves. Every text block is assembled in a StringBuilder by the shared add* helpers, using
 * the platform line separator.
 */
package com.solvora;

import com.solvora.deadsheep.DateRangeComp;
import com.solvora.deadsheep.DirectoryExclusions;
import com.solvora.deadsheep.DiskFile;
import com.solvora.deadsheep.DiskFileCollection;
import com.solvora.deadsheep.FileCollector;
import com.solvora.deadsheep.FileScanner;
import com.solvora.deadsheep.FilenameFilter;
import com.solvora.deadsheep.ProcessingState;
import com.solvora.deadsheep.SizeRangeComp;
import com.solvora.deadsheep.gui.GUI;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.SwingUtilities;

/** Main class for DeadSheep.
 */

public class DeadSheep {
    
    /**
     * Printed by addVersion, together with VERDATE, in every banner, help text and log header.
     */
    public static final String VERSION = "1.0-PRERELEASE";
    public static final String VERDATE = "2014-04-10";		// YYYY-MM-DD
    
    /** Main entry, which launches the GUI or CLI.
     * @param args No arguments to start the GUI, or command-line options/flags and parameters
     */
    public static void main(String[] args){
        
        // An empty argument array is the only way to reach the GUI; any argument at all, even a
        // lone informational flag such as -V, selects the command-line path.
        if(args.length==0){
            gui(args);
        }else{
            cli(args);
        }
        
    }
    
    /** Launches the Graphical User Interface.
     * @param args Command-line options/flags and parameters, ignored for the GUI
     */
    private static void gui(final String[] args){
        
        // The whole start-up, including logger setup, runs later on the Swing event thread, so
        // main returns at once and the window is built on the thread Swing expects.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run(){
                // Set up logging
                final Logger LOG=Logger.getGlobal();
                // Detaching from the parent handlers keeps records from also reaching the root
                // logger's console handler, so each record is printed only by the handlers added
                // here.
                LOG.setUseParentHandlers(false);
                // The logger itself passes every level; filtering is left to each handler's own
                // level, set below.
                LOG.setLevel(Level.ALL);
                try{
                    final ConsoleHandler chandler=new ConsoleHandler();
                    LOG.addHandler(chandler);
                    // The %u and %g are FileHandler placeholders for a uniqueness number and a
                    // generation number, so concurrent runs get distinct files and earlier runs
                    // are kept as numbered generations in the temporary directory.
                    final File logfile=new File(System.getProperty("java.io.tmpdir"),"deadsheep-%u%g.log");
                    // A limit of Integer.MAX_VALUE bytes keeps one run in one file, and a count of
                    // 10 keeps at most ten generations, with the oldest dropped as files rotate on
                    // each new run.
                    final FileHandler fhandler=new FileHandler(logfile.toString(),Integer.MAX_VALUE,10);
                    fhandler.setFormatter(new LogFormatter());
                    LOG.addHandler(fhandler);
                    // The console shows only warnings and worse, while the file receives
                    // everything, including the INFO environment record written below.
                    chandler.setLevel(Level.WARNING);
                    fhandler.setLevel(Level.ALL);
                }catch(final IOException bummer){
                    // If the file handler cannot be created, the console handler is already
                    // attached but its level calls were skipped, so this warning still reaches the
                    // console at that handler's default level.
                    LOG.log(Level.WARNING,"Cannot initialize logger",bummer);
                }
                
                try{
                    // The same builder first holds the banner printed to stdout, then gets the
                    // log-file notice and environment details appended, so the INFO record in the
                    // log contains the banner as well.
                    final StringBuilder sb=new StringBuilder();
                    sb.append("Launching DeadSheep"+EOLN);
                    addVersion(sb);
                    addCopyright(sb);
                    sb.append(EOLN);
                    addLicense(sb);
                    System.out.println(sb.toString());		// for benefit of a human looking at the console
                    
                    sb.append(EOLN);
                    sb.append("A new copy of this log file is created each time you run DeadSheep,"+EOLN);
                    sb.append("and the previous log file(s) are renamed. Files older than 10 such"+EOLN);
                    sb.append("execution cycles are deleted. In case you experience problems with"+EOLN);
                    sb.append("DeadSheep, this log file will be of ENORMOUS HELP to the developer,"+EOLN);
                    sb.append("so please consider making it available along with bug reports!"+EOLN);
                    sb.append("No information submitted will be used for any purpose other than"+EOLN);
                    sb.append("bug analysis and fixes in DeadSheep."+EOLN);
                    sb.append(EOLN);
                    // A system property that is not set appears as the text null here, because
                    // string concatenation renders a null reference that way.
                    sb.append("Environment ("+System.getProperty("user.country")+"_"+System.getProperty("user.language")+"):"+EOLN);
                    sb.append(System.getProperty("java.vm.name")+" ("+System.getProperty("java.vm.info")+") "+System.getProperty("java.runtime.version")+EOLN);
                    sb.append(System.getProperty("os.name")+" "+System.getProperty("os.version")+" "+System.getProperty("os.arch"));
                    LOG.log(Level.INFO,sb.toString());
                    
                    // Building the window sits inside the try, so any failure, such as a headless
                    // environment refusing to create a window, ends in the stderr hint below
                    // instead of an exception escaping on the event thread.
                    new GUI().setVisible(true);
                }catch(final Throwable x){
                    // The message is trimmed when present; a throwable without a message is
                    // printed through its toString, which names its class.
                    System.err.println("Sorry, no GUI available: "+(x.getMessage()==null?x:x.getMessage().trim()));
                    System.err.println("Add a -H or --help argument to see command line usage for DeadSheep.");
                }
            }
        });
        
    }
    
    /** Runs the DeadSheep scanner from the command-line.
     * All flags and parameters are evaluated before the scanner
     * is launched, and flags that are not recognized are rejected.
     * Directory and file patterns must be entered as Java regular
     * expressions; glob patterns are not supported by the CLI.
     * <table>
     * <caption style="text-align:left">Recognized CLI options</caption>
     * <thead>
     * <tr><th>argument</th><th>meaning</th></tr>
     * </thead>
     * <tbody>
     * <tr><td><code>-p</code> or <code>--path</code></td>
     *     <td>Directory to recursively scan for duplicate files.</td></tr>
     * <tr><td><code>-P</code> or <code>--progress</code></td>
     *     <td>Display progress to stderr, one spinner during the 
     *     directory scan and a progress bar during comparison.</td></tr>
     * <tr><td><code>-o</code> or <code>--output</code></td>
     *     <td>File to receive log output. If the file
     *     cannot be opened, the console is used instead.</td></tr>
     * <tr><td><code>-i</code> or <code>--include</code></td>
     *     <td>Include filenames matching the given (Java) regular
     *     expression. This argument can be given multiple times.</td></tr>
     * <tr><td><code>-e</code> or <code>--exclude</code></td>
     *     <td>Exclude the given directory from the scan. This
     *     argument can be given multiple times.</td></tr>
     * <tr><td><code>-f</code> or <code>--follow</code></td>
     *     <td>Follow directory symlinks.</td></tr>
     * <tr><td><code>-h</code> or <code>--hidden</code></td>
     *     <td>Do not ignore hidden files.</td></tr>
     * <tr><td><code>-d</code> or <code>--date</code></td>
     *     <td>Limit processed files to ones matching the given date spec.
     *     A date can be <code>yyyy-MM-dd</code> or <code>dd. MM. yyyy</code>
     *     or <code>dd/MM/yyyy</code> with the MM being either numeric or a
     *     3-character abbreviation such as <code>Jan</code>, <code>Feb</code>,
     *     <code>Mar</code>, etc. An optional time may follow in the format
     *     <code>HH:MM</code> or <code>HH:MM:SS</code>
     *     (HH is <code>00</code>-<code>23</code>).</td></tr>
     * <tr><td><code>-s</code> or <code>--size</code></td>
     *     <td>Limit processed files to ones matching the given size spec.
     *     The size is given as a number, optionally scaled by a suffix
     *     such as <code>K</code>, <code>M</code>, <code>G</code>, 
     *     <code>T</code>, or <code>P</code> for 1024-based values
     *     or <code>KB</code>, <code>MB</code>, <code>GB</code>,
     *     <code>TB</code>, or <code>PB</code> for 1000-based values.</td></tr>
     * <tr><td><code>-c</code> or <code>--compare</code></td>
     *     <td>One or two message digest algorithm(s) to use for file 
     *     content comparison. The default is <code>MD5,SHA-1</code>.</td></tr> 
     * <tr><td><code>-V</code> or <code>--version</code></td>
     *     <td>Display the version of the software and exit. Note that
     *     this does not run the scanner.</td></tr>
     * <tr><td><code>-C</code> or <code>--copyright</code></td>
     *     <td>Display copyright information of the software and exit. Note that
     *     this does not run the scanner.</td></tr>
     * <tr><td><code>-L</code> or <code>--license</code></td>
     *     <td>Display license information of the software and exit. Note that
     *     this does not run the scanner.</td></tr>
     * <tr><td><code>-H</code> or <code>--help</code></td>
     *     <td>Display usage for the CLI, with the version, copyright, and 
     *     license information. Note that this does not run the scanner.</td></tr>
     * </tbody>
     * </table>
     * For the CLI, the output on stdout is one line per set of duplicates:
     * <ul>
     * <li>File size in bytes</li>
     * <li>Space</li>
     * <li>Size of the duplicate set</li>
     * <li>Groups of identical (hard linked) files, each enclosed in parentheses,
     * with \, space, (, ), newline and carriage return escaped with \</li>
     * <li>Newline</li>
     * </ul>
     * @param args command-line flags and parameters
     */
    private static void cli(final String[] args){
        // Filled in by argument parsing, with null meaning not given. path and filename can also
        // come from the first and second plain arguments when the flags did not set them.
        String              path=null;
        String              filename=null;
        FilenameFilter      filter=new FilenameFilter();
        DirectoryExclusions exclusions=new DirectoryExclusions();
        // A non-null md1 doubles as the marker that -c was already given; md2 stays null when -c
        // names only one algorithm.
        MessageDigest       md1=null;
        MessageDigest       md2=null;
        // Null means no limit of that kind; each of these flags may be given only once.
        SizeRangeComp       size=null;
        DateRangeComp       date=null;
        
        // Plain switches; repeating one has no further effect.
        boolean follow=false;
        boolean hidden=false;
        boolean showversion=false;
        boolean copyright=false;
        boolean license=false;
        boolean usage=false;
        boolean progress=false;
        
        // The first error stops parsing through break, leaving later arguments unread; the message
        // is then shown after the license text, and no scan runs.
        String err=null;
        
        // After a bare --, every remaining argument, even one starting with -, is treated as a
        // path or output file name.
        boolean flagsAreEnabled=true;
        for(int i=0;i<args.length;i++){
            final String arg=args[i];
            // A lone - also counts as a flag and ends up reported as unrecognized, because only --
            // turns flag handling off.
            if(flagsAreEnabled && arg.startsWith("-")){
                if(arg.equals("--")){
                    flagsAreEnabled=false;
                }else if(arg.equals("-i") || arg.equals("--include")){
                    // Allow multiple includes
                    i++;
                    // i has already been advanced past the flag, so the value is the next argument
                    // and the loop will not read it again; running off the end of args is the
                    // missing-value error.
                    if(i<args.length){
                        try{
                            // The pattern is compiled here, so a bad regular expression is
                            // reported before any scanning begins; each -i adds another item to
                            // the same filter.
                            final Pattern p=Pattern.compile(args[i]);
                            filter.add(new FilenameFilter.Item(p));
                        }catch(final PatternSyntaxException x){
                            err="Invalid filename regular expression after "+arg+": "+x.getMessage();
                            break;
                        }
                    }else{
                        err="Expected filename regular expression after "+arg;
                        break;
                    }
                }else if(arg.equals("-e") || arg.equals("--exclude")){
                    // Allow multiple excludes
                    i++;
                    if(i<args.length){
                        // Each -e appends one more excluded directory, built from the argument
                        // text.
                        final Path p=Paths.get(args[i]);
                        exclusions.add(new DirectoryExclusions.Item(p));
                    }else{
                        err="Expected path to exclude after "+arg;
                        break;
                    }
                }else if(arg.equals("-f") || arg.equals("--follow")){
                    follow=true;
                }else if(arg.equals("-h") || arg.equals("--hidden")){
                    hidden=true;
                }else if(arg.equals("-p") || arg.equals("--path")){
                    i++;
                    if(i<args.length){
                        path=args[i];
                    }else{
                        err="Expected path to scan after "+arg;
                        break;
                    }
                }else if(arg.equals("-o") || arg.equals("--output")){
                    i++;
                    if(i<args.length){
                        filename=args[i];
                    }else{
                        err="Expected output filename after "+arg;
                        break;
                    }
                }else if(arg.equals("-s") || arg.equals("--size")){
                    // A second -s is rejected rather than replacing the first.
                    if(size!=null){
                        err="Already specified a "+arg+" parameter, cannot give another";
                        break;
                    }
                    i++;
                    if(i<args.length){
                        try{
                            // parseSpec yields [op, value] or [op, value, op, value]; for example
                            // GE:1K,LT:2M becomes GE, 1K, LT, 2M. Its IllegalArgumentException is
                            // caught by the outer handler, while any exception from building the
                            // comparators or the range lands in the inner one.
                            final String xfield[]=parseSpec(args[i]);
                            try{
                                // The two-element form gives only one bound, so null is passed for
                                // the second comparator and value.
                                if(xfield.length==2){
                                    size=SizeRangeComp.create(
                                            ComparableRange.Comparator.fromString(xfield[0],null),xfield[1],
                                            null,null);
                                }else{
                                    size=SizeRangeComp.create(
                                            ComparableRange.Comparator.fromString(xfield[0],null),xfield[1],
                                            ComparableRange.Comparator.fromString(xfield[2],null),xfield[3]);
                                }
                            }catch(final Exception x){
                                // The message from create or fromString is shown together with the
                                // raw spec so the user sees which part failed.
                                err="Invalid "+arg+" parameter ("+args[i]+"): "+x.getMessage();
                                break;
                            }
                        }catch(final IllegalArgumentException x){
                            err="Cannot parse size spec ("+args[i]+"): "+x.getMessage();
                            break;
                        }
                    }else{
                        err="Expected a size specification after "+arg;
                        break;
                    }
                }else if(arg.equals("-d") || arg.equals("--date")){
                    // Same structure as the size branch, producing a DateRangeComp; times
                    // containing colons survive parsing because only the first colon of each part
                    // separates the operator.
                    if(date!=null){
                        err="Already specified a "+arg+" parameter, cannot give another";
                        break;
                    }
                    i++;
                    if(i<args.length){
                        try{
                            final String xfield[]=parseSpec(args[i]);
                            try{
                                if(xfield.length==2){
                                    date=DateRangeComp.create(
                                            ComparableRange.Comparator.fromString(xfield[0],null),xfield[1],
                                            null,null);
                                }else{
                                    date=DateRangeComp.create(
                                            ComparableRange.Comparator.fromString(xfield[0],null),xfield[1],
                                            ComparableRange.Comparator.fromString(xfield[2],null),xfield[3]);
                                }
                            }catch(final Exception x){
                                err="Invalid "+arg+" parameter ("+args[i]+"): "+x.getMessage();
                                break;
                            }
                        }catch(final IllegalArgumentException x){
                            err="Cannot parse date spec ("+args[i]+"): "+x.getMessage();
                            break;
                        }
                    }else{
                        err="Expected a date specification after "+arg;
                        break;
                    }
                }else if(arg.equals("-c") || arg.equals("--compare")){
                    if(md1!=null){
                        err="Already specified a "+arg+" parameter, cannot give another";
                        break;
                    }
                    i++;
                    if(i<args.length){
                        // Only the first comma splits the value, so MD5,SHA-1 yields two digests
                        // and a single name yields one; getInstance throws
                        // NoSuchAlgorithmException for a name the platform does not provide.
                        final int comma=args[i].indexOf(",");
                        try{
                            if(comma<0){
                                md1=MessageDigest.getInstance(args[i]);
                                // md2 is left null when only one algorithm is named, so comparison
                                // then uses a single digest.
                                md2=null;
                            }else{
                                md1=MessageDigest.getInstance(args[i].substring(0,comma));
                                md2=MessageDigest.getInstance(args[i].substring(comma+1));
                            }
                        }catch(final NoSuchAlgorithmException x){
                            err="Algorithm not available: "+x.getMessage();
                            break;
                        }
                    }else{
                        err="Expected one final or two message final digest algorithms after "+arg;
                        break;
                    }
                }else if(arg.equals("-P") || arg.equals("--progress")){
                    progress=true;
                }else if(arg.equals("-V") || arg.equals("--version")){
                    showversion=true;
                }else if(arg.equals("-C") || arg.equals("--copyright")){
                    copyright=true;
                }else if(arg.equals("-L") || arg.equals("--license")){
                    license=true;
                }else if(arg.equals("-H") || arg.equals("--help")){
                    usage=true;
                }else{
                    err="Unrecognized flag: "+arg;
                    break;
                }
            }else if(path==null){
                path=arg;
            }else{
                if(filename!=null){
                    err="Unexpected parameter: "+arg;
                    break;
                }else{
                    filename=arg;
                }
            }
        }
        // Only the informational flags may come without a directory to scan.
        if(err==null&&path==null&&!(showversion||copyright||license||usage)){
            err="Expected path to scan";
        }
        // display records that some text was built. Every case that sets it also satisfies the
        // return test below, so printing anything means returning without a scan.
        boolean display=false;
        final StringBuilder sb=new StringBuilder();
        if(showversion){
            addVersion(sb);
            display=true;
        }
        if(copyright){
            if(!showversion)addVersion(sb);
            addCopyright(sb);
            display=true;
        }
        // An argument error prints the full banner and license, then the message last, and the
        // scan never runs.
        if(license||usage||err!=null){
            if(!showversion)addVersion(sb);
            if(!copyright)addCopyright(sb);
            sb.append(EOLN);
            addLicense(sb);
            display=true;
            // Help text is added only for -H; an error on its own does not print usage.
            if(usage){
                sb.append(EOLN);
                addUsage(sb);
            }
            if(err!=null){
                sb.append(EOLN);
                sb.append("ERROR: ").append(err).append(EOLN);
            }
        }
        if(display){
            System.out.println(sb.toString());
            if(showversion||copyright||license||usage||err!=null)return;
        }
        
        
        // Send logger output to the output file, if possible,
        // otherwise to the console.
        final Logger LOG=Logger.getGlobal();
        // As in the GUI path, records go only to the single handler added below, not to any parent
        // handlers.
        LOG.setUseParentHandlers(false);
        LOG.setLevel(Level.ALL);
        final Handler chandler;
        if(filename!=null){
            Handler h1;
            try{
                // With just a file name, FileHandler writes a single file and overwrites an
                // existing one; if it cannot be opened, the run falls back to the console without
                // reporting it.
                h1=new FileHandler(filename);
            }catch(final IOException x){
                h1=new ConsoleHandler();
            }
            chandler=h1;
        }else{
            chandler=new ConsoleHandler();
        }
        // PlainLog makes each record its bare message line and sends any attached exception's
        // trace to stderr.
        chandler.setFormatter(new PlainLog());
        LOG.addHandler(chandler);
        
        try {
            // Default digests when none were given: MD5 and SHA-1
            if(md1==null){
                md1=MessageDigest.getInstance("MD5");
                if(md2==null) md2=MessageDigest.getInstance("SHA-1");
            }
            // The collector holds the digests and the range filters. The scanner is built around
            // that collector with the hidden-file flag, exclusions and filename filter, and is
            // then used as the visitor for the tree walk.
            final FileCollector collector=new FileCollector(md1,md2,size,date);
            final FileScanner scanner=new FileScanner(collector,hidden,exclusions,filter);
            if(progress){
                // The spinner shown during the walk is switched on in the scanner; the percentage
                // bar below is driven by updates from the collector.
                scanner.setShowProgressSpinner(true);
                final Observer observer=new Observer(){
                    @Override
                    public void update(final Observable observable,final Object value){
                        final ProcessingState pstate=(ProcessingState)value;
                        // A total of zero bytes skips drawing entirely, so the division never runs
                        // without a meaningful total.
                        if(pstate.totalBytes>0L){
                            // The percent is truncated, not rounded: 3,000 of 8,000 bytes gives
                            // 37.
                            final int pcent=(int)(100.0*pstate.bytesDone/pstate.totalBytes);
                            // The bar is redrawn only when the whole percent changes; lastPercent
                            // starts at -1 so the first update always draws.
                            if(pcent!=lastPercent){
                                lastPercent=pcent;
                                final StringBuilder buf=new StringBuilder();
                                buf.append("\r[");
                                // Odd e from 1 to 99 gives fifty cells of two percent each. Cells
                                // 1 to 45 and 57 to 99 are drawn as bars or underscores, cell 47
                                // becomes the five-character percent text, and 49 to 55 print
                                // nothing, so the number sits inside the bar. At 37 percent this
                                // gives 19 bars, 4 underscores, " 37% ", then 22 underscores.
                                for(int e=1;e<100;e+=2){
                                    if(e<47){
                                        if(e<=pcent){
                                            buf.append("|");
                                        }else{
                                            buf.append("_");
                                        }
                                    }else if(e==47){
                                        buf.append(String.format("%3d%% ",pcent));
                                    }else{
                                        if(e>55){
                                            if(e<=pcent){
                                                buf.append("|");
                                            }else{
                                                buf.append("_");
                                            }
                                        }
                                    }
                                }
                                buf.append("]");
                                // The leading carriage return makes each draw overwrite the
                                // previous one on the same stderr line.
                                System.err.print(buf.toString());
                            }
                        }
                    }
                    // Kept per observer instance, so the value carries over between update calls.
                    private int lastPercent=-1;
                };
                // Only the collector is observed, so the bar tracks the comparison phase after the
                // walk.
                collector.addObserver(observer);
            }
            // Without FOLLOW_LINKS the walk does not descend through symbolic links to
            // directories; a depth of Integer.MAX_VALUE sets no practical depth limit.
            final Set<FileVisitOption>options=new HashSet<>();
            if(follow)options.add(FileVisitOption.FOLLOW_LINKS);
            Files.walkFileTree(Paths.get(path),options,Integer.MAX_VALUE,scanner);
            final List<DiskFileCollection>dlist;
            {
                // The file and byte totals counted during the walk go into a fresh ProcessingState
                // for getDuplicates, so the walk has to finish before duplicates are requested.
                final ProcessingState pstate=new ProcessingState();
                pstate.totalFiles=scanner.getFileCount();
                pstate.totalBytes=scanner.getByteCount();
                dlist=collector.getDuplicates(pstate);
            }
            // Eighty spaces between two carriage returns blank the progress line, which is wider
            // than the bar's 52 characters, so the results do not share a terminal line with it.
            if(progress){
                System.err.print("\r");
                for(int e=0;e<8;e++){
                    System.err.print("          ");		// 10 spaces
                }
                System.err.print("\r");
            }
            // Each duplicate set prints as one line: the file size, the value of set.size(), then
            // one parenthesized group per call to getIdentical.
            for(final DiskFileCollection set:dlist){
                final long sz=set.getFileSize();
                // print is used so that the groups follow on the same line; the println after the
                // last group ends the line.
                System.out.print(sz+" "+set.size());
                // A working copy is filled so files can be removed as their groups are printed,
                // while the set itself is left unchanged.
                final List<DiskFile> all=new ArrayList<>();
                for(final DiskFile df:set)all.add(df);
                // Each pass takes the first remaining file, prints the list that getIdentical
                // returns for it and removes those files from the copy, so no file already placed
                // in a group starts a new one.
                while(!all.isEmpty()){
                    final DiskFile first=all.remove(0);
                    final List<DiskFile>hardlinks=set.getIdentical(first);
                    System.out.print(" ( ");
                    all.remove(first);
                    for(final DiskFile df:hardlinks){
                        all.remove(df);
                        System.out.print(" "+escape(df.getPath().toString()));
                    }
                    System.out.print(" )");
                }
                System.out.println();
            }
        } catch (final NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
        
    }
    
    /** Escapes a pathname for display.
     * This overcomes the problem of scripts parsing
     * filenames with blanks in them. A backslash character
     * is placed in front of each '\', ' ', '(', ')',
     * '\n', and '\r' character.
     * @param path the pathname needing to be escaped
     * @return a copy of <code>path</code> with those characters escaped
     */
    private static String escape(final String path){
        // Example: /a b(1).txt becomes /a\ b\(1\).txt, so a script can split an output line on
        // unescaped spaces and parentheses.
        final StringBuilder sb=new StringBuilder();
        final int len=path.length();
        for(int i=0;i<len;i++){
            final char c=path.charAt(i);
            if(c=='\\'||c==' '||c=='('||c==')'||c=='\n'||c=='\r'){
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
    
    /** Parses CLI size and date ranges.
     * A spec is either a single comparison such as "GT:30" or two
     * comparisons separated by a comma such as "GE:300,LE:500".
     * A comma within the first value can be escaped with '\'.
     * The output array is either ["GT","30"]
     * or ["GE","300","LE","500"].
     * <p>
     * Comparison operators:
     * <ul>
     * <li>LT - Less Than</li>
     * <li>LE - Less than or Equal</li>
     * <li>EQ - EQual</li>
     * <li>GE - Greater than or Equal</li>
     * <li>GT - Greater Than</li>
     * </ul>
     * </p>
     * @param spec the specification to parse
     * @return a 2- or 4-element array of comparisons and values
     */
    private static String[] parseSpec(final String spec)throws IllegalArgumentException{
        
        // Only the first colon separates the operator, so the value may itself contain colons, as
        // times do.
        final int idx=spec.indexOf(":");
        if(idx<0)throw new IllegalArgumentException("Missing ':' in "+spec);
        // The operator is trimmed and upper-cased, so " ge" is read as GE; the value is not
        // trimmed.
        final String field1=spec.substring(0,idx).trim().toUpperCase();
        if("LT".equals(field1)||"LE".equals(field1)||"EQ".equals(field1)||"GE".equals(field1)||"GT".equals(field1)){
            // OK
        }else{
            throw new IllegalArgumentException("Not a recognized comparison: '"+field1+"'");
        }
        
        // Collect the first value up to an unescaped comma
        final int slen=spec.length();
        // Escapes apply only to the first value: a backslash makes the next character literal,
        // including a comma or another backslash, so EQ:a\,b gives the value a,b. A trailing lone
        // backslash is dropped.
        final StringBuilder sb=new StringBuilder();
        boolean esc=false;
        int e=idx+1;
        while(e<slen){
            final char c=spec.charAt(e);
            if(esc){
                sb.append(c);
                esc=false;
            }else{
                if(c=='\\'){
                    esc=true;
                }else if(c==','){
                    // The loop stops on the separating comma; reaching the end of spec instead
                    // means there is no second part.
                    break;
                }else{
                    sb.append(c);
                }
            }
            e++;
        }
        // A comma was found, and the second operator runs from just after it to the next colon.
        // For GE:300,LE:500 the comma is at e=6 and the colon at idx2=9, giving field3 LE and
        // field4 500.
        if(e<slen){
            final int idx2=spec.indexOf(":",e+1);
            // A trailing comma, as in GT:30, leaves no second colon and fails here.
            if(idx2<0)throw new IllegalArgumentException("Missing ':' in second part of "+spec);
            final String field3=spec.substring(e+1,idx2).trim().toUpperCase();
            // Two bounds in the same direction are rejected, meaning both upper (LT or LE) or both
            // lower (GT or GE); EQ pairs with anything, and pairs such as GE with LE pass.
            if("LT".equals(field3)||"LE".equals(field3)||"EQ".equals(field3)||"GE".equals(field3)||"GT".equals(field3)){
                // OK
                if(("LT".equals(field1)||"LE".equals(field1))&&("LT".equals(field3)||"LE".equals(field3))){
                    // "LT:5,GE:80"    legal size range
                    // "LT:2023,LT:17" error
                    throw new IllegalArgumentException("Ranges overlap with "+field1+" and "+field3);
                }else if(("GT".equals(field1)||"GE".equals(field1))&&("GT".equals(field3)||"GE".equals(field3))){
                    // "GT:5,LE:80"    legal size range
                    // "GE:21,GE:2022" error
                    throw new IllegalArgumentException("Ranges overlap with "+field1+" and "+field3);
                }
            }else{
                throw new IllegalArgumentException("Not a recognized comparison: '"+field3+"'");
            }
            final String field2=sb.toString();
            // The second value is taken verbatim to the end of spec: unlike the first, it is
            // neither unescaped nor cut at later commas.
            final String field4=spec.substring(idx2+1);
            return new String[]{field1,field2,field3,field4};
        }else{
            // With a single comparison, the value is everything after the first colon, unescaped
            // but untrimmed.
            return new String[]{field1,sb.toString()};
        }
        
    }
    
    /**
     * Every banner starts with this line; callers check their flags so it is added at most once
     * per block.
     */
    private static void addVersion(final StringBuilder sb){
        
        sb.append("DeadSheep "+VERSION+" ("+VERDATE+")"+EOLN);
        
    }
    
    /**
     * Follows the version line; cli skips it when -C has already added it.
     */
    private static void addCopyright(final StringBuilder sb){
        
        sb.append("Copyright \u00a9 2014 by Jane Example"+EOLN);
        sb.append("All rights reserved"+EOLN);
        
    }
    
    /**
     * Fixed warranty and license notice, appended for -L, -H, any argument error, and the GUI
     * start-up banner.
     */
    private static void addLicense(final StringBuilder sb){
        
        sb.append("This program comes with ABSOLUTELY NO WARRANTY. This is free"+EOLN);
        sb.append("software, and you are welcome to redistribute it under certain"+EOLN);
        sb.append("conditions. Please refer to the GNU General Public License v3"+EOLN);
        sb.append("(included as COPYING in the .jar file) for details."+EOLN);
        
    }
    
    /**
     * Appends the help text, used only for -H. The flag descriptions are fixed text kept apart
     * from the parser in cli, so a change to either must be carried over to the other by hand.
     */
    private static void addUsage(final StringBuilder sb){
        
        sb.append("Usage: deadsheep [ flags ] [ parameters ]").append(EOLN);
        sb.append("where flags are:").append(EOLN);
        sb.append("  -p path        The directory path to scan recursively. Symbolically linked").append(EOLN);
        sb.append("  --path path    and hidden directories are not processed by default unless the").append(EOLN);
        sb.append("                 -F/--follow and/or -H/--hidden options are used.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -o file        The file to receive log output. If the file cannot be written").append(EOLN);
        sb.append("  --output file  to, then stdout is used. The default is stdout.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -f             Follow symbolically linked directories. This option allows for").append(EOLN);
        sb.append("  --follow       consolidation of files spread across multiple disk volumes.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -h             Recognize and process hidden directories and files, which are").append(EOLN);
        sb.append("  --hidden       ordinarily ignored.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -s sspec       Limit processed files to ones matching the given size spec.").append(EOLN);
        sb.append("  --size sspec   The size is given as a number, optionally scaled by a suffix").append(EOLN);
        sb.append("                 such as K, M, G, T, or P for 1024-based values or KB, MB, GB,").append(EOLN);
        sb.append("                 TB, or PB for 1000-based values. For spec format see below.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -d dspec       Limit processed files to ones matching the given date spec.").append(EOLN);
        sb.append("  --date dspec   A date can be formatted as yyyy-MM-dd  or  dd. MM. yyyy  or").append(EOLN);
        sb.append("                 dd/MM/yyyy  with the MM being either numeric or a 3-character").append(EOLN);
        sb.append("                 abbreviation such as Jan, Feb, Mar, etc. An optional time may").append(EOLN);
        sb.append("                 follow in the format  HH:MM  or  HH:MM:SS  (HH is 00-23)").append(EOLN);
        sb.append(EOLN);
        sb.append("  -i regex       Include filenames matching the given regular expression. Note").append(EOLN);
        sb.append("  --include regex  that the GUI also supports 'globs' but the CLI does not. This").append(EOLN);
        sb.append("                 option may be repeated as many times as necessary.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -e dir         Exclude the given directory from the scan. This option may be").append(EOLN);
        sb.append("  --exclude dir  repeated as many times as necessary.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -c m1[,m2]     Message digest algorithm(s) used for file content comparisons.").append(EOLN);
        sb.append("  --compare m1[,m2]  Guaranteed available are MD5, SHA-1, SHA-256, and SHA-512.").append(EOLN);
        sb.append("                 Others, such as SHA-224 may also be available on your platform.").append(EOLN);
        sb.append("                 Although only one is required, a second is recommended as an").append(EOLN);
        sb.append("                 extra-paranoid safety net. Your choices of m1 and m2 cannot be").append(EOLN);
        sb.append("                 the same. The default is MD5,SHA-1").append(EOLN);
        sb.append(EOLN);
        sb.append("  -P             Produce a progress report on stderr. A spinner displays during").append(EOLN);
        sb.append("  --progress     the directory scan, and a progress bar is drawn while files are").append(EOLN);
        sb.append("                 being compared.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -V             Display the version of the software and exit. The version is").append(EOLN);
        sb.append("  --version      also part of the copyright and license.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -C             Display the copyright of the software and exit. This includes").append(EOLN);
        sb.append("  --copyright    the version. The copyright is also part of the license.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -L             Display the license of the software and exit. This includes").append(EOLN);
        sb.append("  --license      the version and copyright.").append(EOLN);
        sb.append(EOLN);
        sb.append("  -H             Display this message, which includes version, copyright, and").append(EOLN);
        sb.append("  --help         the license as well.").append(EOLN);
        sb.append(EOLN);
        sb.append("and parameters are the path to scan (unless already given by -p/--path) and a").append(EOLN);
        sb.append("file to receive output (unless already given by -o/--output). When invoked").append(EOLN);
        sb.append("without parameters, the GUI will launch (if a graphical display is available).").append(EOLN);
        sb.append(EOLN);
        sb.append("Output is one line per set of equivalent files: The first word is the file").append(EOLN);
        sb.append("size. The second word is a count of identical (hard linked) sets. Following").append(EOLN);
        sb.append("that is a set of filenames separated by blank spaces and enclosed by a pair of").append(EOLN);
        // The doubled backslash in the literal prints as a single backslash.
        sb.append("open/close parentheses. Filenames are escaped with \\ before any of the").append(EOLN);
        sb.append("following characters: space ( ) \\ as well as newline and carriage return.").append(EOLN);
        // The sample line follows the format printed by the result loop in cli.
        sb.append("    Ex: 12345 3 ( /usr/bin/A /usr/bin/B ) ( /X /Y /Z.9 ) ( /OK.so /bin/foo )").append(EOLN);
        sb.append("In the example, /usr/bin/A and /usr/bin/B are not just equivalent but hard").append(EOLN);
        sb.append("linked, as are the other files in the parenthesized groups, but since there").append(EOLN);
        sb.append("are 3 groups, they could all be linked to reduce disk usage even further.").append(EOLN);
        
    }
    
    /**
     * Log formatter for the command-line path. It writes each record as its bare message text and
     * writes any attached throwable's trace straight to stderr instead of into the formatted
     * output.
     */
    static final class PlainLog extends Formatter{
        
        @Override
        public String format(final LogRecord record){
            
            // Walks the cause chain: each throwable prints its class, trimmed message and frames,
            // and each cause after the first is introduced by "Caused by".
            Throwable t=record.getThrown();
            if(t!=null){
                final StringBuilder sb=new StringBuilder();
                while(t!=null){
                    final String msg=t.getMessage();
                    sb.append(t.getClass().getName()+": "+(msg==null?"":msg.trim())).append(EOLN);
                    for(final StackTraceElement e:t.getStackTrace()){
                        // Frames appear as a tab, "at", then Class#method (File.java:12). The line
                        // number is omitted when negative, native frames without a file show
                        // (native), and other frames get no parentheses.
                        sb.append("\tat ").append(e.getClassName()).append('#').append(e.getMethodName());
                        final String filename=e.getFileName();
                        final int fileline=e.getLineNumber();
                        final boolean isNative=e.isNativeMethod();
                        if(filename!=null){
                            sb.append(" (").append(filename);
                            if(fileline>=0){
                                sb.append(":"+fileline);
                            }
                            sb.append(')').append(EOLN);
                        }else if(isNative){
                            sb.append(" (native)").append(EOLN);
                        }else{
                            sb.append(EOLN);
                        }
                    }
                    t=t.getCause();
                    if(t!=null){
                        sb.append("Caused by ");
                    }
                }
                // The trace goes to stderr as a side effect of formatting, even when the handler
                // itself writes to a file.
                System.err.println(sb.toString());
            }
            // Returns the raw message, with no level, time or parameter substitution, plus the
            // platform line separator.
            return record.getMessage()+EOLN;
        }
        
    }
    
    /**
     * The platform line separator, used for every line the builders and the formatter produce.
     */
    private static final String EOLN=System.getProperty("line.separator");
    
}
