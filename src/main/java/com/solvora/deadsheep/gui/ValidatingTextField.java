/*
 * Checks the text against the validator again on every insert or removal, and whenever a new
 * validator is set.
 */
package com.solvora.deadsheep.gui;

import java.awt.Color;
import java.util.function.Predicate;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field that turns red while its validator refuses the text. Empty text is never marked.
 */
public class ValidatingTextField extends JTextField
{

	private Predicate<String> validator;
	private final Color normalBackground;
	private static final long serialVersionUID = 6019058152544247515L;

	public ValidatingTextField(final int columns)
	{
		super(columns);
		normalBackground = getBackground();
		getDocument().addDocumentListener(new DocumentListener()
		{
			// changedUpdate reports only attribute changes, so only inserts and removals lead to a
			// check.
			@Override
			public void changedUpdate(final DocumentEvent event)
			{
			}

			@Override
			public void insertUpdate(final DocumentEvent event)
			{
				check();
			}

			@Override
			public void removeUpdate(final DocumentEvent event)
			{
				check();
			}
		});
	}

	public void setValidator(final Predicate<String> validator)
	{
		this.validator = validator;
		// Checks at once, so text already in the field is judged by the new validator.
		check();
	}

	private void check()
	{
		final String text = getText();
		// A null validator accepts everything, and blank-only text is accepted before the
		// validator runs; any other text is tested untrimmed.
		if (validator == null || text.trim().isEmpty() || validator.test(text))
		{
			setBackground(normalBackground);
		}
		else
		{
			setBackground(Color.red);
		}
	}

}
