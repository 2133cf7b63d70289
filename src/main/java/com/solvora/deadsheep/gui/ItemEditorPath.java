/*
 * Supplies ItemEditor's input row for directory exclusions: a picker that only chooses
 * directories, whose text becomes the item.
 */
package com.solvora.deadsheep.gui;

import com.solvora.deadsheep.DirectoryExclusions;
import com.solvora.swing.FilePicker;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Input of a directory to exclude.
 */
public class ItemEditorPath implements ItemEditor.Input<DirectoryExclusions.Item>
{

	private final FilePicker picker;

	public ItemEditorPath()
	{
		// Editable, with no prefs or key, so it neither loads nor saves remembered paths.
		picker = new FilePicker(true, JFileChooser.DIRECTORIES_ONLY, null, null);
	}

	@Override
	public JComponent getComponent()
	{
		return picker;
	}

	/**
	 * Empty text gives null.
	 */
	@Override
	public DirectoryExclusions.Item getItem()
	{
		return DirectoryExclusions.Item.parse(picker.getComboText().getText());
	}

}
