/*
 * Exercises the main window and Track from the test thread, while Swing calls go through showGui
 * and edt so they run on the event dispatch thread. The About test reads the dialog's text before
 * and after Java Info. The chase test compares live Wolf-and-Sheep threads before and after
 * showing the progress pane. The crash test calls uncaughtException on a background thread that
 * waits for Continue. The gui field and the captured default handler are reset after every test.
 */
package com.solvora.deadsheep.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The main window's About dialog, wolf chase, crash report and the Track demo, driven as a user
 * drives them.
 */
class GuiWindowsTest
{
	/**
	 * Captured when the test instance is created, which by JUnit's default happens once per test
	 * method, so closeGui restores the handler that was in place before this test.
	 */
	private final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * Set by showGui and disposed in closeGui. It stays null in the Track tests, which never open
	 * the main window.
	 */
	private GUI gui;

	private GUI showGui() throws Exception
	{
		gui = Swing.onEdt(() -> new GUI());
		edt(() -> gui.setVisible(true));
		return gui;
	}

	private static void edt(final Runnable action) throws Exception
	{
		// Wraps the Runnable as a Callable that returns null, so an exception thrown on the
		// dispatch thread is rethrown in the test by onEdt.
		Swing.onEdt(() ->
		{
			action.run();
			return null;
		});
	}

	@AfterEach
	void closeGui() throws Exception
	{
		// The GUI makes itself the handler of every uncaught exception; later tests get the old one.
		Thread.setDefaultUncaughtExceptionHandler(oldHandler);
		if (gui != null)
			edt(() -> gui.dispose());
	}

	@Test
	void aboutShowsTextAndAddsJavaInfo() throws Exception
	{
		// clickLater is used because the About dialog is modal; clicking through invokeAndWait
		// would block until the dialog closed, and window() could not find it.
		Swing.clickLater(showGui().getContentPane(), "About");
		final Window about = Swing.window("About DeadSheep");
		final JEditorPane text = Swing.onEdt(() -> Swing.find(about, JEditorPane.class, p -> true));
		final String before = shownText(text);
		assertTrue(before.contains("DeadSheep"), before);
		assertFalse(before.contains("Available processors"), before);
		edt(() -> Swing.button(about, "Java Info").doClick());
		final String after = shownText(text);
		assertTrue(after.contains("Available processors"), after);
		edt(() -> about.dispose());
	}

	/**
	 * The text as shown, without the markup and line breaks of getText().
	 */
	private static String shownText(final JEditorPane text) throws Exception
	{
		return Swing.onEdt(() -> text.getDocument().getText(0, text.getDocument().getLength()));
	}

	@Test
	void showingProgressStartsChaseAndHidingEndsIt() throws Exception
	{
		final GUI frame = showGui();
		final ProgressPane progress = Swing.onEdt(() -> Swing.find(frame.getContentPane(), ProgressPane.class, p -> true));
		// Threads already alive, perhaps left by earlier tests, are subtracted so that only the
		// thread started by this pane is counted.
		final Set<Thread> earlier = chasers();
		edt(() -> progress.setVisible(true));
		final Set<Thread> started = chasers();
		started.removeAll(earlier);
		assertEquals(1, started.size(), "new Wolf-and-Sheep threads");
		edt(() -> progress.setVisible(false));
		final Thread chaser = started.iterator().next();
		// Waits up to 10 seconds; join returns as soon as the thread exits.
		chaser.join(10000);
		assertFalse(chaser.isAlive(), "Wolf-and-Sheep still runs after the pane was hidden");
	}

	private static Set<Thread> chasers()
	{
		final Set<Thread> found = new HashSet<>();
		for (final Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && "Wolf-and-Sheep".equals(t.getName()))
				found.add(t);
		return found;
	}

	@Test
	void uncaughtExceptionIsLoggedAndContinueKeepsRunning() throws Exception
	{
		// A copy-on-write list, because publish may run on the failing thread while the test
		// thread reads the records.
		final List<LogRecord> records = new CopyOnWriteArrayList<>();
		final Handler keeper = new Handler()
		{
			@Override
			public void publish(final LogRecord record)
			{
				records.add(record);
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		};
		Logger.getGlobal().addHandler(keeper);
		try
		{
			final GUI frame = showGui();
			final IllegalStateException boom = new IllegalStateException("boom");
			// Called off the dispatch thread because uncaughtException waits for the user's
			// choice, which leaves the dispatch thread free to handle the Continue click.
			final Thread failing = new Thread(() -> frame.uncaughtException(Thread.currentThread(), boom));
			failing.start();
			final Window dialog = Swing.window("Critical Failure!");
			edt(() -> Swing.button(dialog, "Continue").doClick());
			failing.join(10000);
			assertFalse(failing.isAlive(), "uncaughtException still waits after Continue");
			assertTrue(records.stream().anyMatch(r -> r.getLevel() == Level.SEVERE && r.getThrown() == boom),
				"no SEVERE record with the exception");
		}
		finally
		{
			// Removed in finally, so later tests do not keep adding records to this list.
			Logger.getGlobal().removeHandler(keeper);
		}
	}

	@Test
	void trackReachesItsLastNode() throws Exception
	{
		final JFrame frame = Swing.onEdt(() -> new JFrame());
		final Track track = new Track(frame);
		track.add(new Track.Steps(4)).add(new Track.Node(0, 0, false, false)).add(new Track.Node(100, 40, false, false));
		int x = -1, y = -1;
		// advance returns null after the last event, and x and y keep that event's coordinates,
		// which must match the second node (100, 40).
		for (Track.Event e = track.advance(); e != null; e = track.advance())
		{
			x = e.x;
			y = e.y;
		}
		assertEquals(100, x);
		assertEquals(40, y);
		edt(() -> frame.dispose());
	}

	@Test
	void trackDemoPrintsModesAndFinishesRound() throws Exception
	{
		// Runs Track's main in a separate JVM with this test's class path; merging stderr puts any
		// stack trace among the lines read.
		final String java = System.getProperty("java.home") + "/bin/java";
		final Process demo = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
			"com.solvora.deadsheep.gui.Track").redirectErrorStream(true).start();
		try
		{
			final List<String> lines = assertTimeoutPreemptively(Duration.ofSeconds(60), () ->
			{
				final List<String> read = new ArrayList<>();
				final BufferedReader in = new BufferedReader(new InputStreamReader(demo.getInputStream()));
				// The FINISHED line ends the loop and is not added. A null from readLine means
				// output closed first, which fails the assertion.
				for (String line = in.readLine(); !"FINISHED".equals(line); line = in.readLine())
				{
					assertNotNull(line, "demo ended before FINISHED: " + read);
					read.add(line);
				}
				return read;
			}, "no FINISHED line within 60 seconds");
			assertTrue(lines.contains("Sprite mode: CROUCH"), lines.toString());
			assertTrue(lines.contains("Sprite mode: JUMP_UP"), lines.toString());
			assertTrue(lines.contains("Sprite mode: RUN"), lines.toString());
		}
		finally
		{
			// Kills the demo even when an assertion or the 60-second timeout fails, so its JVM is
			// not left running.
			demo.destroyForcibly();
		}
	}
}
