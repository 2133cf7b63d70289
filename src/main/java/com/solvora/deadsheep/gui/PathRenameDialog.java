/*
 * Asks the user for a new path for one file and moves the file there. rename stores the original
 * path, fills both fields, pre-selects the base name and blocks in the modal setVisible. Pressing
 * Enter and clicking Rename share one action, which calls Files.move and records the target only
 * on success, so rename returns that target, or null when the dialog is cancelled or closed. A
 * document listener keeps Rename enabled only while the new text differs from the original.
 */
package com.solvora.deadsheep.gui;

import com.solvora.Settings;
import com.solvora.swing.FilePicker;
import com.solvora.swing.Images;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PathRenameDialog extends JDialog
{

	/**
	 * Reset to null at each rename call and set only after a successful move; it is what rename
	 * returns.
	 */
	private Path renamedTo;
	private Path original; // “rename from”
	private final JTextField oldName;
	private final FilePicker newName;
	private final Settings prefs;
	private static final long serialVersionUID = -1055859337402850299L;

	public PathRenameDialog(final JFrame frame, final Settings prefs)
	{
		super(frame, "Move / Rename file", Dialog.ModalityType.DOCUMENT_MODAL);
		this.prefs = prefs;
		final JButton renameButton = new JButton("Rename", Images.getIcon("/img/asterisk_orange.png"));
		final JButton cancelButton = new JButton("Cancel", Images.getIcon("/img/cross.png"));
		oldName = new JTextField(30);
		oldName.setEditable(false);
		newName = new FilePicker(true, 1, null, null);
		newName.getJTextField().getDocument().addDocumentListener(new DocumentListener()
		{
			// Attribute changes leave the text as it was, so there is nothing to recheck.
			@Override
			public void changedUpdate(final DocumentEvent event)
			{
			}

			@Override
			public void insertUpdate(final DocumentEvent event)
			{
				update();
			}

			@Override
			public void removeUpdate(final DocumentEvent event)
			{
				update();
			}

			private void update()
			{
				// Setting the field's text in rename fires an insert, so this check runs there and
				// leaves Rename disabled until the text is edited.
				final String o = oldName.getText();
				final String n = newName.getJTextField().getText();
				renameButton.setEnabled(!o.equals(n));
			}
		});
		// buttons
		final JPanel equalSizeGrid = new JPanel(new GridLayout(1, 0));
		equalSizeGrid.add(renameButton);
		equalSizeGrid.add(cancelButton);
		final JPanel rightSidePane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		rightSidePane.add(equalSizeGrid);
		// labels and fields
		final JPanel labels = new JPanel(new GridLayout(0, 1));
		final JPanel fields = new JPanel(new GridLayout(0, 1));
		labels.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
		labels.add(new JLabel("Original:", SwingConstants.TRAILING));
		fields.add(oldName);
		labels.add(new JLabel("Rename to:", SwingConstants.TRAILING));
		fields.add(newName);
		final JPanel inputs = new JPanel(new BorderLayout());
		inputs.add(BorderLayout.WEST, labels);
		inputs.add(BorderLayout.CENTER, fields);
		// layout
		final JPanel layout = new JPanel(new BorderLayout());
		layout.add(BorderLayout.NORTH, inputs);
		layout.add(BorderLayout.SOUTH, rightSidePane);
		layout.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		setContentPane(layout);
		pack();
		if (prefs != null)
		{
			// Saved bounds override the packed size; without settings the packed size stays.
			setBounds(prefs.get("rename-window-xywh", getBounds()));
		}
		final Dialog dialog = this;
		final ActionListener fileRenameOperation = new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Pressing Enter in the field triggers the same rename as the button, and only while
				// the button is enabled.
				if (!renameButton.isEnabled())
				{
					return;
				}
				final Path renameTo = Paths.get(newName.getJTextField().getText());
				try
				{
					// Disabling the dialog during the move blocks a second rename, and finally
					// re-enables it whether the move worked or failed.
					setEnabled(false);
					// Files.move without options throws an IOException when the target exists; the
					// dialog then stays open with the error so another name can be tried.
					Files.move(original, renameTo);
					renamedTo = renameTo;
					setVisible(false);
				}
				catch (final IOException x)
				{
					Logger.getGlobal().log(
							Level.FINE,
							new StringBuilder("Could not rename '").append(original).append("' to '").append(renameTo)
									.append("'").toString(), x);
					JOptionPane.showConfirmDialog(dialog,
							new StringBuilder("Rename operation failed:\n\n").append(x.toString()).toString(),
							"Rename Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
				}
				finally
				{
					setEnabled(true);
				}
			}
		};
		newName.getJTextField().addActionListener(fileRenameOperation);
		renameButton.addActionListener(fileRenameOperation);
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				setVisible(false);
			}
		});
	}

	Path rename(final Path path)
	{
		original = path;
		final String pathName = path.toString();
		final String fileName = path.getFileName().toString();
		final int filenameIndex = pathName.lastIndexOf(fileName);
		final int extensionIndex = pathName.lastIndexOf(".");
		// oldName is set before newName because the newName document events compare against it.
		oldName.setText(path.toString());
		newName.getJTextField().setText(pathName);
		newName.getJTextField().requestFocus(false);
		// Selects the base name without its extension: for /tmp/report.txt filenameIndex is 5 and
		// extensionIndex 11, so "report" is selected. In /tmp/.profile the dot sits at the name's
		// start, and in /tmp.d/file it is only in a directory; neither is past filenameIndex, so
		// selection runs to the end.
		if (filenameIndex > -1)
		{
			final JTextField t = newName.getJTextField();
			t.setSelectionStart(filenameIndex);
			if (extensionIndex > filenameIndex)
			{
				t.setSelectionEnd(extensionIndex);
			}
			else
			{
				t.setSelectionEnd(pathName.length());
			}
		}
		// Cleared before showing so that cancelling after an earlier successful call returns null.
		renamedTo = null;
		// Blocks until a rename succeeds or the dialog is cancelled or closed.
		setVisible(true);
		if (prefs != null)
		{
			prefs.put("rename-window-xywh", getBounds());
		}
		return renamedTo;
	}

}
