package com.solvora.deadsheep.gui;

import com.solvora.Settings;
import com.solvora.deadsheep.FilenameFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Input of a file name pattern, read as a regular expression or as a glob. A pattern that cannot
 * be read marks the field red until the next edit.
 */
public class ItemEditorFilename implements ItemEditor.Input<FilenameFilter.Item>
{

	private final JTextField field;
	private final JRadioButton glob;
	private final JPanel component;
	private final Color normalBackground;
	private static final String GLOB_KEY = "only-files-glob";

	public ItemEditorFilename(final Settings prefs)
	{
		field = new JTextField(30);
		normalBackground = field.getBackground();
		field.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(final DocumentEvent event)
			{
			}

			@Override
			public void insertUpdate(final DocumentEvent event)
			{
				field.setBackground(normalBackground);
			}

			@Override
			public void removeUpdate(final DocumentEvent event)
			{
				field.setBackground(normalBackground);
			}
		});
		final boolean isGlob = prefs.get(GLOB_KEY, false);
		final JRadioButton regex = new JRadioButton("Regular expression", !isGlob);
		glob = new JRadioButton("Glob", isGlob);
		final ButtonGroup group = new ButtonGroup();
		group.add(regex);
		group.add(glob);
		final JPanel choice = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		choice.add(regex);
		choice.add(glob);
		component = new JPanel(new BorderLayout());
		component.add(BorderLayout.CENTER, field);
		component.add(BorderLayout.EAST, choice);
	}

	@Override
	public JComponent getComponent()
	{
		return component;
	}

	/**
	 * Empty text or a pattern that does not compile gives null and marks the field. A good pattern
	 * clears the field.
	 */
	@Override
	public FilenameFilter.Item getItem()
	{
		final String text = field.getText();
		FilenameFilter.Item item = null;
		if (!text.trim().isEmpty())
		{
			final String prefix = glob.isSelected() ? FilenameFilter.Item.GLOB : FilenameFilter.Item.REGEX;
			item = FilenameFilter.Item.parse(prefix + text);
		}
		if (item == null)
		{
			field.setBackground(Color.red);
		}
		else
		{
			field.setText("");
			field.setBackground(normalBackground);
		}
		return item;
	}

	public void saveOptions(final Settings prefs)
	{
		prefs.put(GLOB_KEY, glob.isSelected());
	}

}
