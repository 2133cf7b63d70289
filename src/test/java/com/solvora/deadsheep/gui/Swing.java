package com.solvora.deadsheep.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helpers that reach the windows as a user would: through their titles, buttons and
 * fields.
 */
final class Swing
{
	private Swing()
	{
	}

	/**
	 * Runs the call on the event dispatch thread and waits for its result.
	 */
	static <T> T onEdt(final Callable<T> call) throws Exception
	{
		final AtomicReference<T> result = new AtomicReference<>();
		final AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(call.call());
			}
			catch (final Exception x)
			{
				failure.set(x);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/**
	 * Waits up to 20 seconds for the condition, which is checked on the event dispatch thread.
	 */
	static void waitFor(final String what, final Callable<Boolean> condition) throws Exception
	{
		final long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			if (Boolean.TRUE.equals(onEdt(condition)))
				return;
			Thread.sleep(50);
		}
		fail("Timed out waiting for " + what);
	}

	/**
	 * Waits for a showing window whose title starts with the given text.
	 */
	static Window window(final String titleStart) throws Exception
	{
		final AtomicReference<Window> found = new AtomicReference<>();
		waitFor("window " + titleStart, () -> {
			for (final Window w : Window.getWindows())
				if (w.isShowing() && titleOf(w).startsWith(titleStart))
					found.set(w);
			return found.get() != null;
		});
		return found.get();
	}

	static String titleOf(final Window w)
	{
		if (w instanceof Frame)
			return ((Frame) w).getTitle();
		if (w instanceof Dialog)
			return ((Dialog) w).getTitle();
		return "";
	}

	/**
	 * The first component of the class below the container that passes the test, or null.
	 */
	static <T extends Component> T find(final Container c, final Class<T> type, final Predicate<T> test)
	{
		for (final Component child : c.getComponents())
		{
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container)
			{
				final T inner = find((Container) child, type, test);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	static AbstractButton button(final Container c, final String textStart)
	{
		return find(c, AbstractButton.class, b -> b.getText() != null && b.getText().startsWith(textStart));
	}

	/**
	 * Clicks later on the event dispatch thread, for buttons that open a modal dialog.
	 */
	static void clickLater(final Container c, final String textStart)
	{
		SwingUtilities.invokeLater(() -> button(c, textStart).doClick());
	}
}
