/*
 * Shows the sets of duplicate files found under a path and lets the user act on them. Each
 * DiskFileCollection becomes an Info row in the left overview table. That table's model filters
 * rows by a regular expression over full path names and by whether a set's files all share
 * storage. Selecting a row hands the set's file list to the right-hand Editor table, whose popup
 * menu copies names, opens files or folders, links, renames or deletes files, and then recomputes
 * the set's waste and reselects it. The hardLinks map, the shared duplicates list and the Settings
 * object tie these parts together. Closing the window saves layout, units, filters and column
 * widths before notifying the GUI object.
 */
package com.solvora.deadsheep.gui;

import com.solvora.Settings;
import com.solvora.deadsheep.DiskFile;
import com.solvora.deadsheep.DiskFileCollection;
import com.solvora.deadsheep.FileUtilities;
import com.solvora.swing.ComboText;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Resolver extends JFrame
{
    /**
     * Wraps one DiskFileCollection as an overview row: a sorted copy of its files, the size of the
     * first of them and the bytes wasted by keeping separate storage for copies. Rows order by
     * waste, then size, then file count, with identity hash codes as the last tie-break, so two
     * different Info objects compare equal only when those hashes match too.
     */
    private class Info implements Comparable<Info>
    {
        /**
         * Not final: recalculateWaste resets it, and ResolverTableModel.remove lowers it by
         * fileSize for each file it removes.
         */
        private long wastedBytes;
        private final long fileSize;
        /**
         * Sorted copy of the collection's members. files() hands out this very list, so the
         * editor's table model and ResolverTableModel.remove change it in place.
         */
        private final List<DiskFile> files;
        /**
         * Kept so that recalculateWaste can ask the collection which files belong together.
         */
        private final DiskFileCollection equivalent;
        
        public Info(DiskFileCollection equivalent)
        {
            this.equivalent = equivalent;
            files = new ArrayList<DiskFile>(equivalent.size());
            for (final DiskFile d : equivalent)
                files.add(d);
            // Sorting uses DiskFile's natural order, and fileSize is then read from whichever file
            // sorts first. An empty collection fails at get(0) with IndexOutOfBoundsException.
            Collections.sort(files);
            fileSize	= files.get(0).size();
            recalculateWaste();
        }
        
        /**
         * Counts the groups that getIdentical reports. Each pass takes the first remaining file
         * and drops every file of its group, and fileSize is charged for each group beyond the
         * first. Example: four files of 4,096 bytes where getIdentical returns two of them
         * together form three groups, so the waste is 2 × 4,096 = 8,192.
         */
        public void recalculateWaste()
        {
            final List<DiskFile> all = new ArrayList<DiskFile>();
            all.addAll(files);
            int distinctGroups = 0;
            while (!all.isEmpty())
            {
                final List<DiskFile> same = equivalent.getIdentical(all.get(0));
                ++distinctGroups;
                for (final DiskFile f : same)
                    all.remove(f);
            }
            // With a single group the result is 0, so a set whose files all fall in one group
            // wastes nothing.
            wastedBytes = (distinctGroups - 1) * fileSize;
        }
        
        public long wastedBytes()
        {
            return wastedBytes;
        }
        
        public long fileSize()
        {
            return fileSize;
        }
        
        public List<DiskFile> files()
        {
            return files;
        }
    
        /**
         * Ascending order, so the constructor's sort puts the smallest waste first; the table's
         * own row sorter can reorder the view without touching the list. Example: waste 0 sorts
         * before waste 4,096 whatever the sizes, and at equal waste and size a 2-file set sorts
         * before a 3-file set.
         */
        @Override
        public int compareTo(Info other)
        {
            if (wastedBytes < other.wastedBytes)
                return -1;
            if (wastedBytes > other.wastedBytes)
                return 1;
            if (fileSize < other.fileSize)
                return -1;
            if (fileSize > other.fileSize)
                return 1;
            if (files.size() < other.files.size())
                return -1;
            if (files.size() > other.files.size())
                return 1;
            return hashCode() - other.hashCode();
        }
        
        /**
         * Equality follows compareTo, so OverviewTableModel.indexOf finds a set by its waste,
         * size, file count and identity hash. Because hashCode stays Object's, equal Info objects
         * also have equal hash codes.
         */
        @Override
        public boolean equals(Object other)
        {
            if (other instanceof Info)
            {
                if (compareTo((Info) other) == 0)
                    return true;
                else
                    return false;
            }
            else
            {
                return false;
            }   
        }
    }
    
    /**
     * Builds every lookup and model before the widgets that read them. hardLinks and overviewState
     * must exist before the first applyFilters call, and prefs must be assigned before new
     * Editor() reads the saved column widths. The Settings keys read here are written back by the
     * window-closing handler.
     */
    public Resolver(GUI      main,
                    Path     path,
                    List<DiskFileCollection> equivalentFiles, 
                    Settings prefs)
    {
        super("DeadSheep – Resolve Duplicate Files in " +path);
        
        // Create lookups for creating or removing hard links:
        for (final DiskFileCollection sameSizes : equivalentFiles)
        {
            // Each file leads to its own set, since several sets may have one file size.
            for (final DiskFile d : sameSizes)
                hardLinks.put(d, sameSizes);
        }
       

        // Created this early because OverviewTableModel.applyFilters writes the shown count into
        // it, and the first applyFilters runs during setIncludeHardlinkedFiles further down.
        overviewState = new JLabel("Showing");
        overviewState.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 0));

        // Create data structure for the overview model:
        duplicates = new ArrayList<Info>();
        // One overview row per collection. This list is the master copy: OverviewTableModel keeps
        // it as its rows, and ResolverTableModel.remove searches it.
        for (final DiskFileCollection files : equivalentFiles)
            duplicates.add(new Info(files));
        // If the sort throws IllegalArgumentException, the failure is only logged at FINE, and the
        // window opens with the list in whatever order the sort left it.
        try
        {
            Collections.sort(duplicates);
        }
        catch (final IllegalArgumentException x)
        {
            Logger.getGlobal().log(Level.FINE, "Could not sort duplicate file information", x);
        }
        
        setIconImages(main.getImageIcons());
        // Kept as the owner frame for the linking and rename dialogs built by the editor.
        frame		= this;
        this.prefs	= prefs;
        
        // Starts from the saved unit word. The units box further down only updates this renderer
        // on later changes, because its listener is added after the initial selection is made.
        final TableRendererLong	tableRenderer 	= new TableRendererLong(prefs.get("overview-units-suffix", ""));
        
        final DefaultComboBoxModel<String>
                    regexFilterModel	= new DefaultComboBoxModel<String>();
        final ComboText
                    regexField  	= new ComboText(regexFilterModel, 10);
        regexField.setEditable(true);
        regexField.setToolTipText(
                "<html>Enter a regular expression (or a simple<br>" +
                "substring, in which case you must prefix<br>" +
                "[]?*. and \\ with an extra \\) to limit<br>" +
                "display to file sets with matching file<br>" +
                "names (this checks the full path  name).");
        final JCheckBox 
                    regexIgnoreCase	= new JCheckBox("Filter ignores case", prefs.get("result-regex-ignore-case", true));
        final JCheckBox
        			showHardlinkedFiles	= new JCheckBox("Show fully linked sets", prefs.get("result-show-fully-linked-sets", false));
        showHardlinkedFiles.setToolTipText(
        		"<html>Check this if you want to see files that<br>" +
        		"all share the same storage. If even one<br>" +
        		"file exists with the same set that is not<br>" +
        		"part of that shared set, you will see them<br>" +
        		"all, including the hard-linked files.");
        // The trailing space in the match keeps short words from matching longer ones. Example: a
        // saved M selects "M (MiB) – ..." because that entry starts with "M ", while "MB –
        // Marketroid ..." starts with "MB " and is skipped.
        final JComboBox<String>
                    units           = new JComboBox<String>(UNITS);
        // The box shows the unit whose first word is the saved one; with none, Dynamic stays.
        for (final String unit : UNITS)
            if (unit.startsWith(prefs.get("overview-units-suffix", "") + " "))
                units.setSelectedItem(unit);
        // The editor must exist before the overview model, which calls its getHardlinkedFiles when
        // hiding fully linked sets.
        final Editor editor			= new Editor();
        overviewModel				= new OverviewTableModel(duplicates, editor);
        // Applies the hard-link filter once at startup; with the box unchecked, this already hides
        // fully linked sets.
        overviewModel.setIncludeHardlinkedFiles(showHardlinkedFiles.isSelected());
        // A null pattern means no name filter. The call also sets the count label for that state.
        overviewModel.showOnlyFilesMatching(null);
        listing						= new JTable(overviewModel);
        // The row sorter reorders only the view, so every view index must pass through
        // convertRowIndexToModel before it indexes overviewModel.
        listing.setAutoCreateRowSorter(true);
        listing.setFillsViewportHeight(true);
        listing.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // getColumnClass reports Long for Waste and Size and Integer for #Files, which selects
        // these two renderers.
        listing.setDefaultRenderer(Integer.class, new TableRendererInt());
        listing.setDefaultRenderer(Long.class, tableRenderer);
                
        // Listen for live updates to the regular expression field:
        final JComponent	regexEditor	= (JComponent) regexField.getEditor().getEditorComponent();
        // Captured before any filtering, so the red background of an invalid pattern can be undone
        // exactly.
        final Color	normalTextFieldBackground	= regexEditor.getBackground();
        final boolean	normalTextFieldOpaque	= regexEditor.isOpaque();
        regexField.addDocumentListener(new DocumentListener(){
            // Plain text documents report only attribute changes here, and those do not alter the
            // pattern text.
            @Override public void changedUpdate(final DocumentEvent e)
                { /*ignore*/ }
            @Override public void insertUpdate(final DocumentEvent e)
                { update(); }
            @Override public void removeUpdate(final DocumentEvent e)
                { update(); }
            // Remembers the selected set, refilters, then reselects it. Refiltering replaces the
            // visible rows, so the old view index could otherwise point at a different set or past
            // the end.
            private void update()
                {
                    final Info selectedInfo = getSelectedInfo();
                    updateRegex(regexField.getText().trim(), 
                                regexIgnoreCase.isSelected(), 
                                regexEditor,
                                normalTextFieldBackground,
                                normalTextFieldOpaque);
                    setSelectedInfo(selectedInfo);
                }
            });
        
        // Layout:
		final JPanel regexFilterPane = new JPanel(new BorderLayout());
        regexFilterPane.add("West", new JLabel("Filter: "));
        regexFilterPane.add("Center", regexField);
        regexFilterPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 4));
        
        // Loads up to result-regex-filter-max saved patterns from keys result-regex-filter.0
        // onward, stopping at the first missing key. Each is inserted at the front, so the order
        // is reversed: keys 0, 1 and 2 holding a, b and c give the list c, b, a, and c is handed
        // to the box first.
        final int rememberCount = prefs.get("result-regex-filter-max", 10);
        final List<String> rememberedRegexes = new ArrayList<String>();
        for (int i = 0; i < rememberCount; ++i)
        {
        	final String s = prefs.get("result-regex-filter." +i, (String) null);
        	if (s == null)
        		break;
        	rememberedRegexes.add(0, s);
        }
        for (final String s : rememberedRegexes)
        {
        	if (s.length() == 0)
        		regexField.setSelectedIndex(0);	// Initialize model to empty string
        	else
        		regexField.add(s);
        }
        // Toggling case sensitivity recompiles the current text with the new flag, keeping the
        // same set selected just as typed changes do.
        regexIgnoreCase.addItemListener(new ItemListener(){
            @Override public void itemStateChanged(final ItemEvent e)
                {
                    final Info selectedInfo = getSelectedInfo();
                    updateRegex(regexField.getText().trim(), 
                                regexIgnoreCase.isSelected(),
                                regexEditor,
                                normalTextFieldBackground,
                                normalTextFieldOpaque);
                    setSelectedInfo(selectedInfo);
                }
            });
        
        showHardlinkedFiles.addItemListener(new ItemListener(){
			@Override synchronized public void itemStateChanged(final ItemEvent e)
			{
				// The rows change and the set is reselected here, on the event thread, where the
				// table reads them. The new state is taken from the event, not from the checkbox.
				final Info selectedInfo = getSelectedInfo();
				overviewModel.setIncludeHardlinkedFiles(e.getStateChange() == ItemEvent.SELECTED);
				setSelectedInfo(selectedInfo);
			}
        });

        // Only SELECTED events act, since changing the item also fires a DESELECTED event for the
        // old one. The renderer derives its unit from the item text, and the repaint redraws every
        // size cell with it.
        units.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    tableRenderer.setSuffix((String) units.getSelectedItem());
                    listing.repaint();
                }
            }
        });

        // A single column of rows: filter field, case box, hard-link box, count label and unit
        // box.
        final JPanel listingOptions = new JPanel(new GridLayout(0, 1));
        listingOptions.add(regexFilterPane);
        listingOptions.add(regexIgnoreCase);
        listingOptions.add(showHardlinkedFiles);
        listingOptions.add(overviewState);
        listingOptions.add(units);

        final JPanel listingPane = new JPanel(new BorderLayout());
        listingPane.add("North", listingOptions);
        listingPane.add("Center", new JScrollPane(listing));        
        
        final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, listingPane, new JScrollPane(editor));
        // Uses the stored divider position when there is one, otherwise the split pane's current
        // default.
        split.setDividerLocation(prefs.get("resolver-split-pos", split.getDividerLocation()));
        
        addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(final WindowEvent e)
            {
                // Saves the editor's column widths first. The remaining preferences follow, and
                // main is notified last.
                editor.shutdown();
                prefs.put("resolver-window-xywh", Resolver.this.getBounds());
                prefs.put("resolver-split-pos", split.getDividerLocation());
                // The unit's first word is kept, since the suffix of Bytes is as empty as none.
                prefs.put("overview-units-suffix", ((String) units.getSelectedItem()).split(" ")[0]);
                prefs.put("result-show-fully-linked-sets", showHardlinkedFiles.isSelected());
                
                // Writes the box's entries back to the numbered keys the constructor reads. When
                // the field holds text, model entry 0 is skipped and the rest shift down one key.
                // Example: max 10, four entries and non-empty text give regexFirst 1 and last 3,
                // so keys 0 to 2 receive entries 1 to 3 and keys 3 to 9 receive null. The null at
                // key 3 then ends the list on the next load.
                final int max	= prefs.get("result-regex-filter-max", 10);
                final int last	= Math.min(max, regexFilterModel.getSize() - 1);  
                final int regexFirst = regexField.getText().length() == 0 ? 0 : 1;
                for (int i = regexFirst; i <= max; ++i)
                {
                	if (i <= last)
                		prefs.put("result-regex-filter." +(i- regexFirst), regexFilterModel.getElementAt(i));
                	else
                		prefs.put("result-regex-filter." +(i- regexFirst), (String) null);
                }
                prefs.put("result-regex-ignore-case", regexIgnoreCase.isSelected());

                // notify may only be called while holding the object's monitor, hence the
                // synchronized block. It wakes one thread waiting on main, if there is one.
                synchronized (main)
                {
                    main.notify();
                }
            }
            // Minimizing or restoring this window calls main's iconify or deiconify in turn.
            @Override public void windowIconified(final WindowEvent e)   	{ main.iconify();   }
            @Override public void windowDeiconified(final WindowEvent e) 	{ main.deiconify(); }
        });
        // Reacts only once a selection gesture has finished. The selected view row is mapped to
        // the model index that overviewModel.get expects; with no selection, the editor is cleared
        // through setInfo(null).
        listing.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            @Override
            public void valueChanged(final ListSelectionEvent e)
            {
               if (!e.getValueIsAdjusting())
               {
                   int selection = listing.getSelectedRow();
                   if (selection > -1)
                   {
                       selection = listing.convertRowIndexToModel(selection);
                       final Info info = overviewModel.get(selection);
                       editor.setInfo(info);
                   }
                   else
                       editor.setInfo(null);
               }
            }
        });
        add(split);
        pack();
        // Bounds are restored after pack, so a saved size overrides the packed one; without a
        // saved value the packed bounds stay.
        setBounds(prefs.get("resolver-window-xywh", getBounds()));
    }
    
    /**
     * Returns the set of the first selected row, mapped through the row sorter, or null when
     * nothing is selected. Pairs with setSelectedInfo to keep one set selected across changes to
     * the visible rows.
     */
    final Info getSelectedInfo()
    {
        Info result;
        
        final int[] selectedRows = listing.getSelectedRows();
        if (selectedRows.length > 0)
            result = overviewModel.get(listing.convertRowIndexToModel(selectedRows[0]));
        else
            result = null;
        return result;
    }
    
    /**
     * Reselects a set after the visible rows changed. The selection is cleared when the set is
     * null or filtered out; otherwise the set's row, mapped through the row sorter, is selected
     * and scrolled into view.
     */
    private void setSelectedInfo(final Info info)
    {
    	if (info == null)
    		listing.clearSelection();
    	else
    	{
    		final int index = overviewModel.indexOf(info);
        	if (index < 0)
        		listing.clearSelection();
        	else
        	{
        		final int row = listing.convertRowIndexToView(index);
        		listing.getSelectionModel().setSelectionInterval(row, row);
        		listing.scrollRectToVisible(listing.getCellRect(row, 0, true));
        	}
    	}
    }
    
    /**
     * Sets the ICONIFIED bit only when it is clear and keeps the other state bits. A second call
     * finds the bit set and changes nothing.
     */
    public void iconify()
    {
        final int state = this.getExtendedState();
        if ((state & Frame.ICONIFIED) == 0)
            this.setExtendedState(state | Frame.ICONIFIED);
    }
    
    /**
     * Subtracting ICONIFIED clears exactly that bit, because it is known to be set. Example:
     * ICONIFIED | MAXIMIZED_BOTH is 1 | 6 = 7, and 7 − 1 = 6 leaves the window maximized.
     */
    public void deiconify()
    {
        final int state = this.getExtendedState();
        if ((state & Frame.ICONIFIED) == Frame.ICONIFIED)
            this.setExtendedState(state - Frame.ICONIFIED);
    }
    
    /**
     * Callers trim the text, so empty or all-blank text means no filter. An invalid pattern leaves
     * the previously applied filter in place and only turns the field red; the next valid or
     * empty pattern restores the normal colour. The field is opaque while it is red, because
     * Nimbus paints no background for a combo box's editor that is not.
     */
    private void updateRegex(String text, final boolean ignoreCase, final JComponent field, final Color normal,
                             final boolean normalOpaque)
    {
        try
        {
            if (text.length() == 0)
                overviewModel.showOnlyFilesMatching(null);
            else
            {
                // CASE_INSENSITIVE on its own folds only US-ASCII letters. Other letters still
                // need matching case unless UNICODE_CASE is added as well.
                final Pattern p;
                if (ignoreCase)
                    p = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
                else
                    p = Pattern.compile(text);
                overviewModel.showOnlyFilesMatching(p);
            }
            field.setBackground(normal);
            field.setOpaque(normalOpaque);
        }
        catch (final PatternSyntaxException x)
        {
            field.setOpaque(true);
            field.setBackground(Color.red);
        }
    }
    
    
    /*************************************************************************
     * INNER CLASS
     ************************************************************************/
    
    private static class TableRendererInt
    extends JLabel 
    implements TableCellRenderer
    {
        private static final long serialVersionUID = 6077980336246238503L;

        /**
         * One label serves every #Files cell. It is right aligned, opaque so its background is
         * painted, and padded 4 pixels on the right.
         */
        TableRendererInt()
        {
            super("", TRAILING);
            setOpaque(true);
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        }

        @Override
        public Component getTableCellRendererComponent(final JTable  table, 
                                                       final Object  value, 
                                                       final boolean isSelected, 
                                                       final boolean hasFocus, 
                                                       final int     row, 
                                                       final int     col)
        {
            // Formats with the default locale's grouping separators, so 1234 becomes 1,234 in
            // English. The colours are set on every call because the same label is reused for
            // selected and unselected cells.
            setText(String.format("%,d", (int) value));
            if (isSelected)
            {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }
    }
    
    /*************************************************************************
     * INNER CLASS
     ************************************************************************/
    
    private static class TableRendererLong
    extends JLabel 
    implements TableCellRenderer
    {
        /**
         * Shows byte counts either in a fixed unit chosen by setSuffix or, when the suffix is
         * null, scaled to the largest binary unit whose value is at least 1.
         */
        TableRendererLong(final String suffix)
        {
            super("", TRAILING);
            setOpaque(true);
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
            setSuffix(suffix);
        }
        
        String getSuffix()	{ return suffix; }
        /**
         * Keeps only the text up to the first space, so both a bare word from the preferences and
         * a full UNITS entry work: "GB – Marketroid 1000³" becomes GB with factor 1000³. Matching
         * ignores case. Bytes sets factor 1 and clears the suffix text, while any unlisted word,
         * such as Dynamic, sets a null suffix, which selects dynamic scaling.
         */
        void setSuffix(final String suffix)
        {
            final int spaceIndex = suffix.indexOf(" ");
            this.suffix = spaceIndex < 0 ? suffix : suffix.substring(0, spaceIndex);
            switch (this.suffix.toUpperCase())
            {
            case "BYTES":   factor = 1L;                   	   this.suffix = "";   return;
                
            case "KIB":     factor = 1024L;               	   return;
            case "MIB":     factor = 1024L * 1024;        	   return;
            case "GIB":     factor = 1024L * 1024 * 1024; 	   return;
            case "TIB":     factor = 1024L * 1024 * 1024 * 1024; return;
            case "PIB":     factor = 1024L * 1024 * 1024 * 1024 * 1024; return;
                
            case "K":       factor = 1024L;               	   return;
            case "M":       factor = 1024L * 1024;        	   return;
            case "G":       factor = 1024L * 1024 * 1024; 	   return;
            case "T":       factor = 1024L * 1024 * 1024 * 1024; return;
            case "P":       factor = 1024L * 1024 * 1024 * 1024 * 1024; return;
                
            case "KB":      factor = 1000L;   	   return;
            case "MB":      factor = 1000L * 1000; return;
            case "GB":      factor = 1000L * 1000 * 1000; return;
            case "TB":      factor = 1000L * 1000 * 1000 * 1000; return;
            case "PB":      factor = 1000L * 1000 * 1000 * 1000 * 1000; return;
                
            default:        factor = 1L; this.suffix = null;   return;
            }
        }
        
        @Override
        public Component getTableCellRendererComponent(final JTable  table, 
                                                       final Object  value, 
                                                       final boolean isSelected, 
                                                       final boolean hasFocus, 
                                                       final int     row, 
                                                       final int     col)
        {
            if (value == null)
            {
                setText("n/a");
                return this;
            }
            else
            {
                long n = (long) value;
                if (suffix == null)
                {
                    // Integer division truncates: 1,536 bytes shows as 1 K, and 3,221,225,472
                    // bytes as 3 G. The tooltip keeps the exact count with separators.
                    if (n < 1024L)
                    {
                        setText(String.format("%,d B", n));                    
                    }
                    else if (n < 1024L*1024L)
                    {
                        setText(String.format("%,d K", n / 1024L));                    
                    }
                    else if (n < 1024L*1024L*1024L)
                    {
                        setText(String.format("%,d M", n / (1024L*1024L)));
                    }
                    else if (n < 1024L*1024L*1024L*1024L)
                    {
                        setText(String.format("%,d G", n / (1024L*1024L*1024L)));
                    }
                    else if (n < 1024L*1024L*1024L*1024L*1024L)
                    {
                        setText(String.format("%,d T", n / (1024L*1024L*1024L*1024L)));
                    }
                    else if (n < 1024L*1024L*1024L*1024L*1024L*1024L)
                    {
                        setText(String.format("%,d P", n / (1024L*1024L*1024L*1024L*1024L)));
                    }
                    else
                    {
                        // Reached only for 1024⁶ bytes or more, which are shown unscaled.
                        setText(String.format("%,d B", n));             
                    }
                    
                    setToolTipText(String.format("%,d", n));
                }
                else
                {
                    // Fixed units divide with truncation and keep the exact count in the tooltip;
                    // Bytes, with factor 1, shows the raw number and clears the tooltip. Example:
                    // MB with 2,500,000 shows 2 MB, with 2,500,000 in the tooltip.
                    if (factor > 1)
                    {
                        setToolTipText(String.format("%,d", n));
                        n /= factor;
                    }
                    else
                        setToolTipText(null);
                    
                    setText(String.format("%,d %s", n, suffix));
                }
            }
            
            if (isSelected)
            {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }

        /**
         * These two are set together by setSuffix; the initial null suffix means dynamic scaling.
         */
        private long    factor = 1L;
        private String  suffix = null;

        private static final long serialVersionUID = 6803762103030702975L;
    }
    
    /*************************************************************************
     * INNER CLASS
     ************************************************************************/
    
    private class Editor
    extends JPanel
    {
        /**
         * Right-hand panel: a multi-selection table of the current set's files, with a popup menu
         * for acting on the selection. Saved widths are read from resolver-column-width-<column
         * name>; the default of -1 means none was saved, so only positive values are applied.
         */
        Editor()
        {
            super(new BorderLayout());            
            model = new ResolverTableModel();            
            dups = new JTable(model);
            dups.setAutoCreateRowSorter(true);
            dups.setFillsViewportHeight(true);
            dups.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            add("Center", new JScrollPane(dups));
            final TableColumnModel cm = dups.getColumnModel();
            final int colCount = cm.getColumnCount();
            for (int i = 0; i < colCount; ++i)
            {
                final String colName = dups.getColumnName(i);
                final int colWidth = prefs.get("resolver-column-width-" +colName, -1);
                if (colWidth > 0)
                {
                    final TableColumn c = cm.getColumn(i);
                    c.setPreferredWidth(colWidth);
                }
            }
            // In this mode, dragging a column edge resizes only its right-hand neighbour, so the
            // restored widths of the other columns stay put.
            dups.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
            dups.addMouseListener(new MouseAdapter(){
                // Popup triggers are tested on both press and release, because platforms differ on
                // which of the two carries the trigger.
                @Override public void mousePressed(final MouseEvent e) 
                    {
                        if (e.isPopupTrigger()) doPopup(e);
                    }
                
                @Override public void mouseReleased(final MouseEvent e) 
                    {
                        if (e.isPopupTrigger()) doPopup(e);
                    }
                @Override public void mouseClicked(final MouseEvent e) 
                    {
                        // A double click on a row opens the file with the desktop's default
                        // application. A failure is logged, passed to FileUtilities.analyze and
                        // reported in a dialog.
                        if (!e.isPopupTrigger() && e.getClickCount() == 2)
                        {
                            final int row = dups.rowAtPoint(e.getPoint());
                            if (row > -1)
                            {
                                final DiskFile record = model.get(dups.convertRowIndexToModel(row));
                                try 
                                {
									Desktop.getDesktop().open(record.getPath().toFile());
								} catch (final IOException x)
								{
		                            Logger.getGlobal().log(Level.SEVERE, "Cannot open file: " +record.getPath(), x);
		                            FileUtilities.analyze(record.getPath(), Logger.getGlobal());
			                        JOptionPane.showConfirmDialog(dups,
			                                "Cannot open " +record.getPath() +"\n\n" +x.getMessage(),
			                                "Error",
			                                JOptionPane.OK_CANCEL_OPTION,
			                                JOptionPane.ERROR_MESSAGE);
								}
                            }
                        }
                    }
                
                // Builds and shows a fresh menu for each trigger. The selection is adjusted first
                // so that the clicked row is part of it, and selectedRows is captured after that.
                // The copy action uses this captured array, while link, delete and rename read the
                // selection again when chosen.
                private void doPopup(final MouseEvent e)
                {
                    // Rather than using the selection model, which may v.easily report the wrong rows, we will 
                    // look specifically to see what the user's clicked on:
                    final int row = dups.rowAtPoint(e.getPoint()); // the row the user clicked
                    final int[] selRows = dups.getSelectedRows();  // the rows they had already selected
                    if (selRows.length > 0) // If they had selected any rows at all...
                    {
                        boolean isSelected = false; // assume the clicked row was NOT among the selected ones
                        for (final int selectedRow : selRows) // see if the clicked row is among the selected ones
                        {
                            if (selectedRow == row) // the clicked row WAS among the selected ones
                            {
                                isSelected = true;
                                break;
                            }
                        }
                        if (!isSelected) // the clicked row was NOT among the selected ones
                        {
                            ListSelectionModel sm = dups.getSelectionModel();
                            sm.clearSelection();
                            sm.addSelectionInterval(row, row);
                        }
                    }
                    else // nothing was selected, so select the clicked row
                    {
                        ListSelectionModel sm = dups.getSelectionModel();
                        sm.addSelectionInterval(row, row);
                    }

                    final int[] selectedRows = dups.getSelectedRows(); 
                    // row is -1 when the click misses every row, which fillsViewportHeight allows
                    // below the last row. record is then null, and no hard-link item is built.
                    final DiskFile record = row < 0 
                                                ? null 
                                                : model.get(dups.convertRowIndexToModel(row));
                                                
                    // Build the menu:
                    JMenuItem title = null;
                    if (record != null)
                    {
                        final List<DiskFile> links = getHardlinkedFiles(record);
                        // The title item appears only when more than one file is reported as
                        // sharing the record's storage.
                        if (links != null && links.size() > 1)
                        {
                            title = new JMenuItem("Hard Link (hover for info)");
                            if (boldMenuFont == null)
                                boldMenuFont = title.getFont().deriveFont(Font.BOLD);
                            title.setOpaque(true);
                            title.setBackground(getBackground().brighter());
                            title.setBackground(getBackground().darker());
                            title.setFont(boldMenuFont);
                            final StringBuilder sb
                                    = new StringBuilder("<html><b>Files sharing the same storage (click to copy to clipboard):</b><br>");
                            // Lists every name when there are at most 12, otherwise the first 10
                            // plus a count, so the tooltip never ends with a lone "and 1 more".
                            // Example: 13 files show 10 names and "…and 3 more".
                            final int max = links.size() < 13 ? links.size() : 10;
                            for (int n = 0; n < max; ++n)
                            {
                                final DiskFile r = links.get(n);
                                sb.append("<br>").append(r.getPath().toString());
                            }
                            if (max < links.size())
                                sb.append("<br><br>" +"&hellip;and " + (links.size() - max) +" more");
                            title.setForeground(Color.black);
                            title.setToolTipText(sb.toString());
                            title.addActionListener(new ActionListener(){
                                @Override public void actionPerformed(final ActionEvent e)
                                {
                                    // Copies every linked path, not just those in the tooltip, one
                                    // per line with the platform's line separator and none after
                                    // the last.
                                    final StringBuilder fileList = new StringBuilder();
                                    boolean isFirst = true;
                                    final String EOLN = System.getProperty("line.separator");
                                    for (final DiskFile r : links)
                                    {
                                        if (isFirst)
                                            isFirst = false;
                                        else
                                            fileList.append(EOLN);
                                        fileList.append(r.getPath().toString());
                                    }
                                    final Toolkit toolkit = Toolkit.getDefaultToolkit();
                                    final Clipboard clipboard = toolkit.getSystemClipboard();
                                    final StringSelection transferable = new StringSelection(fileList.toString());
                                    clipboard.setContents(transferable, null);
                                }
                            });
                        }
                    }
                    final JMenuItem namesToClipboard = new JMenuItem(selectedRows.length > 1 ? "Copy " +selectedRows.length +" filenames to clipboard"
                                                                                             : "Copy filename to clipboard");
                    namesToClipboard.addActionListener(new ActionListener(){
                        @Override public void actionPerformed(final ActionEvent e)
                        {
                            final StringBuilder sb = new StringBuilder();
                            String lineSeparator = System.getProperty("line.separator");
                            boolean isFirst = true;
                            // Uses the rows captured when the menu was built; each view index is
                            // mapped to the model before the file is read.
                            for (final int rowIndex : selectedRows)
                            {
                                final DiskFile d = model.get(dups.convertRowIndexToModel(rowIndex));
                                if (isFirst)
                                    isFirst = false;
                                else
                                    sb.append(lineSeparator);
                                sb.append(d.getPath().toString());
                            }
                            final Toolkit toolkit = Toolkit.getDefaultToolkit();
                            final Clipboard clipboard = toolkit.getSystemClipboard();
                            final StringSelection transferable = new StringSelection(sb.toString());
                            clipboard.setContents(transferable, null);
                        }
                    });
                    if (selectedRows.length == 0)
                    {
                        namesToClipboard.setEnabled(false);
                        namesToClipboard.setToolTipText("Nothing selected, nothing to copy");
                    }
                    final JMenuItem openFile = new JMenuItem("Open file…");
                    openFile.addActionListener(new ActionListener(){
                        @Override public void actionPerformed(final ActionEvent e)
                        {
                            try 
                            {
								Desktop.getDesktop().open(record.getPath().toFile());
							}
							catch (final IOException e1) 
							{
	                            Logger.getGlobal().log(Level.SEVERE, "Cannot open file: " +record.getPath());
	                            FileUtilities.analyze(record.getPath(), Logger.getGlobal());
		                        JOptionPane.showConfirmDialog(dups,
		                                "Cannot open " +record.getPath() +"\n\n" +e1.getMessage(),
		                                "Error",
		                                JOptionPane.OK_CANCEL_OPTION,
		                                JOptionPane.ERROR_MESSAGE);
							}
                        }
                    });
                    final JMenuItem openFolder = new JMenuItem("Open folder…");
                    openFolder.addActionListener(new ActionListener(){
                        @Override public void actionPerformed(final ActionEvent e)
                        {
                            try 
                            {
                                // Opens the directory named by parentName through the desktop.
                                Logger.getGlobal().log(Level.INFO, "Open directory: " +record.parentName());
								Desktop.getDesktop().open(new File(record.parentName()));
							}
							catch (final IOException e1) 
							{
	                            Logger.getGlobal().log(Level.SEVERE, "Cannot open directory: " +record.parentName());
	                            FileUtilities.analyze(record.getPath(), Logger.getGlobal());
		                        JOptionPane.showConfirmDialog(dups,
		                                "Cannot open directory " +record.parentName() +"\n\n" +e1.getMessage(),
		                                "Error",
		                                JOptionPane.OK_CANCEL_OPTION,
		                                JOptionPane.ERROR_MESSAGE);
							}
                        }
                    });
                    final JMenuItem link = new JMenuItem("Convert to link…");
                    // The selected files become links, and every other row of the table is a
                    // possible target, read in view order. After linking, the files are refreshed
                    // in their collection and the set's waste is recomputed. The filters then run
                    // again, since a set that became fully linked is hidden unless linked sets are
                    // shown, and finally the same set is reselected.
                    link.addActionListener(new ActionListener(){
                        @Override public void actionPerformed(final ActionEvent e)
                        {
                            final List<DiskFile> convertibles = new ArrayList<DiskFile>();
                            for (final int rowIndex : dups.getSelectedRows())
                                convertibles.add(model.get(dups.convertRowIndexToModel(rowIndex)));
                            
                            final List<DiskFile> destinations = new ArrayList<DiskFile>();
                            int size = model.getRowCount();
                            for (int i = 0; i < size; ++i)
                            {
                                final DiskFile r = model.get(dups.convertRowIndexToModel(i));
                                if (!convertibles.contains(r))
                                    destinations.add(r);
                            }
                            
                            final Info selectedInfo = getSelectedInfo(); 
                            linkFiles(convertibles, destinations);
                            
                            // The collection is looked up by the first selected file; all
                            // selected files belong to one set.
                            final DiskFileCollection diskFileCollection = hardLinks.get(convertibles.get(0));
                            if (diskFileCollection != null)
                            {
	                            for (final DiskFile d : convertibles)
	                            	diskFileCollection.refresh(d);
	                            for (final DiskFile d : destinations)
	                            	diskFileCollection.refresh(d);
                            }
                            if (selectedInfo != null)
                            	selectedInfo.recalculateWaste();
                            overviewModel.applyFilters();
                            setSelectedInfo(selectedInfo);
                        }
                    });
                    link.setToolTipText("Create references to joint storage");
                    final JMenuItem delete = new JMenuItem("Delete…");
                    // After deleting, the set's waste is recomputed from its remaining files. This
                    // replaces the per-file decrement that ResolverTableModel.remove applied.
                    delete.addActionListener(new ActionListener(){
                        @Override public void actionPerformed(final ActionEvent e)
                        {
                            final List<DiskFile> toBeDeleted = new ArrayList<DiskFile>();
                            for (final int rowIndex : dups.getSelectedRows())
                                toBeDeleted.add(model.get(dups.convertRowIndexToModel(rowIndex)));
                            final Info selectedInfo = getSelectedInfo(); 
                            deleteFiles(toBeDeleted);
                            if (selectedInfo != null)
                            	selectedInfo.recalculateWaste();
                            setSelectedInfo(selectedInfo);
                        }
                    });
                    final JMenuItem rename = new JMenuItem("Rename…");
                    // Reselects the set after renaming. If renameFiles throws, the error is logged
                    // and shown for the clicked record.
                    rename.addActionListener(new ActionListener(){
                        @Override public void actionPerformed(final ActionEvent e)
                        {
                            final List<DiskFile> toBeRenamed = new ArrayList<DiskFile>();
                            for (final int rowIndex : dups.getSelectedRows())
                                toBeRenamed.add(model.get(dups.convertRowIndexToModel(rowIndex)));
                            try 
                            {
                                final Info selectedInfo = getSelectedInfo();
								renameFiles(toBeRenamed);
                                setSelectedInfo(selectedInfo);
							}
                            catch (final IOException x) 
                            {
                                Logger.getGlobal().log(Level.SEVERE, "Cannot rename file", x);
                                FileUtilities.analyze(record.getPath(), Logger.getGlobal());
                                JOptionPane.showConfirmDialog(dups,
                                        "Cannot rename file " +record.getPath() +"\n\n" +x.getMessage(),
                                        "Error",
                                        JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    });
                    // Rename needs at most one selected row, and opening a file or folder needs
                    // exactly one. Linking needs at least one selected row and at least one left
                    // unselected to serve as storage. Example: with 3 rows, selecting 2 enables
                    // linking, while selecting all 3 disables it and shows an explaining tooltip.
                    final int selectedRowCount = dups.getSelectedRowCount();
                    if (selectedRowCount > 1)
                    {
                        rename.setEnabled(false);
                        rename.setToolTipText("Cannot rename more than one file at a time");
                    }
                    else
                    {
                        rename.setEnabled(true);
                        rename.setToolTipText("Rename this file");
                    }
                    if (selectedRowCount > 0)
                    {
                    	if (selectedRowCount == 1)
                    	{
                        	openFile.setEnabled(true);
                        	openFile.setToolTipText(null);
                        	openFolder.setEnabled(true);
                        	openFolder.setToolTipText(null);
                    	}
                    	else
                    	{
                        	openFile.setEnabled(false);
                        	openFile.setToolTipText("Unavailable with multiple files selected");
                        	openFolder.setEnabled(false);
                        	openFolder.setToolTipText("Unavailable with multiple files selected");
                    	}

                    	if (selectedRowCount < model.getRowCount())
                        {
                            link.setEnabled(true);
                            link.setToolTipText("Create references to joint storage");
                        }
                        else
                        {
                            link.setEnabled(false);
                            link.setToolTipText("<html>Must leave at least one<br>" +
                                                "file unselected to serve<br>"      +
                                                "as storage for the others.");
                        }
                    }
                    else
                    {
                        openFile.setEnabled(false);
                        openFolder.setEnabled(false);
                        link.setEnabled(false);
                        link.setToolTipText("Create references to joint storage");
                    }
                    final JPopupMenu popup = new JPopupMenu();
                    if (title != null)
                    	popup.add(title);
                    popup.add(namesToClipboard);
                    popup.addSeparator();
                    popup.add(openFile);
                    popup.add(openFolder);
                    popup.addSeparator();
                    popup.add(link);
                    popup.addSeparator();
                    popup.add(rename);
                    popup.add(delete);
                    // Shown 2 pixels up and to the left of the pointer, so the pointer starts over
                    // the menu.
                    popup.show(dups, e.getX() - 2, e. getY() - 2);
                }});
        }
        
        /**
         * Writes each column's preferred width under resolver-column-width-<name>, the keys the
         * constructor reads. Called from the frame's windowClosing handler.
         */
        void shutdown()
        {
            final TableColumnModel cm = dups.getColumnModel();
            final int colCount = cm.getColumnCount();
            for (int i = 0; i < colCount; ++i)
            {
                final String colName = dups.getColumnName(i);
                final TableColumn c = cm.getColumn(i);
                prefs.put("resolver-column-width-" +colName, c.getPreferredWidth());
            }
        }
        
        /**
         * Hands the set's own files list to the table model, so later removals through the model
         * act on the Info's list; null shows an empty table.
         */
        void setInfo(final Info info)
        {
            model.setData(info == null ? null : info.files());
        }
        
        /**
         * Never returns null: the list is empty when the file belongs to no collection, and
         * otherwise holds whatever getIdentical reports for the file.
         */
        List<DiskFile> getHardlinkedFiles(final DiskFile record)
        {
            final List<DiskFile> result = new ArrayList<DiskFile>();
            
            final Logger logger = Logger.getGlobal();
            final DiskFileCollection diskFileCollection = hardLinks.get(record);
            if (diskFileCollection != null)    // The file belongs to a set
            {
                logger.log(Level.FINEST, "There are "     +diskFileCollection.size() 
                                         +" sets of files sized " +record.size()  
                                         +" (" +record.getPath() +")");
                for (final DiskFile d : diskFileCollection.getIdentical(record))
                    result.add(d);
                if (result.isEmpty())
                {
                    logger.log(Level.FINEST, "Found NO HARD LINKS involving this file");
                    for (final DiskFile d : diskFileCollection.getIdentical(record))
                        logger.log(Level.FINEST, "Not a match: " + d.getPath());
                }
                else
                    logger.log(Level.FINEST, "Found " +result.size() +" hard links involving this file");
            }
            
            return result;
        }
        
        /**
         * Asks once for the whole selection, with a stronger warning when every row of the set is
         * selected, then deletes the files one by one. A failure on one file is reported, and the
         * rest are still tried. The dialog offers OK and Cancel; OK returns 0, the same value as
         * the YES_OPTION that is tested.
         */
        private void deleteFiles(final List<DiskFile> records)
        {
            final int allCount = model.getRowCount();
            final int delCount = records.size();
            if (allCount == delCount)
            {
                final int response = JOptionPane.showConfirmDialog(dups,
                        delCount == 1 ? "YOU ARE DELETING THE LAST REMAINING SUCH FILE?!\n\n" +
                                        "This file will be gone forever!\n"                     +
                                        "Are you sure you want to do this?"
                                      : "YOU ARE DELETING ALL COPIES OF THIS FILE?!\n\n" +
                                        "These " +delCount +" files will be gone forever!\n"        +
                                        "Are you sure you want to do this?",
                        "Delete",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (response == JOptionPane.YES_OPTION)
                {
                    for (final DiskFile record : records)
                    {
                        try
                        {
                            deleteFile(record);
                        }
                        catch (final IOException x)
                        {
                            Logger.getGlobal().log(Level.INFO, "Cannot delete file: " +record.getPath(), x);
                            JOptionPane.showMessageDialog(dups, 
                                    "Cannot delete file\n" +record.getPath(),
                                    "Failed to delete file",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
            else
            {
                final int response = JOptionPane.showConfirmDialog(dups,
                        (delCount == 1 ? "This file" : "These " +records.size() + " files") 
                                        +" will be gone forever.\n"                     +
                                        "Are you sure you want to do delete "
                                        +(records.size() == 1 ? "it" : "them") +"?",
                        "Delete",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (response == JOptionPane.YES_OPTION)
                {
                    for (final DiskFile record : records)
                    {
                        try
                        {
                            deleteFile(record);
                        }
                        catch (final IOException x)
                        {
                            Logger.getGlobal().log(Level.INFO, "Cannot delete file: " +record.getPath(), x);
                            FileUtilities.analyze(record.getPath(), Logger.getGlobal());
                            JOptionPane.showMessageDialog(dups, 
                                    "Cannot delete file\n" +record.getPath(),
                                    "Failed to delete file",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
                    
        }
        
        /**
         * The row is removed only after Files.delete returns. If the delete throws IOException,
         * the record stays in both the table and its set.
         */
        private void deleteFile(final DiskFile record) throws IOException
        {
            Files.delete(record.getPath());
            model.remove(record);
        }
        
        /**
         * Passes the selected paths and the remaining paths to PathLinkingDialog, keeping a
         * path-to-record map to find the records afterwards. Any selected path that is now a
         * symbolic link leaves the table and its set. Every selected record is then refreshed from
         * disk, with failures logged at FINE.
         */
        private void linkFiles(final List<DiskFile> linkRecords, final List<DiskFile> destinationCandidates)
        {
            final PathLinkingDialog linker = new PathLinkingDialog(frame, prefs);
            final Map<Path, DiskFile> remember = new HashMap<Path, DiskFile>();
            final List<Path> duplicates = new ArrayList<Path>();
            for (final DiskFile r : linkRecords)
            {
                final Path p = r.getPath();
                duplicates.add(p);
                remember.put(p, r);
            }
            final List<Path> candidates = new ArrayList<Path>();
            for (final DiskFile r : destinationCandidates)
                candidates.add(r.getPath());
            linker.link(duplicates, candidates);
            
            for (final Path p : duplicates)
                if (Files.isSymbolicLink(p))
                    model.remove(remember.get(p));
            for (final Path p : duplicates)
            {
                final DiskFile d = remember.get(p);
                try
                {
                	d.refresh();
                }
                catch (final IOException x)
                {
                	Logger.getGlobal().log(Level.FINE, "Cannot refresh DiskFile for " +d.getPath(), x);
                }
            }
            
            // Trigger listeners so that the UI can reflect lost symlinks:
            model.fireTableDataChanged();
            dups.repaint();
        }
        
        /**
         * Shows the rename dialog for each record in turn. A null result leaves the record as it
         * was; otherwise the record takes the returned path and the table redraws. An IOException
         * from the dialog stops the loop and reaches the caller.
         */
        private void renameFiles(final List<DiskFile> records)
        throws IOException
        {
            final PathRenameDialog renamer = new PathRenameDialog(frame, prefs);
            for (final DiskFile r : records)
            {
                final Path newName = renamer.rename(r.getPath());
                if (newName != null)
                {
                    final String fullName  = newName.toString();
                    final String fName     = newName.getFileName().toString();
                    final int    fNameIndex = fullName.lastIndexOf(fName);
                    if (fNameIndex > -1)
                    {
                        r.setPath(Paths.get(fullName));
                        
                        // Trigger re-display:
                        model.fireTableDataChanged();
                        dups.repaint();
                    }
                }
            }
        }

        private static final long serialVersionUID = 5870582812878772047L;

        private final ResolverTableModel    model;
        private final JTable                dups;
        /**
         * Derived from the first title item's font and reused by later menus.
         */
        private Font                        boldMenuFont;
    }
    
    /*************************************************************************
     * INNER CLASS
     ************************************************************************/
    
    private class ResolverTableModel extends AbstractTableModel
    {
        ResolverTableModel()
        {}
        /**
         * Stores the given list itself, not a copy. null selects the empty list, so the table
         * shows no rows.
         */
        void setData(final List<DiskFile> rows)
        {
            if (rows == null)
                this.rows = EMPTY;
            else
                this.rows = rows;
            notifyModelChange();
        }
        /**
         * rows is null only before the first setData; get then returns null instead of failing.
         */
        DiskFile get(final int row)
        {
            return rows == null ? null : rows.get(row);
        }
        
        /**
         * Finds the first set whose files contain the record, removes the record from that set and
         * from the shown rows, lowers the set's waste by one file size and notifies both tables.
         * Example: a set of 4,096-byte files with waste 8,192 drops to 4,096. A set left empty is
         * dropped from the overview only when remove-wasteless-record is true.
         */
        void remove(final DiskFile record)
        {
            Info toBeRemoved = null;
            for (final Info info : duplicates) // check each file set
            {
                final List<DiskFile> files = info.files();
                if (files.contains(record)) // If this is the file set that has the file
                {   
                    files.remove(record);
                    rows.remove(record);
                    info.wastedBytes -= info.fileSize;
                    if (files.isEmpty())
                        toBeRemoved = info;
                    overviewModel.notifyModelChange();
                    notifyModelChange();
                    break;
                }
            }
            if (toBeRemoved != null)
                if (prefs.get("remove-wasteless-record", false))
                    overviewModel.remove(toBeRemoved);
        }
        
        /**
         * Sends one whole-table change event to the listeners in tmListeners. The add and remove
         * overrides keep listeners there rather than in AbstractTableModel's own list.
         */
        private void notifyModelChange()
        {
            TableModelEvent e = new TableModelEvent(this);
            for (final TableModelListener l : tmListeners)
                l.tableChanged(e);
        }
        
        @Override
        public void addTableModelListener(final TableModelListener listener)
        {
            tmListeners.add(listener);
        }
        
        /**
         * The declared classes choose each column's renderer and how the row sorter compares it;
         * unknown columns get null.
         */
        @Override
        public Class<?> getColumnClass(final int col)
        {
            switch (col)
            {
            case 0: return Path.class;
            case 1: return Path.class;
            case 2: return Date.class;
            case 3: return Date.class;
            case 4: return Date.class;
            default:
            	return null;
            }
        }
        
        @Override
        public int getColumnCount()
        {
            return 5;
        }
        
        @Override
        public String getColumnName(final int col)
        {
            switch (col)
            {
            case 0:  return "Directory";
            case 1:  return "Filename";
            case 2:  return "Created";
            case 3:  return "Accessed";
            case 4:  return "Modified";
            default: return null;
            }
        }
        
        @Override
        public int getRowCount()
        {
            return rows == null ? 0 : rows.size();
        }
        
        @Override
        public Object getValueAt(final int row, final int col)
        {
            final DiskFile record = rows.get(row);
            switch (col)
            {
            case 0: return record.parentName();
            case 1: return record.fileName();
            case 2: return record.timeCreated();
            case 3: return record.timeAccessed();
            case 4: return record.timeModified();
            default:
            	return null;
            }
        }
        @Override
        public boolean isCellEditable(final int row, final int col)
        {
            return false;
        }
        
        @Override
        public void removeTableModelListener(final TableModelListener listener)
        {
            tmListeners.remove(listener);
        }
        /**
         * Cells are read-only, so writes are ignored.
         */
        @Override
        public void setValueAt(final Object value, final int row, final int col)
        {
        }
        
        private final Set<TableModelListener>   tmListeners = new HashSet<TableModelListener>();
        private List<DiskFile>                  rows;

        private final List<DiskFile> EMPTY = new ArrayList<DiskFile>();
        private static final long serialVersionUID = 3995490159512069497L;
    }

    /*************************************************************************
     * INNER CLASS
     ************************************************************************/

    private class OverviewTableModel extends AbstractTableModel
    {
        /**
         * Keeps the master list by reference as rows and starts with every set visible. The
         * filters rebuild visibleRows from rows on each change, and row indices passed to get are
         * indices into visibleRows.
         */
        OverviewTableModel(final List<Info> rows, final Editor editor)
        {
            this.rows = rows;
            visibleRows.addAll(rows);
            this.editor = editor;
        }
        
        /**
         * Looks the set up by Info.equals among the visible rows; -1 means it is filtered out.
         */
        public int indexOf(final Info info)
        {
        	return visibleRows.indexOf(info);
        }
        
        public void setIncludeHardlinkedFiles(final boolean includeHardlinkedFiles)
        {
        	this.includeHardlinkedFiles = includeHardlinkedFiles;
        	applyFilters();
        }
        
        public void showOnlyFilesMatching(final Pattern pattern)
        {
            limitingRegex = pattern;
            applyFilters();
        }
        
        /**
         * Runs the name filter over all sets, then the hard-link filter over its result, replaces
         * the visible rows, tells the table and updates the count label. Example: 40 sets of which
         * 12 pass both filters give "Showing 12 of 40", and 40 of 40 give "Showing all (filtered
         * none)".
         */
        private void applyFilters()
        {
        	final List<Info> byRegex = filterRegex(rows, limitingRegex);
        	final List<Info> byHardlinks = filterHardlinks(byRegex, includeHardlinkedFiles);
        	visibleRows.clear();
        	visibleRows.addAll(byHardlinks);
        	notifyModelChange();
        	
            final int totalSize = rows.size();
            final int shownSize = byHardlinks.size();
        	if (shownSize < totalSize)
        	{
        		if (shownSize == 0)
        			overviewState.setText("Showing none (filtered all)");
        		else
        			overviewState.setText("Showing " +shownSize +" of " +totalSize);
        	}
        	else
        		overviewState.setText("Showing all (filtered none)");
        }
        
        /**
         * Returns a new list either way. When linked sets are hidden, sets with no files are
         * dropped too, since they have no first file to test; when linked sets are shown, every
         * set passes.
         */
        private List<Info> filterHardlinks(final List<Info> original, final boolean includeHardlinkedFiles)
        {
        	final List<Info> result = new ArrayList<Info>();
        	if (!includeHardlinkedFiles)
        	{
        		for (final Info info : original)
        		{
        			final List<DiskFile> files = info.files();
        			if (files.size() > 0)
        			{
        				final List<DiskFile> links = editor.getHardlinkedFiles(files.get(0));
        				// A set is hidden when the storage group of its first file holds all of
        				// the set's files. Example: a set of 3 whose first file is linked with all
        				// 3 is hidden; if it is linked with only 2, the set stays.
        				if (links == null || !links.containsAll(files))
        					result.add(info);
        			}
        		}
        		return result;
        	}
        	else
        	{
        		result.addAll(original);
        		return result;
        	}
        }
        
        /**
         * A set passes when find() locates the pattern anywhere in any of its files' full paths,
         * and the labelled continue moves on to the next set at the first hit. Example: \.jpg
         * keeps a set in which only one path contains .jpg. A null pattern passes every set.
         */
        private List<Info> filterRegex(final List<Info> original, final Pattern pattern)
        {
            final List<Info> result = new ArrayList<Info>();
            if (pattern != null)
            {
            	nextInfo:
                for (final Info info : original)
                {
                    for (final DiskFile d : info.files())
                    {
                    	final String fname = d.getPath().toString();
                        if (pattern.matcher(fname).find())
                        {
                            result.add(info);
                            continue nextInfo;
                        }
                    }
                }
                return result;
            }
            else
            {
                result.addAll(original);
                return result;
            }
        }

        Info get(final int row)
        {
            return visibleRows.get(row);
        }
        
        /**
         * Drops the set from the master list as well, because rows is that list. The table is told
         * only if the set was visible.
         */
        void remove(final Info info)
        {
            rows.remove(info);
            if (visibleRows.remove(info))
            	notifyModelChange();
        }
        
        private void notifyModelChange()
        {
            TableModelEvent e = new TableModelEvent(this);
            for (final TableModelListener l : tmListeners)
                l.tableChanged(e);
        }
        
        /**
         * Long for waste and size and Integer for the file count, matching the renderers the
         * constructor registers for those classes.
         */
        @Override
        public Class<?> getColumnClass(final int col)
        {
            switch (col)
            {
            case 0: return Long.class;
            case 1: return Long.class;
            case 2: return Integer.class;
            default:
            	return null;
            }
        }
        @Override
        public int getColumnCount()
        {
            return 3;
        }
        
        @Override
        public String getColumnName(final int col)
        {
            switch (col)
            {
            case 0:  return "Waste";
            case 1:  return "Size";
            case 2:  return "#Files";
            default: return "";
            }
        }
        
        @Override
        public int getRowCount()
        {
            return visibleRows.size();
        }
        
        /**
         * Values are boxed from long and int, so they reach the renderers as Long and Integer.
         */
        @Override
        public Object getValueAt(final int row, final int col)
        {
            final Info info = visibleRows.get(row);
            switch (col)
            {
            case 0: return info.wastedBytes();
            case 1: return info.fileSize();
            case 2: return info.files().size();
            default:
            	return null;
            }
        }
        
        @Override
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col)
        {
        }
        
        @Override
        public void addTableModelListener(final TableModelListener listener)
        {
            tmListeners.add(listener);
        }
        
        @Override
        public void removeTableModelListener(final TableModelListener listener)
        {
            tmListeners.remove(listener);
        }

        /**
         * Both filter settings are kept so that applyFilters can rerun the pair after either one
         * changes or after linking.
         */
        private boolean			includeHardlinkedFiles;
        private Pattern         limitingRegex;
        private final List<Info>         visibleRows	= new ArrayList<Info>();
        private final List<Info>         rows;
        private final Set<TableModelListener>
                                tmListeners     = new HashSet<TableModelListener>();
        private final Editor	editor;
        private static final long serialVersionUID = -8005238499692998582L;
    }
    /*************************************************************************
     * MEMBER DATA
     ************************************************************************/
    private final List<Info>             duplicates;
    /**
     * Overview table. Because of its row sorter, its selections are view indices that must be
     * converted before use.
     */
    private final JTable                listing;
    private final OverviewTableModel    overviewModel;
    /**
     * Count label, written by applyFilters.
     */
    private final JLabel				overviewState;
    /**
     * Filled once in the constructor. It leads from each file to its set whenever hard links are
     * looked up or files are refreshed after linking.
     */
    private final Map<DiskFile, DiskFileCollection> hardLinks = new HashMap<DiskFile, DiskFileCollection>(); 
    
    /**
     * The same object as this, passed as owner to the linking and rename dialogs.
     */
    private final JFrame    frame;
    private final Settings  prefs;
    
    /**
     * Only the first word of each entry matters to the code: setSuffix and the saved preference
     * both use it, so each entry's first word must be distinct and followed by a space.
     */
    private static final String[] UNITS =
    {
        "Dynamic (K, M, G, T, P)",
        "Bytes (No conversion)",
        "K (KiB) – Kilobytes: 1024",
        "M (MiB) – Megabytes: 1024\u00B2",
        "G (GiB) – Gigabytes: 1024\u00B3",
        "T (TiB) – Terabytes: 1024\u2074",
        "P (PiB) – Petabytes: 1024\u2075",
        "KB – Marketroid 1000",
        "MB – Marketroid 1000\u00B2",
        "GB – Marketroid 1000\u00B3",
        "TB – Marketroid 1000\u2074",
        "PB – Marketroid 1000\u2075"
    };

    private static final long serialVersionUID = -4976429192646889L;
}
