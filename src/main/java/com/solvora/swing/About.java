/*
 * Builds an About panel that shows an HTML body, wrapped in a fixed document head and tail,
 * read-only in a scrolling editor pane. An optional left column holds a logo and a Java Info
 * button. Hyperlinks turn red while hovered and blue when the mouse leaves, and activating one
 * opens it in the desktop browser on a background thread. Java Info rebuilds the text from the
 * same body plus a block of runtime and system properties, so repeated presses replace the block
 * rather than stack it.
 */
package com.solvora.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTMLDocument;

@SuppressWarnings("javadoc")
public class About extends JPanel {
    private static final long serialVersionUID = 7294034656545407785L;

    /**
     * htmlBody is inserted between this head and aboutTail without escaping, so it is rendered as
     * HTML.
     */
    private static final String aboutHead =
        "<!doctype html><html><head><style>body{font-size:100%;}</style></head><body>";
    private static final String aboutTail =
        "</body></html>";

    public About(String htmlBody, Font font, Icon logo, boolean offerJavaInfo) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
        JButton javaButton;
        final JPanel iconPane;
        // The left column exists only when there is a logo or the button; otherwise it stays null
        // and the text fills the panel.
        if (logo == null && !offerJavaInfo) {
            iconPane = null;
            javaButton = null;
        } else {
            iconPane = new JPanel(new BorderLayout());
            if (logo != null)
                iconPane.add("North", new JLabel(logo));
            if (offerJavaInfo) {
                javaButton = new JButton("Java Info \u2026", Images.getIcon("/img/javabean.png"));
                javaButton.setToolTipText
                    ("<html>Add Java environment information<br>to the display field on the right.");
                final JPanel javaPane = new JPanel(new BorderLayout());
                javaPane.add("Center", javaButton);
                // Leaves a 2-pixel gap under the button; the next border puts a 12-pixel gap
                // between the column and the text.
                javaPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
                iconPane.add("South", javaPane);
                iconPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
            } else javaButton = null;
        }

        /*
         * HTML display area; hyperlinks are highlighted while the mouse is
         * over them and opened in the desktop browser when activated.
         */
        final JEditorPane output = new JEditorPane();
        output.setFont(font);
        output.setContentType("text/html");
        output.setEditable(false);
        output.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
        final HTMLDocument doc = (HTMLDocument) output.getDocument();
        final StyleContext ss = doc.getStyleSheet();
        // All links share this one named style, and its foreground is changed before each use, so
        // one attribute set serves both colors.
        final Style highlight = ss.addStyle("HighlightLink", null);
        output.addHyperlinkListener(
            new HyperlinkListener() {
                @Override
                public void hyperlinkUpdate(HyperlinkEvent e) {
                    if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                        Element anchor = e.getSourceElement();
                        int start = anchor.getStartOffset();
                        int end = anchor.getEndOffset();
                        // Because replace is false, the red foreground is merged over the anchor's
                        // whole character range and its other attributes are kept.
                        highlight.addAttribute(StyleConstants.Foreground, Color.RED);
                        doc.setCharacterAttributes(start, end - start, highlight, false);
                    } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                        Element anchor = e.getSourceElement();
                        int start = anchor.getStartOffset();
                        int end = anchor.getEndOffset();
                        // When the mouse leaves, the same style is set to blue and applied to the
                        // same range.
                        highlight.addAttribute(StyleConstants.Foreground, Color.BLUE);
                        doc.setCharacterAttributes(start, end - start, highlight, false);
                    } else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        final Desktop desktop = Desktop.getDesktop();
                        // Opening the browser can block, so it runs on a SwingWorker background
                        // thread instead of the event thread; failures are only printed to
                        // standard error.
                        new SwingWorker<Void, Void>() {
                            @Override
                            public Void doInBackground() {
                                try {
                                    desktop.browse(e.getURL().toURI());
                                } catch (URISyntaxException x) {
                                    x.printStackTrace(System.err);
                                } catch (IOException x) {
                                    x.printStackTrace(System.err);
                                }
                                return null;
                            }
                        }.execute();
                    }
                }
            });
        if (javaButton != null)
            javaButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The block starts with a line break and a rule so it sits apart from the
                        // body text.
                        StringBuilder sb = new StringBuilder("<br><hr>");
                        Runtime rt = Runtime.getRuntime();
                        // Memory is the free and maximum heap in mebibytes, with grouping and two
                        // decimals: 123456789 free bytes print as 117.74M.
                        sb
                            .append("Java ")
                            .append(System.getProperty("java.runtime.version"))
                            .append(" (")
                            .append(System.getProperty("java.vm.name"))
                            .append(" ")
                            .append(System.getProperty("java.vm.version"))
                            .append(")<br>")
                            .append(System.getProperty("os.name"))
                            .append(" ")
                            .append(System.getProperty("os.version"))
                            .append(" (")
                            .append(System.getProperty("os.arch"))
                            .append(")")
                            .append("<br>Available processors: ")
                            .append(rt.availableProcessors())
                            .append("<br>Memory: ")
                            .append(String.format("%,1.2fM of %,1.2fM",
                                                  rt.freeMemory() / (1024.0 * 1024.0),
                                                  rt.maxMemory() / (1024.0 * 1024.0)))
                            .append("<br>Country_language: ")
                            .append(System.getProperty("user.country"))
                            .append("_")
                            .append(System.getProperty("user.language"))
                            .append("<br>Default file encoding: ")
                            .append(System.getProperty("file.encoding"))
                            .append("<br>Graphics environment: ")
                            .append(System.getProperty("java.awt.graphicsenv"));
                        // Replaces the whole text with the original body plus a fresh block, so
                        // each press shows the current figures once.
                        output.setText(aboutHead + htmlBody + sb + aboutTail);
                    }
                });
        JScrollPane sOutput = new JScrollPane(output);

        //----------------
        // Layout the GUI
        //----------------

        if (iconPane != null)
            add("West", iconPane);
        // As the BorderLayout center, the scroll pane takes all the space the icon column leaves.
        add("Center", sOutput);

        //----------------------
        //Insert the About Text
        //----------------------

        output.setText(aboutHead + htmlBody + aboutTail);
    }
}
