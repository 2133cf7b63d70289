package com.solvora.deadsheep.gui;

import com.solvora.Settings;
import com.solvora.swing.Images;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog that adds items to and removes items from a list. The list handed in is changed in
 * place.
 */
public class ItemEditor<T> extends JDialog
{

	/**
	 * The input row of an ItemEditor.
	 */
	public interface Input<T>
	{
		JComponent getComponent();

		/**
		 * Returns the item for the current input, or null when the input cannot be read.
		 */
		T getItem();
	}

	private Settings prefs;
	private String boundsKey;
	private static final long serialVersionUID = 8724761669709603352L;

	/**
	 * The list shows the items' toString, so itemClass is not needed.
	 */
	public ItemEditor(final GUI owner, final String title, final List<T> items, final Class<T> itemClass,
			final Input<T> input, final String fieldLabel)
	{
		super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);
		final DefaultListModel<T> model = new DefaultListModel<>();
		for (final T item : items)
		{
			model.addElement(item);
		}
		final JList<T> list = new JList<>(model);
		final JButton addButton = new JButton("Add", Images.getIcon("/img/page_add.png"));
		final JButton removeButton = new JButton("Remove", Images.getIcon("/img/no.png"));
		final JButton closeButton = new JButton("Close", Images.getIcon("/img/cross.png"));
		removeButton.setEnabled(false);
		list.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(final ListSelectionEvent e)
			{
				removeButton.setEnabled(list.getSelectedIndex() > -1);
			}
		});
		addButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final T item = input.getItem();
				if (item != null)
				{
					items.add(item);
					model.addElement(item);
				}
			}
		});
		removeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Removed from the end first, so the lower indices stay valid.
				final int[] selected = list.getSelectedIndices();
				for (int i = selected.length - 1; i >= 0; --i)
				{
					items.remove(selected[i]);
					model.remove(selected[i]);
				}
			}
		});
		closeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				close();
			}
		});
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent e)
			{
				close();
			}
		});
		// input row
		final JPanel inputs = new JPanel(new BorderLayout(8, 0));
		inputs.add(BorderLayout.WEST, new JLabel(fieldLabel));
		inputs.add(BorderLayout.CENTER, input.getComponent());
		inputs.add(BorderLayout.EAST, addButton);
		inputs.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		// buttons
		final JPanel equalSizeGrid = new JPanel(new GridLayout(1, 0));
		equalSizeGrid.add(removeButton);
		equalSizeGrid.add(closeButton);
		final JPanel rightSidePane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		rightSidePane.add(equalSizeGrid);
		rightSidePane.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
		// layout
		final JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(new Dimension(480, 200));
		final JPanel layout = new JPanel(new BorderLayout());
		layout.add(BorderLayout.NORTH, inputs);
		layout.add(BorderLayout.CENTER, scrollPane);
		layout.add(BorderLayout.SOUTH, rightSidePane);
		layout.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		setContentPane(layout);
		pack();
	}

	/**
	 * Puts back the bounds saved under key + "-window-xywh", keeping the current bounds when none
	 * are saved. The bounds are saved again when the dialog closes.
	 */
	public ItemEditor<T> restore(final Settings prefs, final String key)
	{
		this.prefs = prefs;
		boundsKey = key + "-window-xywh";
		setBounds(prefs.get(boundsKey, getBounds()));
		return this;
	}

	private void close()
	{
		if (prefs != null)
		{
			prefs.put(boundsKey, getBounds());
		}
		dispose();
	}

}
