/*
 * Shows a document-modal dialog that turns a list of files into links to one chosen target file.
 * link fills a display-only list of files to convert and a single-selection list of candidate
 * targets, then blocks in setVisible until the dialog closes. After that it stores the window
 * bounds, the symlink-only choice and the divider position in the settings, and the constructor
 * reads those values back the next time. The Link button passes every listed file to
 * FileUtilities.link, collects the messages of failed files, shows them in one error box if any
 * failed, and hides the dialog either way.
 */
package com.solvora.deadsheep.gui;

import com.solvora.Settings;
import com.solvora.deadsheep.FileUtilities;
import com.solvora.swing.Images;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PathLinkingDialog extends JDialog
{

	private final Settings prefs;
	private final JSplitPane selections;
	/**
	 * Candidate targets; only one can be selected, and the listener below enables Link exactly
	 * while a selection exists.
	 */
	private final JList<Path> destinations;
	private final JCheckBox forceSymlinks;
	private final JButton goLink;
	private final DefaultListModel<Path> convertiblesModel;
	private final DefaultListModel<Path> destinationsModel;
	private static final long serialVersionUID = -6854791329882504962L;

	public PathLinkingDialog(final JFrame frame, final Settings prefs)
	{
		super(frame, "Convert to Link", Dialog.ModalityType.DOCUMENT_MODAL);
		this.prefs = prefs;
		goLink = new JButton("Link", Images.getIcon("/img/link_go.png"));
		final JButton cancel = new JButton("Cancel", Images.getIcon("/img/cross.png"));
		// Kept so the anonymous listeners can hide the dialog, because inside them this would mean
		// the listener.
		final Dialog me = this;
		goLink.setEnabled(false);
		convertiblesModel = new DefaultListModel<>();
		destinationsModel = new DefaultListModel<>();
		final JList<Path> convertibles = new JList<>(convertiblesModel);
		destinations = new JList<>(destinationsModel);
		convertibles.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(final ListSelectionEvent e)
			{
				// Clearing the selection once a change settles keeps this list display-only, since
				// every listed file is converted whatever is selected.
				if (!e.getValueIsAdjusting())
				{
					convertibles.clearSelection();
				}
			}
		});
		destinations.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		destinations.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(final ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
				{
					// The index is -1 when nothing is selected, which disables Link.
					goLink.setEnabled(destinations.getSelectedIndex() > -1);
				}
			}
		});
		final JLabel from = new JLabel("Convert all of the following files \u2026");
		final JLabel to = new JLabel("\u2026 to reference the storage of the following selection:");
		from.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
		to.setBorder(BorderFactory.createEmptyBorder(16, 16, 0, 0));
		final JPanel left = new JPanel(new BorderLayout());
		left.add(BorderLayout.NORTH, from);
		left.add(BorderLayout.CENTER, new JScrollPane(convertibles));
		final JPanel right = new JPanel(new BorderLayout());
		right.add(BorderLayout.NORTH, to);
		right.add(BorderLayout.CENTER, new JScrollPane(destinations));
		selections = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, left, right);
		selections.setResizeWeight(0.5);
		selections.setBorder(BorderFactory.createEmptyBorder(16, 0, 0, 0));
		// The default of -1 means no saved position, and the divider then goes halfway; a saved
		// pixel position is used as it stands.
		final int dividerLocation = prefs.get("linking-split-pos", -1);
		if (dividerLocation < 0)
		{
			selections.setDividerLocation(0.50d);
		}
		else
		{
			selections.setDividerLocation(dividerLocation);
		}
		forceSymlinks = new JCheckBox("No hard-links, please, symlinks only!", prefs.get("linking-symlinks-only",
				false));
		final JPanel equalSizeGrid = new JPanel(new GridLayout(1, 0));
		equalSizeGrid.add(goLink);
		equalSizeGrid.add(cancel);
		final JPanel rightSidePane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		rightSidePane.add(forceSymlinks);
		rightSidePane.add(new JLabel("    "));
		rightSidePane.add(equalSizeGrid);
		final JTextArea info = new JTextArea();
		info.setText("Many file systems allow multiple filename references to the same storage." +
				" Within the same filesystem \"hard linked\" files are indistinguishable" +
				" from each other, they are merely a bunch of names for the same disk storage." +
				" Within a file system or across filesystems, \"symbolic links\" (symlinks)" +
				" offer \"soft\" references, where every symlink \"points\" quite obviously at" +
				" another file." +
				" If you do not check the preference (below) that you want only symlinks, then" +
				" DeadSheep will try to create hard links first, and resort to a symlink" +
				" only when a hard link cannot be created.");
		info.setEditable(false);
		info.setWrapStyleWord(true);
		info.setLineWrap(true);
		final JPanel layout = new JPanel(new BorderLayout());
		layout.add(BorderLayout.NORTH, info);
		layout.add(BorderLayout.CENTER, selections);
		layout.add(BorderLayout.SOUTH, rightSidePane);
		layout.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		goLink.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final Path destination = destinations.getSelectedValue();
				final ListModel<Path> linkables = convertibles.getModel();
				final int convertiblesCount = linkables.getSize();
				final StringBuilder sb = new StringBuilder();
				sb.append("Linking operation result:\n");
				// At most 15 messages go into the result box, and later ones are only counted:
				// three failed files with 6 messages each give 15 shown lines and 3 skipped,
				// reported as "… and 3 more".
				int linesAvailable = 15;
				int linesSkipped = 0;
				final List<String> linkMessages = new ArrayList<>();
				boolean result = true;
				for (int i = 0; i < convertiblesCount; ++i)
				{
					final Path path = linkables.getElementAt(i);
					// The third argument asks for a hard link unless the checkbox forces symlinks;
					// messages gathered for this path are read only when it fails.
					if (!FileUtilities.link(path, destination, !forceSymlinks.isSelected(), linkMessages))
					{
						result = false;
						for (final String msg : linkMessages)
						{
							if (linesAvailable > 0)
							{
								--linesAvailable;
								sb.append("\n").append(msg);
							}
							else
							{
								++linesSkipped;
							}
						}
					}
					// Cleared for each path, so a failed file shows only its own messages and
					// those of a successful file are dropped.
					linkMessages.clear();
				}
				if (!result)
				{
					if (linesSkipped > 0)
					{
						sb.append("\n\n\u2026 and ").append(linesSkipped).append(" more");
					}
					final String text = sb.toString();
					// Only the gathered text is searched, so a "Symlinked" message among the
					// skipped lines does not add the note.
					if (text.indexOf("Symlinked") > -1)
					{
						sb.append("\n\nNOTE: Symlinked files will be removed from the listing");
					}
					JOptionPane.showMessageDialog(frame, sb.toString(), "Linking Result", JOptionPane.ERROR_MESSAGE);
				}
				// Hides the dialog whether or not linking failed, which lets the blocked
				// setVisible call in link return.
				me.setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				me.setVisible(false);
			}
		});
		setContentPane(layout);
		pack();
		// The default bounds inset the frame by 16 on every side: a frame at (0,0) sized 800x600
		// gives (16,16) sized 768x568. Saved bounds take precedence.
		final Rectangle r = frame.getBounds();
		r.x += 16;
		r.y += 16;
		r.width -= 32;
		r.height -= 32;
		setBounds(prefs.get("linking-window-xywh", r));
	}

	/**
	 * Replaces the contents of both lists, so one dialog instance can be reused across calls.
	 */
	public void link(final List<Path> convertibles, final List<Path> candidates)
	{
		convertiblesModel.removeAllElements();
		for (final Path p : convertibles)
		{
			convertiblesModel.addElement(p);
		}
		destinationsModel.removeAllElements();
		for (final Path p : candidates)
		{
			destinationsModel.addElement(p);
		}
		// With a single candidate there is nothing to choose, so it is selected and Link is
		// enabled at once; otherwise the user must pick one first.
		if (candidates.size() == 1)
		{
			destinations.setSelectedIndex(0);
			goLink.setEnabled(true);
		}
		else
		{
			destinations.clearSelection();
			goLink.setEnabled(false);
		}
		// Blocks here because the dialog is modal; the lines below run only once Link, Cancel or
		// closing the window has hidden it.
		setVisible(true);
		// Settings are written only after the dialog closes, so the next construction restores the
		// state the user left it in.
		if (prefs != null)
		{
			prefs.put("linking-window-xywh", getBounds());
			prefs.put("linking-symlinks-only", forceSymlinks.isSelected());
			prefs.put("linking-split-pos", selections.getDividerLocation());
		}
	}

}
