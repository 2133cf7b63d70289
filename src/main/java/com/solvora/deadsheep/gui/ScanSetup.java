/*
 * Builds the panel where a duplicate-file scan is configured: the start directory, filename and
 * directory lists, symlink and hidden-file switches, size and date bounds, and the primary and
 * secondary digest algorithms. The constructor reads every starting value from the shared Settings
 * object, and shutdown writes each one back under the same keys, so the key strings in the two
 * places must match. The digest choices come from the installed security providers rather than a
 * fixed list. The getters read the live state of the controls, so callers see whatever the user
 * has entered at the moment of the call.
 */
package com.solvora.deadsheep.gui;

import com.solvora.ComparableRange;
import com.solvora.ComparableRange.Comparator;
import com.solvora.Settings;
import com.solvora.deadsheep.DateEntryValidator;
import com.solvora.deadsheep.DateRangeComp;
import com.solvora.deadsheep.DirectoryExclusions;
import com.solvora.deadsheep.FilenameFilter;
import com.solvora.deadsheep.SizeEntryValidator;
import com.solvora.deadsheep.SizeRangeComp;
import com.solvora.swing.FilePicker;
import com.solvora.swing.Form;
import com.solvora.swing.Images;
import com.solvora.swing.RangeEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ScanSetup
		extends Form
{
	/**
	 * The instance field initializers, including both tooltip strings, run after super() and
	 * before this body, so SIZE_TOOL_TIP and DATE_TOOL_TIP are already set when the size and date
	 * fields use them below.
	 */
	ScanSetup(final Settings prefs, final GUI gui)
	{	super(new Insets(4, 4, 4, 4));
			setOpaque(false);
		
		this.prefs = prefs;
		
		// Find out the supported digest algorithms:
		List<String>	digestNames = new ArrayList<String>();
		
		// Each provider exposes its services as property keys of the form "MessageDigest.<name>".
		// Keys with other prefixes, such as alias entries, fail the startsWith test and are
		// skipped.
		for (Provider provider : Security.getProviders())
		{
			// Keys are cast to String without a check, which relies on provider key sets holding
			// only strings.
			for (Object entry : provider.keySet())
			{	String algorithm = (String) entry;
				
				if (algorithm.startsWith("MessageDigest."))
				{	String	item = algorithm.substring("MessageDigest.".length());
					boolean	isOK = true;
					
					// Attribute keys carry a space after the algorithm name, so this test keeps
					// them out of the menu.
					if (item.indexOf(" ") >= 0)
						isOK = false;
					if (!item.matches(".*[0-9]+.*"))
						isOK = false;
					// Several providers can register the same algorithm. The contains test keeps
					// one copy, at the cost of a linear search per key.
					if (digestNames.contains(item))
						isOK = false;
					
				// Only names without spaces that contain
				// a digit are kept, each one only once
						if (isOK)
							digestNames.add(item);
				}
			}
		}
		
		// Sorting gives a stable alphabetical menu whatever order the providers are listed in.
		Collections.sort(digestNames);
		// The array is final, and both combo boxes and updateSecondaryDigestModel depend on it. It
		// must be filled before any of them is built.
		this.MESSAGE_DIGEST_CHOICES = new String[digestNames.size()];
		digestNames.toArray(this.MESSAGE_DIGEST_CHOICES);
		
		JLabel			scanPathLabel = new JLabel("Scan directory:", JLabel.TRAILING);
		scanPathField = new FilePicker(true, JFileChooser.DIRECTORIES_ONLY, prefs, "scan-path");
										
			scanPathLabel.setLabelFor(scanPathField);
			
			// If the picker restored no text, it is seeded with the saved scan path, or the user's
			// home directory when no path has been saved.
			String curValue = scanPathField.getComboText().getText();
			if (curValue == null || curValue.length() == 0)
				scanPathField.getComboText().add(prefs.get("scan-path", System.getProperty("user.home")));
			
		JPanel	exceptionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
			exceptionsPanel.setOpaque(false);
		JPanel	scanPathInfo = new JPanel(new BorderLayout());
			scanPathInfo.setOpaque(false);
			scanPathInfo.add(BorderLayout.CENTER, scanPathField);
			scanPathInfo.add(BorderLayout.EAST, exceptionsPanel);
			
																																							// The filter must be loaded before the button is
																																							// built, because the button title and tooltip read
																																							// its size and items.
																																							filenameFilter		= loadFilenameFilter(prefs);
																																							final JButton	limitedToFiles		= new JButton(getLimitFilesButtonTitle(), Images.getIcon("/img/page_add.png"));
																																								limitedToFiles.setToolTipText(getListingToolTipText("Limit processing to files that<br>match a regular expression.", filenameFilter));
																																								exceptionsPanel.add(limitedToFiles);
																																								limitedToFiles.addActionListener(new ActionListener()
																																								{	public void	actionPerformed(ActionEvent actionEvent)
																																									{	ItemEditorFilename	ed	= new ItemEditorFilename(prefs);
																																										// The editor receives the live filenameFilter list
																																										// itself, so edits made in it change the list that
																																										// shutdown later saves.
																																										ItemEditor			ied	= new ItemEditor(gui, "Process only files matching\u2026", filenameFilter, FilenameFilter.Item.class, ed, "Filename:");
																																											ScanSetup.this.repaint();
																																											ied.setIconImages(gui.getImageIcons());
																																										Rectangle	r;
																																										Point		p;
																																										Dimension	d;
																																											p = limitedToFiles.getLocationOnScreen();
																																											d = limitedToFiles.getSize();
																																										// Place the editor just below the button
																																										// so it doesn't cover it.
																																											r = ied.getBounds();
																																											// Screen coordinates: the editor's left edge sits 4
																																											// pixels left of the button, and its top sits 2
																																											// pixels below the button's bottom edge.
																																											r.x = (int) (p.getX() - 4);
																																											r.y = (int) (p.getY() + d.getHeight() + 2);
																																											ied.setBounds(r);
																																											// restore applies any state stored under
																																											// "only-files" before the window is shown. Only the
																																											// filename editor has its own options saved
																																											// afterwards; the path editor has none.
																																											ied.restore(prefs, "only-files").setVisible(true);
																																											ed.saveOptions(prefs);
																																										
																																										// The items may have changed,
																																										// so recalculate the texts:
																																											limitedToFiles.setText(getLimitFilesButtonTitle());
																																											limitedToFiles.setToolTipText(getListingToolTipText("Limit processing to files that<br>match a regular expression.", filenameFilter));
																																									}
																																								});
																																							// Loaded before its button for the same reason as
																																							// the filename filter: the title and tooltip read
																																							// its size.
																																							excludedPaths		= loadDirectoryExclusions(prefs);
																																							final JButton	excludePaths		= new JButton(getExcludePathsButtonTitle(), Images.getIcon("/img/folder_delete.png"));
																																								excludePaths.setToolTipText(getListingToolTipText("Directories to skip completely.", excludedPaths));
																																								exceptionsPanel.add(excludePaths);
																																								excludePaths.addActionListener(new ActionListener()
																																								{	public void	actionPerformed(ActionEvent actionEvent)
																																									{	ItemEditorPath	ed	= new ItemEditorPath();
																																										ItemEditor		ied	= new ItemEditor(gui, "Directories to exclude\u2026", excludedPaths, DirectoryExclusions.Item.class, ed, "Directory:");
																																											ScanSetup.this.repaint();
																																											ied.setIconImages(gui.getImageIcons());
																																										Rectangle	r;
																																										Point		p;
																																										Dimension	d;
																																											p = excludePaths.getLocationOnScreen();
																																											d = excludePaths.getSize();
																																										// Place the editor just below the button
																																										// so it doesn't cover it.
																																											r = ied.getBounds();
																																											r.x = (int) (p.getX() - 4);
																																											r.y = (int) (p.getY() + d.getHeight() + 2);
																																											ied.setBounds(r);
																																											
																																											// The saved state for this editor lives under
																																											// "exclude-paths", a key separate from the
																																											// "scan-exclude-paths" list that shutdown writes.
																																											ied.restore(prefs, "exclude-paths").setVisible(true);
																																										
																																										// The items may have changed,
																																										// so recalculate the texts:
																																											excludePaths.setText(getExcludePathsButtonTitle());
																																											excludePaths.setToolTipText(getListingToolTipText("Directories to skip completely.", excludedPaths));
																																									}
																																								});

		followSymlinks = new JCheckBox("Follow symlinks"				, prefs.get("follow-symlinks", false));	
			followSymlinks.setOpaque(false);
			followSymlinks.setToolTipText("<html>Follow symbolic links rather than ignoring them.<br>Allows locating duplicate files on other volumes<br>(if you bridge volumes with symbolic links.)");
											
		processHidden = new JCheckBox("Process hidden files/directories", prefs.get("process-hidden", false));	
			processHidden.setOpaque(false);
			processHidden.setToolTipText("<html>Process files and directories marked as hidden.<br>Most of the time hidden files and directories are<br>hidden for a reason, of course.");
		
	final	JLabel	messageDigest2Label	= new JLabel("   Double-check files that match using: ");
	final	DefaultComboBoxModel<String>	secondaryModel		= new DefaultComboBoxModel<String>();
						// This first fill lists every algorithm. The call to
						// updateSecondaryDigestModel below rebuilds the model with a blank entry
						// and without the primary choice.
						for (String item : MESSAGE_DIGEST_CHOICES)
							secondaryModel.addElement(item);
							messageDigest2 = new JComboBox<String>(secondaryModel);
								messageDigest2.setToolTipText("<html>In the extremely unlikely case that two<br>different files have the same hash, use<br>a different algorithm to eliminate the<br>chance of a false match.");
							messageDigest2Label.setLabelFor(messageDigest2);
														// The saved secondary choice is selected before the
														// rebuild, so the rebuild can find it in
														// oldSecondaryItem and keep it.
														String secondDigest = prefs.get("message-digest-2", "SHA-1");
															messageDigest2.setSelectedItem(secondDigest);
		
		JLabel		messageDigestLabel	= new JLabel("Compare with:", JLabel.TRAILING);
	        		messageDigest		= new JComboBox<String>(MESSAGE_DIGEST_CHOICES);
							messageDigest.setToolTipText("<html>It is best to use a fast algorithm like MD5<br>for the first pass, and rely on a secondary<br>test to eliminate false matches.");
							messageDigestLabel.setLabelFor(messageDigest);
														// The primary must be selected before the secondary
														// model is rebuilt, because the rebuild leaves the
														// current primary out. A saved name that is not in
														// the menu leaves the default selection in place.
														messageDigest.setSelectedItem(prefs.get("message-digest", "MD5"));
							updateSecondaryDigestModel(messageDigest, messageDigest2, secondaryModel);
						// Each change of selection fires a DESELECTED event and then a SELECTED
						// event. Filtering on SELECTED rebuilds the secondary list once, for the
						// new primary.
						messageDigest.addItemListener(new ItemListener()
								{	public void itemStateChanged(ItemEvent itemEvent)
									{	if (itemEvent.getStateChange() == ItemEvent.SELECTED)
											updateSecondaryDigestModel(ScanSetup.this.messageDigest, messageDigest2, secondaryModel);
									}
								});
						JPanel messageDigestPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
							messageDigestPanel.setOpaque(false);
							messageDigestPanel.add(messageDigest);
							messageDigestPanel.add(messageDigest2Label);
							messageDigestPanel.add(messageDigest2);

		// The column hint of 6 only sets the preferred width of each field. The SizeEntryValidator
		// decides what input is accepted.
		ValidatingTextField	sizeLowEnd						= new ValidatingTextField(6);
		ValidatingTextField	sizeHighEnd						= new ValidatingTextField(6);
		 					sizeLowEnd.setToolTipText(SIZE_TOOL_TIP);
		 					sizeHighEnd.setToolTipText(SIZE_TOOL_TIP);
		sizeRange				 			= new RangeEditor(sizeLowEnd, sizeHighEnd);
		SizeEntryValidator	sizeValidator	= new SizeEntryValidator();
		 					sizeLowEnd.setValidator(sizeValidator);
		 					sizeHighEnd.setValidator(sizeValidator);
															sizeRange.setFirstEnabled(prefs.get("size-1-enabled", false));
																sizeLowEnd.setText(prefs.get("size-1-value", ""));
															// A saved comparator string that fromString cannot
															// read falls back to GE for the lower size bound.
															// The upper bound falls back to LE.
															sizeRange.setFirstComparator(ComparableRange.Comparator.fromString(prefs.get("size-1-comp", "GE"), ComparableRange.Comparator.GE));

																sizeHighEnd.setText(prefs.get("size-2-value", ""));
															sizeRange.setSecondEnabled(prefs.get("size-2-enabled", false));
															sizeRange.setSecondComparator(ComparableRange.Comparator.fromString(prefs.get("size-2-comp", "LE"), ComparableRange.Comparator.LE));
				
		// LinkedHashMap keeps insertion order, so the six comparators are handed over in order,
		// from LT through GT, each with its user-facing label.
		Map<Comparator, String>			dateComps			= new LinkedHashMap<Comparator, String>();
 					 					dateComps.put(Comparator.LT, "Before"		);
 					 					dateComps.put(Comparator.LE, "On or before"	);
 					 					dateComps.put(Comparator.EQ, "Precisely on"	);
 					 					dateComps.put(Comparator.NE, "Not"			);
 					 					dateComps.put(Comparator.GE, "On or after"	);
 					 					dateComps.put(Comparator.GT, "After"		);
		ValidatingTextField				dateLowEnd			= new ValidatingTextField(11);
										dateLowEnd.setToolTipText(DATE_TOOL_TIP);
		ValidatingTextField				dateHighEnd			= new ValidatingTextField(11);
										dateHighEnd.setToolTipText(DATE_TOOL_TIP);
		DateEntryValidator				dateValidator		= new DateEntryValidator();
										dateLowEnd.setValidator(dateValidator);
										dateHighEnd.setValidator(dateValidator);
			// Unlike the size range, the date range is given these labels, so its comparator
			// choices show words rather than symbols.
			dateRange = new RangeEditor(dateLowEnd, dateHighEnd, dateComps);
															dateRange.setFirstEnabled(prefs.get("date-1-enabled", false));
																dateLowEnd.setText(prefs.get("date-1-value", ""));
															dateRange.setFirstComparator(ComparableRange.Comparator.fromString(prefs.get("date-1-comp", "GE"), ComparableRange.Comparator.LE));

																dateHighEnd.setText(prefs.get("date-2-value", ""));
															dateRange.setSecondEnabled(prefs.get("date-2-enabled", false));
															dateRange.setSecondComparator(ComparableRange.Comparator.fromString(prefs.get("date-2-comp", "LE"), ComparableRange.Comparator.LE));

		// Rows appear top to bottom in the order they are added here.
		addRow(scanPathLabel, scanPathInfo);
		addRow(null, followSymlinks);
		addRow(null, processHidden);
		addRow(new JLabel("Only these sizes:"), sizeRange);
		addRow(new JLabel("Only these dates:"), dateRange);
		addRow(messageDigestLabel, messageDigestPanel);
	}
	
	public DirectoryExclusions excludedPaths		()	{	return this.excludedPaths	;	}
	public FilenameFilter      filenameFilter		()	{	return this.filenameFilter	;	}
	
	/**
	 * Returns null when the first bound is unchecked, even if the second bound is checked, so the
	 * second bound alone never filters. When only the first bound is on, null is passed for the
	 * second comparator and text. The field text goes to create unparsed.
	 */
	public SizeRangeComp getSizeRangeComp()
	{	SizeRangeComp	result;
		
		if (sizeRange.isFirstEnabled())
		{	if (sizeRange.isSecondEnabled())
				result = SizeRangeComp.create
					(	sizeRange.getFirstComparison (),
						((JTextField) sizeRange.getFirstEditor ()).getText(),
						sizeRange.getSecondComparison(),
						((JTextField) sizeRange.getSecondEditor()).getText()
					);
			else
				result = SizeRangeComp.create
					(	sizeRange.getFirstComparison (),
						((JTextField) sizeRange.getFirstEditor ()).getText(),
						null,
						null
					);
		}
		else
			result = null;
			
		return result;
	}
	
	/**
	 * Follows the same rules as getSizeRangeComp: null when the first bound is unchecked, and null
	 * for the second pair when the second bound is unchecked. The raw date text is passed on for
	 * create to parse.
	 */
	public DateRangeComp getDateRangeComp()
	{	DateRangeComp	result;
		
		if (dateRange.isFirstEnabled())
		{	if (dateRange.isSecondEnabled())
				result = DateRangeComp.create
					(	dateRange.getFirstComparison (),
						((JTextField) dateRange.getFirstEditor ()).getText(),
						dateRange.getSecondComparison(),
						((JTextField) dateRange.getSecondEditor()).getText()
					);
			else
				result = DateRangeComp.create
					(	dateRange.getFirstComparison (),
						((JTextField) dateRange.getFirstEditor ()).getText(),
						null,
						null
					);
		}
		else
			result = null;
			
		return result;
	}
	
	
	/**
	 * Builds an HTML tooltip listing the items. With 12 items or fewer, all are shown; from 13 on,
	 * the first 10 are shown plus a count of the rest. For example, 15 items show 10 entries and
	 * then "…and 5 more", while 12 items show all 12. An empty list yields only the base message.
	 */
	private String getListingToolTipText(String baseMessage, List items)
	{	int	max = items.size()
		,	min	= 10
		,	num	= min
		;
			num = Math.min(min, max);
			// The slack of 3 means the "more" line only replaces three or more entries, never just
			// one or two.
			if (max < min + 3)
				num = max;
		
		StringBuilder	sb = new StringBuilder();
			sb.append("<html>").append(baseMessage);
			if (num > 0)
			{	sb.append(" Currently defined:<br><tt>");
					for (int i = 0; i < num; i++)
					{	String		value	= items.get(i).toString();
						int			len		= value.length()
						;
								sb.append("<br>&nbsp;&nbsp;");
							for (int n = 0; n < len; n++)
							{	final char c = value.charAt(n);
								switch(c)
								{	case '<':	sb.append("&lt;")	; break;
									case '>':	sb.append("&gt;")	; break;
									case '&':	sb.append("&amp;")	; break;
									default: 	sb.append(c)		; break;
								}
							}
					}
			sb.append("</tt>");
			if (num < max)
				sb.append("<br>&hellip;and ").append(max - num).append(" more");
			}
			
		return sb.toString();
	}
	private String getLimitFilesButtonTitle()
	{	int size = filenameFilter.size();
		if (size == 0)
			return "File patterns\u2026";
		if (size == 1)
			return "1 file pattern\u2026";
		return String.format("%d file patterns\u2026", size);
	}
	
	private String getExcludePathsButtonTitle()
	{	int size = excludedPaths.size();
		if (size == 0)
			return "Exclude paths\u2026";
		if (size == 1)
			return "1 excluded path\u2026";
		return String.format("%d excluded paths\u2026", size);
	}
	
	/**
	 * Rebuilds the filter from the string list saved by shutdown. Empty strings are skipped, as
	 * are strings that Item.parse turns into null, so bad saved entries are dropped quietly. A
	 * missing key gives an empty filter.
	 */
	private FilenameFilter loadFilenameFilter(Settings prefs)
	{	FilenameFilter result = new FilenameFilter();
		
		List<String>	items = prefs.get("scan-include-filenames",  null, null);
		
		if (items != null)
		{	for (String text : items)
			{	if (text.length() > 0)
				{	FilenameFilter.Item item = FilenameFilter.Item.parse(text);
					if (item != null)
						result.add(item);
				}
			}
		}
		
		return result;
	}
	/**
	 * Works like loadFilenameFilter, using the "scan-exclude-paths" key and
	 * DirectoryExclusions.Item.parse.
	 */
	private DirectoryExclusions loadDirectoryExclusions(Settings prefs)
	{	DirectoryExclusions result = new DirectoryExclusions();
		
		List<String>	items = prefs.get("scan-exclude-paths",  null, null);
		
		if (items != null)
		{	for (String text : items)
			{	if (text.length() > 0)
				{	DirectoryExclusions.Item item = DirectoryExclusions.Item.parse(text);
					if (item != null)
						result.add(item);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Rebuilds the secondary menu as a blank entry followed by every algorithm except the current
	 * primary. The blank entry means no second check; messageDigest2Algorithm turns it into null.
	 */
	private void updateSecondaryDigestModel(JComboBox<String> messageDigest, JComboBox<String> messageDigest2, DefaultComboBoxModel<String> secondaryModel)
	{	String	primaryItem		= (String) messageDigest.getSelectedItem()
			,	oldSecondaryItem	= (String) messageDigest2.getSelectedItem()
			;
			// A blank previous selection counts as present, because the blank entry is always
			// re-added, so "no second check" survives a change of primary.
			boolean oldSelectionExists = "".equals(oldSecondaryItem);
	
			// Clearing the model resets the secondary selection, which is why the previous choice
			// was read first.
			secondaryModel.removeAllElements();
			secondaryModel.addElement("");
			for (String item : MESSAGE_DIGEST_CHOICES)
			{	if (!item.equals(primaryItem))
				{	secondaryModel.addElement(item);
					if (item.equals(oldSecondaryItem))
						oldSelectionExists = true;
				}
			}
			// If the old choice was removed because it is now the primary, the first real
			// algorithm (index 1, just after the blank) is selected instead. For example, with
			// primary MD5 and secondary SHA-1, changing the primary to SHA-1 moves the secondary
			// to the first other algorithm in sorted order.
			if (oldSelectionExists)
				messageDigest2.setSelectedItem(oldSecondaryItem);
			else
				messageDigest2.setSelectedIndex(1);
	}
	
	/**
	 * Every key written here is read back by the constructor or by the two load methods. A key
	 * renamed in only one place loses that setting silently.
	 */
	void shutdown()
	{	scanPathField.saveComboText();
			
		prefs.put("follow-symlinks", followSymlinks.isSelected	());
		prefs.put("process-hidden" , processHidden .isSelected	());
		prefs.put("message-digest" , (String) messageDigest .getSelectedItem());
		prefs.put("message-digest-2" , (String) messageDigest2.getSelectedItem());
		
		prefs.put("size-1-enabled", sizeRange.isFirstEnabled());
		prefs.put("size-1-value"  , ((JTextField) sizeRange.getFirstEditor()).getText());
		// Comparators are saved with toString, and the constructor reads them back with
		// Comparator.fromString.
		prefs.put("size-1-comp"   , sizeRange.getFirstComparison().toString());
		
		prefs.put("size-2-enabled", sizeRange.isSecondEnabled());
		prefs.put("size-2-value"  , ((JTextField) sizeRange.getSecondEditor()).getText());
		prefs.put("size-2-comp"   , sizeRange.getSecondComparison().toString());
		
		prefs.put("date-1-enabled", dateRange.isFirstEnabled());
		prefs.put("date-1-value"  , ((JTextField) dateRange.getFirstEditor()).getText());
		prefs.put("date-1-comp"   , dateRange.getFirstComparison().toString());
		
		prefs.put("date-2-enabled", dateRange.isSecondEnabled());
		prefs.put("date-2-value"  , ((JTextField) dateRange.getSecondEditor()).getText());
		prefs.put("date-2-comp"   , dateRange.getSecondComparison().toString());
		
		
		// Items are saved in their toString form, which loadFilenameFilter reads back with
		// Item.parse. Those two must stay inverses for entries to survive a restart.
		List<String> items = new ArrayList<String>();
		for (FilenameFilter.Item item : filenameFilter)
			items.add(item.toString());
		prefs.put("scan-include-filenames", items, null);
		
		
		List<String> excludeItems = new ArrayList<String>();
		for (DirectoryExclusions.Item item : excludedPaths)
			excludeItems.add(item.toString());
		prefs.put("scan-exclude-paths", excludeItems, null);
	}
	
	/**
	 * Only the listed controls follow the enabled flag. The Form itself and the two list buttons
	 * keep their own enabled state.
	 */
	@Override
	public void setEnabled(boolean isEnabled)
	{	scanPathField .setEnabled(isEnabled)
		;
		followSymlinks.setEnabled(isEnabled)
		;
		processHidden .setEnabled(isEnabled)
		;
		messageDigest .setEnabled(isEnabled)
		;
		messageDigest2.setEnabled(isEnabled)
		;
		sizeRange     .setEnabled(isEnabled)
		;
		dateRange     .setEnabled(isEnabled)
		;
	}
	
	/**
	 * Returns the text currently shown in the picker, which may not yet have been saved by
	 * shutdown.
	 */
	String   getScanPath				()	
		{	return scanPathField .getComboText().getText();	}
		
	boolean  followSymlinks				()	{	return followSymlinks.isSelected();	}
	boolean  processHidden				()	{	return processHidden .isSelected();	}
	
	String messageDigestAlgorithm()	{	return (String) messageDigest .getSelectedItem();	}
	/**
	 * Maps the blank menu entry to null, so callers can tell "no secondary check" from a real
	 * algorithm name.
	 */
	String messageDigest2Algorithm()	{	return "".equals(messageDigest2.getSelectedItem()) ? null : (String) messageDigest2.getSelectedItem();	}

	private final Settings				prefs					;
	private final FilePicker			scanPathField			;
	private final FilenameFilter		filenameFilter			;
	private final DirectoryExclusions	excludedPaths			;
	private final JCheckBox				followSymlinks			;
	private final JCheckBox				processHidden			;
	private final JComboBox<String>		messageDigest			;
	private final JComboBox<String>		messageDigest2			;
	/**
	 * Holds the sorted, de-duplicated digest names found in the constructor. The name is
	 * upper-case, but this is a per-instance field.
	 */
	private final String[]				MESSAGE_DIGEST_CHOICES	;
	private final RangeEditor			sizeRange				;
	private final RangeEditor			dateRange				;
	
	
	/**
	 * The sizes are computed in long arithmetic because 1024 to the fifth power,
	 * 1,125,899,906,842,624, does not fit in an int. The %,d format adds grouping separators for
	 * the default locale.
	 */
	private final String	SIZE_TOOL_TIP =
										new StringBuilder
										(	  "<html>Size in bytes.<br>"
											+ "<table><tr><td>Measure</td><td>Traditional</td><td>Marketroid</td></tr>"
											+ "<tr><td>Kilo</td><td>K / KiB (1024)</td><td>KB (1000)</td></tr>"
											+ "<tr><td>Mega</td><td>M / MiB (")
											.append(String.format("%,d", 1024L		* 1024))
											.append(")</td><td>MB (")
											.append(String.format("%,d", 1000L		* 1000))
											.append(")</td></tr>")
											.append("<tr><td>Giga</td><td>G / GiB (").append(String.format("%,d", 1024L		* 1024 * 1024))
											.append(")</td><td>GB (").append(String.format("%,d", 1000L		* 1000 * 1000))
											.append(")</td></tr>")
											.append("<tr><td>Tera</td><td>T / TiB (").append(String.format("%,d", 1024L		* 1024 * 1024 * 1024))
											.append(")</td><td>TB (") .append(String.format("%,d", 1000L		* 1000 * 1000 * 1000))
											.append(")</td></tr>")
											.append("<tr><td>Peta</td><td>P / PiB (").append(String.format("%,d", 1024L		* 1024 * 1024 * 1024 * 1024))
											.append(")</td><td>PB (") .append(String.format("%,d", 1000L		* 1000 * 1000 * 1000 * 1000))
											.append
											(   ")</td></tr>"
											+ "</table>"
										).toString()
									;
	/**
	 * This text only describes the expected formats. DateEntryValidator decides what input is
	 * accepted, so the two should be changed together.
	 */
	private final String	DATE_TOOL_TIP =
										"<html>Variously formatted dates are supported. Dates without<br>"
										+ "a time assume 00:00 (midnight at the start of the day),<br>"
										+ "which can be important if you are looking for files <em>after</em><br>"
										+ "a particular date.<br>"
										+ "<br>"
										+ "The time is formatted as HH:MM or HH:MM:SS where HH<br>"
										+ "is hours (00-23), MM is minutes and SS is seconds.<br><br>"
										+ "The date is formatted as one of the following:<br>"
										+ "<ul>"
										+ "<li>year-month-day"
										+ "<li>day. month year"
										+ "<li>month/day/year"
										+ "</ul>"
										+ "where year is 4 digits, month is either 2-digits (01-12)<br>"
										+ "or a 3-letter (English) abbreviation (i.e. Jan, Feb, etc.)<br>"
										+ "and day is 2 digits (01-31)."
										+ "<br>"
										;

	/**
	 * Swing panels are Serializable, so a fixed ID is declared here.
	 */
	private static final long serialVersionUID = 1102492421988916527L;
}
