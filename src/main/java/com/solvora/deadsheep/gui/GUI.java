/*
 * Builds and runs the application's main window, which switches between a scan-setup card and a
 * progress card in a CardLayout above a status line and a row of buttons. Pressing Scan starts a
 * SwingWorker that walks the chosen tree with a FileScanner, then passes the gathered files to a
 * FileCollector whose getDuplicates call reports to the progress pane as an observer. When
 * duplicates are found, the worker opens a Resolver and blocks on the frame's monitor until it is
 * notified. One-element arrays let the button and window listeners reach the scanner, collector
 * and resolver that are active at that moment. The frame is also the process-wide handler for
 * uncaught exceptions, and shutdown saves the window bounds before exiting.
 */
package com.solvora.deadsheep.gui;

import com.solvora.Settings;
import com.solvora.deadsheep.DiskFileCollection;
import com.solvora.deadsheep.FileCollector;
import com.solvora.deadsheep.FileScanner;
import com.solvora.deadsheep.ProcessingState;
import com.solvora.deadsheep.SettingsProxy;
import com.solvora.swing.About;
import com.solvora.swing.Images;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Main frame for all DeadSheep operations.
 */
public class GUI
extends JFrame
implements Thread.UncaughtExceptionHandler
{
   /**
    * Wires every listener in place, so the worker, the Cancel button and the window listener all
    * share the local holders and components created here.
    */
   public GUI()
   {
      // getTitle is static, so it can run before super; with both arguments null it yields the
      // plain "DeadSheep" title.
      super(getTitle(null,null));

      // First things first: The look-and-feel:
      //
      String OS= System.getProperties().getProperty("os.name").toUpperCase();
      // Windows and Mac OS X get the platform look-and-feel and every other system gets Nimbus; if
      // either call throws, the exception is swallowed and Swing's default stays in effect.
      try {
         if (OS.indexOf("WINDOWS")>-1||OS.indexOf("MAC OS X")>-1) {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         }
         else {
            UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
         }
      }
      catch (Exception ignored) {
         // keep the default look-and-feel
      }
      
      // Tooltips stay visible for 20000 ms (20 s), so the multi-line HTML tooltips set below can
      // be read in full.
      ToolTipManager.sharedInstance().setDismissDelay(20000);
      
      // Set up some common icons:
      imageIcons= new ArrayList<>();
      // The icons run from 96 down to 16 pixels, so setIconImages can give each platform context
      // the size that fits it best; getImageIcons hands the same list to other windows.
      imageIcons.add(Images.getImage("/img/wolf-96.png"));
      imageIcons.add(Images.getImage("/img/wolf-64.png"));
      imageIcons.add(Images.getImage("/img/wolf-48.png"));
      imageIcons.add(Images.getImage("/img/wolf-32.png"));
      imageIcons.add(Images.getImage("/img/wolf-24.png"));
      imageIcons.add(Images.getImage("/img/wolf-16.png"));
      setIconImages(imageIcons);
      faintWolf= Images.getImage("/img/wolf-faint.png");

      // Get preferences:
      prefs= SettingsProxy.getInstance();
      
      // Create subpanes:
      scanSetup= new ScanSetup(prefs,this);
      // ProgressPane gets this frame as its owner; it later receives the back pane and the About
      // button as well, once those exist.
      progressPane= new ProgressPane(this);
      
      // Prepare for card layout magic:
      final CardLayout mainLayout= new CardLayout();
      // Both cards are added under the string ids declared below, and mainLayout.show switches
      // between them by those ids.
      mainPane= new JPanel(mainLayout);
      mainPane.setOpaque(false);      

      // Prepare for card layout magic:
      mainPane.add(INPUTS_PANE_ID,scanSetup);
      mainPane.add(PROGRESS_PANE_ID,progressPane);

      // Catch anything falling through the cracks:
      Thread.setDefaultUncaughtExceptionHandler(this);
            
      // Dialog buttons:
      final JButton about= new JButton("About",Images.getIcon("/img/information.png"));
      final JButton cancel= new JButton("Cancel",Images.getIcon("/img/no.png"));
      final JButton scan= new JButton("Scan",Images.getIcon("/img/bullet_go.png"));
      final JButton quit= (OS.indexOf("MAC OS X")>-1)
                        ? new JButton("Quit",Images.getIcon("/img/cross.png"))
                        : new JButton("Exit",Images.getIcon("/img/cross.png"));
      cancel.setEnabled(false);

      // Dialog buttons on a grid - in the proper order:
      final JPanel equalSizeGrid= new JPanel(new GridLayout(1,0));
      // The GridLayout(1,0) inner panel makes all four buttons the same width, and the
      // right-aligned FlowLayout keeps that group at its preferred size on the right edge.
      final JPanel rightSideGrid= new JPanel(new FlowLayout(FlowLayout.RIGHT,4,0));
      rightSideGrid.setOpaque(false);
      equalSizeGrid.setOpaque(false);
      rightSideGrid.add(equalSizeGrid);
      equalSizeGrid.add(about);
      equalSizeGrid.add(scan);
      equalSizeGrid.add(cancel);
      equalSizeGrid.add(quit);
      
      // Status line at lower-left:
      final JLabel status= new JLabel("Ready");

      // These single-slot arrays are effectively final, so anonymous listeners can capture them
      // while the worker stores and clears the active scanner or collector; a null slot means that
      // phase is not running.
      final FileCollector[] collectorCancel= new FileCollector[1];
      final FileScanner[] scannerCancel= new FileScanner[1];
      final GUI frame= this;
            
      about.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent arg0)
         {
            showAbout(frame);
         }
      });
      about.setToolTipText("Copyright, description, and license information");
      
      // Runs on the event thread, switches to the progress card, and disables Scan so that only
      // one worker runs at a time; done() re-enables it.
      scan.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // The pane is reset before it is shown so that no values from an earlier scan appear
            // on it.
            progressPane.reset();
            mainLayout.show(mainPane,PROGRESS_PANE_ID);
            scan.setEnabled(false);
            
            // Lengthy processing in the background:
            new SwingWorker<Void,Void>() {
               @Override
               public Void doInBackground()
               {
                  // Every step in this block runs on the SwingWorker's background thread; done()
                  // runs on the event thread afterwards, whether this method returns or throws.
                  try {
                     // Set up necessary constructor parameters for scanning:
                     final String digestName= scanSetup.messageDigestAlgorithm();
                     final String digest2Name= scanSetup.messageDigest2Algorithm();
                     final MessageDigest digest1= MessageDigest.getInstance(digestName);
                     // The second digest is optional; a null algorithm name gives a null
                     // MessageDigest, and the collector receives that null as it is.
                     final MessageDigest digest2= (digest2Name==null)?null:MessageDigest.getInstance(digest2Name);
                     final FileCollector collector= new FileCollector(digest1,digest2,scanSetup.getSizeRangeComp(),scanSetup.getDateRangeComp());
                     final Path root= (new File(scanSetup.getScanPath())).toPath();
                     final FileScanner scanner= new FileScanner(collector,scanSetup.processHidden(),scanSetup.excludedPaths(),scanSetup.filenameFilter());
                     final Set<FileVisitOption> options= new HashSet<>();

                     // Without FOLLOW_LINKS the walk does not descend through symbolic links; the
                     // setup choice decides whether they are followed.
                     if (scanSetup.followSymlinks()) {
                        options.add(FileVisitOption.FOLLOW_LINKS);
                     }

                     // Shows the directory currently being scanned in the status line:
                     Thread scanDisplayer= new Thread()
                     {
                        @Override
                        public void run()
                        {
                           // The status poller runs at minimum priority and only reads the
                           // scanner's last directory, so it takes little time from the walk
                           // itself.
                           setPriority(Thread.MIN_PRIORITY);
                           try {
                              // Loops until interrupted; sleep throws InterruptedException, which
                              // leaves the loop, so at most one tick of 40 ms (about 25 updates a
                              // second) passes after the walk ends.
                              for (;;) {
                                 Path cur= scanner.getLastDir();

                                 if (cur!=null) {
                                    status.setText(cur.toString());
                                 }
                                 sleep(40);
                              }
                           }
                           catch (InterruptedException ex) {
                              // quit
                           }
                        }
                     };
                     
                     // The scanner is published before Cancel is enabled, so a Cancel click during
                     // the walk always finds it in the slot.
                     scannerCancel[0]= scanner;
                     cancel.setEnabled(true);
                     scanDisplayer.start();
                     // A depth of Integer.MAX_VALUE places no limit on depth; the call blocks this
                     // worker thread until the walk finishes, is cancelled through the scanner, or
                     // throws.
                     Files.walkFileTree(root,options,Integer.MAX_VALUE,scanner);
                     // The poller is stopped before the slot is cleared and the status line is
                     // overwritten, so the status text set below replaces the last directory
                     // shown.
                     scanDisplayer.interrupt(); // just quit
                     scannerCancel[0]= null;
                     
                     // Totals from the walk seed the processing state; getDuplicates then receives
                     // the same object for its comparison work, and report uses it afterwards.
                     ProcessingState state= new ProcessingState();
                     state.totalFiles= scanner.getFileCount();
                     state.totalBytes= scanner.getByteCount();
                     // %,d adds grouping separators, so 12345 files show as "Processing
                     // comparisons of 12,345 files" in an English locale.
                     status.setText(new StringBuilder()
                                       .append("Processing comparisons of ")
                                       .append(String.format("%,d",state.totalFiles))
                                       .append(" files")
                                       .toString());
                     
                     // Collection and comparison phase:
                     collector.addObserver(progressPane);
                     // The collector is made reachable for Cancel only during getDuplicates, and
                     // the progress pane is registered as an observer before the call and removed
                     // after it.
                     collectorCancel[0]= collector;
                     progressPane.init(root,state.totalFiles,state.totalBytes);
                     final List<DiskFileCollection> dupList= collector.getDuplicates(state);
                     collectorCancel[0]= null;
                     collector.deleteObserver(progressPane);
                     progressPane.stopChase();
                     status.setText("Finished all comparisons");
                     
                     // Go to Resolver if there's anything to show:
                     if (!dupList.isEmpty()) {
                        // Statistics go to the global logger together with the elapsed time read
                        // from the progress pane, before the Resolver window opens.
                        state.report(Logger.getGlobal(),"Overview Statistics on Collected Data:",progressPane.getTimeElapsed(),dupList);
                        try {
                           // Cancel and Quit stay disabled while the Resolver is open, and the
                           // finally block re-enables them whether the Resolver closes normally or
                           // fails.
                           frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                           cancel.setEnabled(false);
                           quit.setEnabled(false);
                           GUI.this.setTitle(GUI.getTitle(null,root));
                           
                           final Resolver r= new Resolver(frame,root,dupList,prefs);

                           // If the main frame is minimized when results arrive, the
                           // "auto-deiconify" preference (default false) decides between restoring
                           // the main frame and opening the Resolver already minimized.
                           if ((frame.getExtendedState()&Frame.ICONIFIED)==Frame.ICONIFIED) {
                              if (prefs.get("auto-deiconify",false)) {
                                 frame.deiconify();
                              }
                              else {
                                 r.setExtendedState(r.getExtendedState()|Frame.ICONIFIED);
                              }
                           }

                           // The Resolver is stored before it is shown, so the iconify and
                           // deiconify handlers on the main frame can pass those changes on to it.
                           resolver[0]= r;
                           r.setVisible(true);

                           // Wait until user is done fixing duplicate files.
                           synchronized (frame) {
                              // Blocks this worker thread on the frame's monitor until notify is
                              // called on the frame or the thread is interrupted; an interrupt is
                              // treated as a normal end.
                              try {
                                 frame.wait();
                              }
                              catch (InterruptedException ex) {
                                 // all good
                              }
                           }
                        }
                        catch (Throwable x) {
                           // Any throwable from building or waiting on the Resolver is logged at
                           // SEVERE and reported in a dialog instead of ending the worker with an
                           // exception.
                           Logger.getGlobal().log(Level.SEVERE,"Resolver failed",x);
                           JOptionPane.showMessageDialog(frame,"Unexpected Resolver failure");
                        }
                        finally {
                           // Clearing the slot first stops later window events from reaching a
                           // Resolver that has finished.
                           resolver[0]= null;
                           cancel.setEnabled(true);
                           quit.setEnabled(true);
                           frame.setCursor(Cursor.getDefaultCursor());
                           GUI.this.setTitle(GUI.getTitle(null,null));
                           status.setText("Ready");
                        }
                     }
                     else {
                        // With no duplicates the statistics are still logged, with a null list,
                        // and the user gets a dialog instead of a Resolver.
                        state.report(Logger.getGlobal(),"No duplicate files were found",progressPane.getTimeElapsed(),null);
                        JOptionPane.showMessageDialog(frame,"No duplicate files found!");
                        GUI.this.setTitle(GUI.getTitle(null,null));
                     }
                  }
                  catch (NoSuchAlgorithmException | IOException x) {
                     // A digest name the JVM does not know and an I/O failure of the walk are both
                     // logged under this one message, and doInBackground then returns normally.
                     Logger.getGlobal().log(Level.WARNING,"Cannot choose Digest algorithm",x);
                  }
                  return null;
               }
               
               // Runs on the event thread after the background work ends in any way, so the inputs
               // card and button states are restored even after an exception.
               @Override
               public void done()
               {
                  mainLayout.show(mainPane,INPUTS_PANE_ID);
                  cancel.setEnabled(false);
                  scan.setEnabled(true);
               }
            }.execute();
         }
      });
      scan.setToolTipText(
               "<html>Begin the scanning operation.<br>You can cancel it at any time<br>for a partial result.");

      // The Quit button and the window-close handler both call the same shutdown path.
      quit.addActionListener(new ActionListener()
      {         
         @Override
         public void actionPerformed(ActionEvent e)
         {
            shutdown();
         }
      });
      if (OS.indexOf("MAC OS X")>-1) {
         quit.setToolTipText("Quit DeadSheep");
      }
      else {
         quit.setToolTipText("Exit DeadSheep");   
      }

      // Cancels whichever phase is running by reading the shared slots; both may be null between
      // phases, and then the click does nothing.
      cancel.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent arg0)
         {
            FileScanner scanner= scannerCancel[0];
            if (scanner!=null) {
               scanner.cancel();
            }
            FileCollector collector= collectorCancel[0];
            if (collector!=null) {
               collector.cancel();
            }
         }
      });
      
      cancel.setToolTipText(
               "<html>Cancel the operation in progress.<br>Whatever has been collected will<br>be processed.");

      // ====== PULL COMPONENTS TOGETHER ======
      
      final JPanel bottom= new JPanel(new BorderLayout());
      bottom.setOpaque(false);
      bottom.add(BorderLayout.CENTER,status);
      bottom.add(BorderLayout.EAST,rightSideGrid);

      final JPanel centerArea= new JPanel(new BorderLayout());
      centerArea.setOpaque(false);
      centerArea.add(BorderLayout.NORTH,mainPane);

      // Every layer is made non-opaque and border-free so the watermark painted by the panel
      // underneath shows through the scroll pane.
      final JScrollPane scrollingLayout= new JScrollPane(centerArea);
      scrollingLayout.setOpaque(false);
      scrollingLayout.setBorder(null);
      scrollingLayout.getViewport().setOpaque(false);
      scrollingLayout.setViewportBorder(null);

      // The watermark panel is the content pane, with the card area in the center and the status
      // and button row at the bottom.
      final WatermarkedPanel layout= new WatermarkedPanel(faintWolf);
      layout.add(BorderLayout.CENTER,scrollingLayout);
      layout.add(BorderLayout.SOUTH,bottom);
      layout.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));

      progressPane.setBackPane(layout);
      progressPane.setJumpCorner(about);
      
      setContentPane(layout);

      // Closing the window does nothing by default, so windowClosing can route through shutdown
      // and save the bounds first.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent e)
         {
            shutdown();
         }
         
         @Override
         public void windowIconified(WindowEvent e)
         {
            // Minimizing or restoring the main frame is passed on to the open Resolver, if there
            // is one.
            Resolver r= resolver[0];
            if (r!=null) {
               r.iconify();
            }
         }
         
         @Override
         public void windowDeiconified(WindowEvent e)
         {
            Resolver r= resolver[0];
            if (r!=null) {
               r.deiconify();
            }
         }
      });
      
      // pack sizes the frame first so its packed bounds are the default when no "main-window-xywh"
      // preference has been saved.
      pack();
      setBounds(prefs.get("main-window-xywh",getBounds()));
   }

   /**
    * Returns the same list given to setIconImages, so other windows can use the same icon set.
    */
   public List<Image> getImageIcons()
   {
      return imageIcons;
   }
   
   /**
    * Sets only the ICONIFIED bit and keeps the other state bits, such as maximized.
    */
   public void iconify()
   {
      int state= getExtendedState();

      if ((state&Frame.ICONIFIED)==0) {
         setExtendedState(state|Frame.ICONIFIED);
      }
   }
   
   /**
    * Because the bit is known to be set, subtracting clears only that bit; with ICONIFIED (1) and
    * MAXIMIZED_BOTH (6), a state of 7 becomes 6.
    */
   public void deiconify()
   {
      int state= getExtendedState();
      
      if ((state&Frame.ICONIFIED)==Frame.ICONIFIED) {
         setExtendedState(state-Frame.ICONIFIED);
      }
   }
   
   /**
    * Hides the window, lets the setup pane run its own shutdown, saves the frame bounds, logs, and
    * ends the JVM; System.exit means nothing runs after it.
    */
   public void shutdown()
   {
      setVisible(false);
      scanSetup.shutdown();
      // getBounds still returns the last frame geometry after the frame is hidden, so the next
      // start reopens at the same place.
      prefs.put("main-window-xywh",getBounds());
      Logger.getGlobal().log(Level.INFO,"Shutting down");
      System.exit(0);
   }
   
   /**
    * Generates the window title.
    * 
    * @param percent complete percentage (0-100) or <code>null</code> if no percentage should be shown
    * @param directory base directory to scan or <code>null</code> for none
    * @return the window title
    */
   static String getTitle(final Integer percent,Path directory)
   {
      // Gives three forms: "DeadSheep" with no directory, "DeadSheep – /home" with a directory
      // only, and "DeadSheep – 42% of /home" when percent is 42.
      if (percent==null) {
         if (directory==null) {
            return "DeadSheep";
         }
         else {
            return new StringBuilder().append("DeadSheep \u2013 ").append(directory).toString();
         }
      }
      else {
         return new StringBuilder().append("DeadSheep \u2013 ").append(percent).append("% of ").append(directory).toString();
      }
   }
   
   /**
    * Registered as the default handler in the constructor, so it receives exceptions from threads
    * that have no handler of their own, as well as from this frame's threads.
    */
   @Override
   public void uncaughtException(Thread thread,Throwable throwable)
   {
      Logger.getGlobal().log(Level.SEVERE,
                             new StringBuilder("Uncaught exception in thread ").append(thread).toString(),
                             throwable);

      // Ignore a very specific FontUIResource ClassCastException:
      if (throwable instanceof ClassCastException && throwable.toString().indexOf("FontUIResource")>-1) {
         // This one ClassCastException is logged like any other, but no dialog is shown for it.
         return;
      }
      // The dialog has no parent, so it can appear even when the main frame is not usable; the
      // options are "Exit" at index 0 and "Continue" at index 1.
      int choice= JOptionPane.showOptionDialog(null,
                                               new StringBuilder()
                                                  .append("DeadSheep has experienced a critical failure and may or may not be able to continue.\n")
                                                  .append("Please consider filing a bug report, without which such problems cannot be addressed:\n")
                                                  .append("\n")
                                                  .append("Send the following file by email to <author@maker.example> with an explanation\n")
                                                  .append("what you did in the moments before this problem occurred:\n")
                                                  .append("    ").append(new File(System.getProperty("java.io.tmpdir"),"deadsheep-00.log")).append("\n")
                                                  .append("The name of this file WILL CHANGE when you restart DeadSheep, so don't delay!\n")
                                                  .append("\n")
                                                  .append("With your help, DeadSheep will become invincible. Thank you!\n")
                                                  .append("\n")
                                                  .append("It is best to exit now: The option to continue is not often productive.")
                                                  .toString(),
                                               "Critical Failure! \u2639",
                                               JOptionPane.DEFAULT_OPTION,
                                               JOptionPane.ERROR_MESSAGE,
                                               null,
                                               new String[] {"Exit","Continue"},
                                               "Exit");
      // YES_OPTION equals 0, the index of "Exit"; choosing "Continue" (1) or closing the dialog
      // (-1) leaves the program running.
      if (choice==JOptionPane.YES_OPTION) {
         shutdown();
      }
   }

   /**
    * Shows the GUI 'about' dialog.
    * 
    * @param frame the call-back to the main GUI frame
    */
   private void showAbout(JFrame frame)
   {
      // The dialog is built once, on first use, and reused; being modal, setVisible blocks until
      // the user closes it.
      if (aboutDialog==null) {
         final About a= new About(ABOUT_HTML,plainLabelFont,Images.getIcon("/img/wolf-96.png"),true);
         
         aboutDialog= new JDialog(frame,true);
         aboutDialog.add(a);
         aboutDialog.setTitle("About DeadSheep");
         Rectangle bounds= aboutDialog.getBounds();
         // The size is fixed at 700 by 520 pixels, and the dialog is then centered on the main
         // frame.
         bounds.width= 700;
         bounds.height= 520;
         aboutDialog.setBounds(bounds);
         aboutDialog.setLocationRelativeTo(frame);
      }
      aboutDialog.setVisible(true);
   }
   
   /**
    * Stays null until the first About request.
    */
   private JDialog aboutDialog;
   private final JPanel mainPane;
   private final ScanSetup scanSetup;
   private final ProgressPane progressPane;
   /**
    * A one-slot holder, like the cancel slots, shared between the scan worker and the window
    * listener; it holds null whenever no Resolver is open.
    */
   private final Resolver[] resolver= new Resolver[1];
   private final List<Image> imageIcons;
   private final Image faintWolf;
   private final Settings prefs;
   
   /**
    * The font passed to About for drawing the HTML text.
    */
   private static final Font plainLabelFont= new Font(Font.DIALOG,Font.PLAIN,12);
   private static final String INPUTS_PANE_ID= "INPUTS";
   private static final String PROGRESS_PANE_ID= "PROGRESS";
   /**
    * HTML body shown by the About dialog, drawn in plainLabelFont.
    */
   private static final String ABOUT_HTML=
         "<b>DeadSheep</b> 1.0-PRERELEASE (2014-04-10)<br>\n"
       + "Copyright \u00a9 2014 by Alex Sample<br>\n"
       + "All rights reserved<br>"
       + "<p>Scans your hard disk for duplicate files, allowing you "
       + "to recover or consolidate file system storage. For more "
       + "information, updates, and documentation, please visit "
       + "<a href=\"http://www.maker.example/deadsheep.html\">"
       + "http://www.maker.example/deadsheep.html</a>; For bug reports, "
       + "enhancement requests, and related communications, please "
       + "email <a href=\"mailto:author@maker.example?subject=About%20DeadSheep\">"
       + "author@maker.example</a></p>"
       + "<p>I'd like to thank Chris Example for his awesome Silk "
       + "icon set (<a href=\"http://www.famfamfam.com/lab/icons/silk/\">"
       + "http://www.famfamfam.com/lab/icons/silk/</a>); all the "
       + "contributors to the Open Clip Art Library (DeadSheep's "
       + "logo is based on this image: "
       + "<a href=\"http://openclipart.org/people/sample-artist/dibujo-26.svg\">"
       + "http://openclipart.org/people/sample-artist/dibujo-26.svg"
       + "</a>); and Robin Example "
       + "(<a href=\"http://artist-gallery.example/\">"
       + "http://artist-gallery.example/</a>) who produced the "
       + "images used for the wolf hunting sheep.</p>"
       + "<p><b>License</b> (GNU General Public License v3)</p>"
       + "<p>This program is free software: you can redistribute "
       + "it and/or modify it under the terms of the GNU General "
       + "Public License as published by the Free Software Foundation, "
       + "either version 3 of the License, or (at your option) any "
       + "later version.</p>"
       + "<p>This program is distributed in the hope that it will "
       + "be useful, but WITHOUT ANY WARRANTY; without even the "
       + "implied warranty of MERCHANTABILITY or FITNESS FOR A "
       + "PARTICULAR PURPOSE. See the GNU General Public License "
       + "for more details.</p>"
       + "<p>A copy of the GNU General Public License should be "
       + "included with this program (inside the JAR and/or as "
       + "a separate file). If not, see "
       + "<a href=\"http://www.gnu.org/licenses/\">"
       + "http://www.gnu.org/licenses/</a></p>";
   
   /**
    * Fixed because JFrame is Serializable.
    */
   private static final long serialVersionUID= -3978790345857954426L;
}
