/*
 * Drives the real window and its dialogs through the Swing helper, which runs code on the event
 * thread, finds components and windows, and waits for conditions. Files are written to the
 * temporary directory and scanned there. Before each test the program's settings node is cleared,
 * and after each test every window is disposed, so each test starts from default settings and
 * finds only its own windows by title. The resolver's overview and file tables are told apart by
 * column count: three and five. The exit test starts fresh programs with a preferences root of
 * their own, so settings pass from one start to the next.
 */
package com.solvora.deadsheep.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvora.DeadSheep;
import com.solvora.Settings;
import com.solvora.deadsheep.FilenameFilter;
import com.solvora.deadsheep.SettingsProxy;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Random;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's jobs: the scan form, its list editors, scanning, the resolver and the stored
 * settings, each through a real GUI as the program builds it.
 */
public class GuiScanTest
{
	@TempDir
	Path dir;

	/**
	 * Set by open or by the start test, then read by scan and the other helpers.
	 */
	private GUI gui;
	private ScanSetup setup;

	@BeforeEach
	void clearSettings() throws Exception
	{
		// Cleared and flushed so stored values from an earlier test or run cannot reach the form.
		final Preferences node = Preferences.userRoot().node("com/solvora/deadsheep");
		node.clear();
		node.flush();
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		// Disposes dialogs as well as main windows, so the next test's lookups by title cannot
		// find a stale window.
		Swing.onEdt(() -> {
			for (final Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	@Test
	void startRestoresTheFormAndWritesALog() throws Exception
	{
		final Settings prefs = SettingsProxy.getInstance();
		// Stored before main runs, so the form must read them back at start.
		prefs.put("process-hidden", true);
		prefs.put("size-1-enabled", true);
		prefs.put("size-1-value", "2K");
		prefs.put("message-digest", "SHA-256");
		final String tmp = System.getProperty("java.io.tmpdir");
		// The log is written under java.io.tmpdir, so pointing it at the test directory lets the
		// test find the log; the finally block restores the old value even if start fails.
		System.setProperty("java.io.tmpdir", dir.toString());
		try
		{
			DeadSheep.main(new String[0]);
			gui = (GUI) Swing.window("DeadSheep");
		}
		finally
		{
			System.setProperty("java.io.tmpdir", tmp);
		}
		setup = Swing.find(gui, ScanSetup.class, s -> true);
		assertTrue(setup.processHidden());
		// "2K" restored as the enabled lower size bound: 2048 passes and 2047 does not.
		assertTrue(setup.getSizeRangeComp().contains(2048L));
		assertFalse(setup.getSizeRangeComp().contains(2047L));
		assertEquals("SHA-256", setup.messageDigestAlgorithm());
		// No scan path was stored, so the form falls back to the user's home.
		assertEquals(System.getProperty("user.home"), setup.getScanPath());
		try (final Stream<Path> logs = Files.list(dir))
		{
			final Path log = logs.filter(p -> p.getFileName().toString().matches("deadsheep-\\d+\\.log")).findFirst().get();
			assertTrue(Files.readString(log).contains("INFO Launching DeadSheep"));
		}
	}

	@Test
	void listEditorsAddAndRemoveItemsAndCountThem() throws Exception
	{
		open();
		Swing.clickLater(setup, "File patterns");
		final Window patterns = Swing.window("Process only files matching");
		Swing.onEdt(() -> {
			final JTextField field = Swing.find(patterns, JTextField.class, f -> true);
			field.setText("*.jpg");
			// The Glob or Regular toggle sets the kind of the next Add.
			Swing.button(patterns, "Glob").doClick();
			Swing.button(patterns, "Add").doClick();
			field.setText("img\\d+");
			Swing.button(patterns, "Regular").doClick();
			Swing.button(patterns, "Add").doClick();
			// "(" is not a valid regex, so the field turns red and nothing is added; after the
			// glob at index 0 is removed, only the regex remains, as the check below shows.
			field.setText("(");
			Swing.button(patterns, "Add").doClick();
			assertEquals(Color.red, field.getBackground());
			Swing.find(patterns, JList.class, l -> true).setSelectedIndex(0);
			Swing.button(patterns, "Remove").doClick();
			Swing.button(patterns, "Close").doClick();
			return null;
		});
		// The button text counts the list's items; it is polled, since the dialog was closed on
		// the event thread and the relabel may not have been seen yet.
		Swing.waitFor("pattern count", () -> Swing.button(setup, "1 file pattern\u2026") != null);
		assertEquals("regex:img\\d+", setup.filenameFilter().get(0).toString());

		Swing.clickLater(setup, "Exclude paths");
		final Window paths = Swing.window("Directories to exclude");
		Swing.onEdt(() -> {
			Swing.find(paths, JTextField.class, f -> true).setText(dir.toString());
			Swing.button(paths, "Add").doClick();
			Swing.button(paths, "Close").doClick();
			return null;
		});
		Swing.waitFor("path count", () -> Swing.button(setup, "1 excluded path\u2026") != null);

		// The lists come back on the next start.
		Swing.onEdt(() -> {
			// shutdown stores the lists, and a new ScanSetup reading the same settings shows the
			// same counts.
			setup.shutdown();
			final ScanSetup next = new ScanSetup(SettingsProxy.getInstance(), gui);
			assertNotNull(Swing.button(next, "1 file pattern\u2026"));
			assertNotNull(Swing.button(next, "1 excluded path\u2026"));
			return null;
		});
	}

	@Test
	void unreadableSizesAndDatesAreMarkedAndDigestsNeverRepeat() throws Exception
	{
		open();
		Swing.onEdt(() -> {
			// The size field is the one with 6 columns and the date field the one with 11.
			final ValidatingTextField size = Swing.find(setup, ValidatingTextField.class, f -> f.getColumns() == 6);
			final ValidatingTextField date = Swing.find(setup, ValidatingTextField.class, f -> f.getColumns() == 11);
			// "Q" is not a size unit and month 13 does not exist, so both fields turn red.
			size.setText("12Q");
			date.setText("2014-13-01");
			assertEquals(Color.red, size.getBackground());
			assertEquals(Color.red, date.getBackground());
			size.setText("12K");
			assertNotEquals(Color.red, size.getBackground());

			final JComboBox<?> first = Swing.find(setup, JComboBox.class, c -> "MD5".equals(c.getSelectedItem()));
			final JComboBox<?> second = Swing.find(setup, JComboBox.class, c -> "SHA-1".equals(c.getSelectedItem()));
			// The second digest box starts with an empty entry.
			assertEquals("", second.getItemAt(0));
			first.setSelectedItem("SHA-1");
			// Choosing SHA-1 in the first box takes it out of the second and puts MD5 back there,
			// so the two boxes never hold the same algorithm.
			assertEquals(-1, ((DefaultComboBoxModel<?>) second.getModel()).getIndexOf("SHA-1"));
			assertTrue(((DefaultComboBoxModel<?>) second.getModel()).getIndexOf("MD5") > 0);
			second.setSelectedIndex(0);
			// The empty entry gives no second algorithm.
			assertNull(setup.messageDigest2Algorithm());
			return null;
		});
	}

	@Test
	void scanSaysNoneFoundOpensTheResolverOrStopsOnCancel() throws Exception
	{
		open();
		// A single file has no duplicate, so the scan ends with a message dialog.
		Files.writeString(dir.resolve("alone"), "alone");
		scan();
		final Window none = Swing.window("Message");
		Swing.onEdt(() -> {
			assertEquals("No duplicate files found!", Swing.find(none, JOptionPane.class, p -> true).getMessage());
			Swing.button(none, "OK").doClick();
			return null;
		});
		// Scan is enabled again only when the scan has ended.
		Swing.waitFor("scan end", () -> Swing.button(gui, "Scan").isEnabled());

		Files.writeString(dir.resolve("copy"), "alone");
		scan();
		final JTable listing = overview(resolver());
		assertEquals(1, (int) Swing.onEdt(() -> listing.getRowCount()));
		// The progress bar text counts the two files compared.
		assertTrue(Swing.onEdt(() -> Swing.find(gui, JProgressBar.class, b -> true).getString()).contains("2 of 2"));
		closeResolver();

		// Cancel during the comparison of two large files keeps the small set found before them.
		for (final String name : new String[] {"big1", "big2"})
			try (final RandomAccessFile f = new RandomAccessFile(dir.resolve(name).toFile(), "rw"))
			{
				// Two files of 3,000,000,000 bytes make the comparison long enough to cancel while
				// it runs.
				f.setLength(3000000000L);
			}
		scan();
		// A value above 0 means the 5-byte set from "alone" and "copy" is already settled.
		Swing.waitFor("a settled set", () -> Swing.find(gui, JProgressBar.class, b -> true).getValue() > 0);
		Swing.onEdt(() -> {
			Swing.button(gui, "Cancel").doClick();
			return null;
		});
		final JTable partial = overview(resolver());
		assertEquals(1, (int) Swing.onEdt(() -> partial.getRowCount()));
		// Column 1 holds the set's file size: the 5 bytes of "alone".
		assertEquals(5L, Swing.onEdt(() -> partial.getValueAt(0, 1)));
		closeResolver();
	}

	@Test
	void resolverOverviewFollowsFilterLinkedSetsAndUnits() throws Exception
	{
		open();
		// Three 5000-byte copies waste 10000 bytes, two 100-byte copies waste 100, and the linked
		// pair wastes none.
		writeThreeCopies();
		Files.writeString(dir.resolve("small1"), "x".repeat(100));
		Files.writeString(dir.resolve("small2"), "x".repeat(100));
		Files.writeString(dir.resolve("linked"), "linked");
		Files.createLink(dir.resolve("linked2"), dir.resolve("linked"));
		scan();
		final Resolver r = resolver();
		final JTable listing = overview(r);
		Swing.onEdt(() -> {
			// Sorted by waste: the small set first; the fully linked set is hidden.
			assertEquals(2, listing.getRowCount());
			assertEquals(100L, listing.getValueAt(0, 0));
			assertEquals(10000L, listing.getValueAt(1, 0));
			// With the first unit, 10000 bytes read as "9 K"; the second unit shows plain bytes
			// with grouping.
			assertEquals("9 K", rendered(listing, 1));
			// The unit box is the combo box with 12 items.
			Swing.find(r, JComboBox.class, c -> c.getItemCount() == 12).setSelectedIndex(1);
			assertEquals("10,000 ", rendered(listing, 1));

			// The mark is painted under Nimbus, which the window sets here.
			final JTextField filter = Swing.find(r, JTextField.class, f -> true);
			filter.setText("(");
			assertEquals(Color.red.getRGB(), corner(filter));
			// The invalid pattern leaves both rows shown.
			assertEquals(2, listing.getRowCount());
			filter.setText("A-COPY");
			assertNotEquals(Color.red.getRGB(), corner(filter));
			assertEquals(1, listing.getRowCount());
			// Uppercase "A-COPY" matched one set until this button was clicked, so case was
			// ignored until then; with case counted, nothing matches.
			Swing.button(r, "Filter ignores case").doClick();
			assertEquals(0, listing.getRowCount());
			filter.setText("");
			Swing.button(r, "Show fully linked sets").doClick();
			assertEquals(3, listing.getRowCount());
			// The unit chosen here, and the fully linked sets now shown, carry over to the next
			// resolver.
			Swing.find(r, JComboBox.class, c -> c.getItemCount() == 12).setSelectedIndex(7);
			return null;
		});
		// The next resolver's box shows the unit in force, so that Dynamic changes the numbers.
		closeResolver();
		scan();
		final Resolver next = resolver();
		final JTable again = overview(next);
		Swing.onEdt(() -> {
			// Row 2 exists only because the fully linked set is shown again: sorted by waste as 0,
			// 100, 10000.
			assertEquals("10 KB", rendered(again, 2));
			final JComboBox<?> units = Swing.find(next, JComboBox.class, c -> c.getItemCount() == 12);
			assertTrue(units.getSelectedItem().toString().startsWith("KB "));
			units.setSelectedIndex(0);
			assertEquals("9 K", rendered(again, 2));
			return null;
		});
	}

	@Test
	void sortedOverviewKeepsItsSetSelectedAfterAFilterEditOrALink() throws Exception
	{
		open();
		writeThreeCopies();
		Files.write(dir.resolve("big1"), new byte[20000]);
		Files.write(dir.resolve("big2"), new byte[20000]);
		scan();
		final Resolver r = resolver();
		final JTable listing = overview(r);
		// Sorted by "#Files", the three copies, first by waste, stand in the second row.
		final JTable files = Swing.onEdt(() -> {
			// Sorting by "#Files" ascending puts the two-file set first and the three copies
			// second.
			listing.getRowSorter().toggleSortOrder(2);
			listing.setRowSelectionInterval(1, 1);
			Swing.find(r, JTextField.class, f -> true).setText("t");
			// After the filter edit the selection still rests on the three-file set.
			assertEquals(3, listing.getValueAt(listing.getSelectedRow(), 2));
			// The file table is the one with 5 columns.
			return Swing.find(r, JTable.class, t -> t.getColumnCount() == 5);
		});
		convertToLink(files, "a-copy", false);
		// Linking a-copy halves the waste to 5000, and row 1 stays selected after the overview
		// updates; the three names are still listed.
		Swing.waitFor("the linked set still selected",
				() -> listing.getSelectedRow() == 1 && Long.valueOf(5000L).equals(listing.getValueAt(1, 0)));
		assertEquals(3, (int) Swing.onEdt(() -> files.getRowCount()));
	}

	@Test
	void twoSetsOfOneSizeAreEachLinkedAndHiddenByThemselves() throws Exception
	{
		open();
		// a1 and a2 hold zeros, b1 differs in its first byte, and b2 is a hard link to b1: two
		// sets of one size, and the b set is fully linked from the start.
		final byte[] other = new byte[8192];
		other[0] = 1;
		Files.write(dir.resolve("a1"), new byte[8192]);
		Files.write(dir.resolve("a2"), new byte[8192]);
		Files.write(dir.resolve("b1"), other);
		Files.createLink(dir.resolve("b2"), dir.resolve("b1"));
		scan();
		final Resolver r = resolver();
		final JTable listing = overview(r);
		final JTable files = Swing.onEdt(() -> {
			// Only the a set shows, since the fully linked b set is hidden.
			assertEquals(1, listing.getRowCount());
			listing.setRowSelectionInterval(0, 0);
			return Swing.find(r, JTable.class, t -> t.getColumnCount() == 5);
		});
		convertToLink(files, "a2", false);
		Swing.waitFor("the linked set hidden", () -> listing.getRowCount() == 0);
		Swing.onEdt(() -> {
			Swing.button(r, "Show fully linked sets").doClick();
			// Both sets are now fully linked, each with no waste, and each is hidden or shown by
			// itself.
			assertEquals(2, listing.getRowCount());
			assertEquals(0L, listing.getValueAt(0, 0));
			assertEquals(0L, listing.getValueAt(1, 0));
			return null;
		});
	}

	@Test
	void resolverActionsLinkRenameDeleteAndCopyNames() throws Exception
	{
		open();
		writeThreeCopies();
		scan();
		final Resolver r = resolver();
		final JTable listing = overview(r);
		final JTable files = Swing.onEdt(() -> {
			listing.setRowSelectionInterval(0, 0);
			return Swing.find(r, JTable.class, t -> t.getColumnCount() == 5);
		});

		// invokeAndWait so the clipboard holds the name before it is read; the full path is
		// copied.
		SwingUtilities.invokeAndWait(() -> menu(files, "a-copy", "Copy filename").doClick());
		assertEquals(dir.resolve("a-copy").toString(),
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		// With "symlinks only", the link leaves the listing; the two copies left still waste one.
		convertToLink(files, "c-copy", true);
		Swing.waitFor("waste after symlink",
				() -> listing.getRowCount() == 1 && Long.valueOf(5000L).equals(listing.getValueAt(0, 0)));
		assertTrue(Files.isSymbolicLink(dir.resolve("c-copy")));

		// A hard link of one copy to the other: the set is fully linked now, so it leaves the
		// overview until such sets are shown.
		convertToLink(files, "a-copy", false);
		Swing.waitFor("fully linked set hidden", () -> listing.getRowCount() == 0);
		// a-copy and b-copy now share one storage.
		assertEquals(key(dir.resolve("a-copy")), key(dir.resolve("b-copy")));
		Swing.onEdt(() -> {
			Swing.button(r, "Show fully linked sets").doClick();
			assertEquals(0L, listing.getValueAt(0, 0));
			// Two names stay in the set; the symlinked c-copy is not among them.
			assertEquals(2, listing.getValueAt(0, 2));
			listing.setRowSelectionInterval(0, 0);
			assertEquals(2, files.getRowCount());
			return null;
		});

		// invokeLater because the Rename item opens a modal dialog that would block this thread;
		// Swing.window then waits for that dialog.
		SwingUtilities.invokeLater(() -> menu(files, "b-copy", "Rename").doClick());
		final Window renamer = Swing.window("Move / Rename file");
		Swing.onEdt(() -> {
			Swing.find(renamer, JTextField.class, f -> f.isEditable()).setText(dir.resolve("renamed").toString());
			Swing.button(renamer, "Rename").doClick();
			return null;
		});
		// Either row may hold the new name.
		Swing.waitFor("renamed row", () -> "renamed".equals(files.getModel().getValueAt(1, 1)) || "renamed".equals(files.getModel().getValueAt(0, 1)));
		assertTrue(Files.exists(dir.resolve("renamed")) && !Files.exists(dir.resolve("b-copy")));

		SwingUtilities.invokeLater(() -> menu(files, "renamed", "Delete").doClick());
		final Window confirm = Swing.window("Delete");
		Swing.onEdt(() -> {
			Swing.button(confirm, "OK").doClick();
			return null;
		});
		Swing.waitFor("deleted row", () -> files.getRowCount() == 1);
		assertFalse(Files.exists(dir.resolve("renamed")));

		// A right-click below the rows leaves no file to open.
		Swing.onEdt(() -> {
			final JMenuItem openFile = popup(files, 2, files.getHeight() - 2, "Open file");
			assertFalse(openFile.isEnabled());
			assertFalse(Swing.find(openFile.getParent(), JMenuItem.class, m -> m.getText().startsWith("Open folder")).isEnabled());
			return null;
		});
	}

	@Test
	void exitStoresSettingsAndBoundsForTheNextStart() throws Exception
	{
		// The exit run prints nothing; the show run prints what the form and window came back
		// with.
		assertEquals("", start("exit"));
		// true is Follow symlinks after its click, then the scan path, one file pattern, the
		// stored size and the stored bounds.
		assertEquals("true " + dir + " 1 java.awt.Dimension[width=700,height=400] java.awt.Rectangle[x=10,y=20,width=700,height=400]",
				start("show").trim());
	}

	/**
	 * Starts the window in a new program, with settings of its own.
	 *
	 * @return what it printed
	 */
	private String start(final String mode) throws Exception
	{
		// A new Java process with the same class path and its preferences root under the test
		// directory; its errors go to this process's error stream.
		final Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.prefs.userRoot=" + dir.resolve("prefs"), "-cp", System.getProperty("java.class.path"),
				Start.class.getName(), mode, dir.toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// All output is read before waitFor, so the child cannot block on a full pipe, and a zero
		// exit code is required.
		final String out = new String(child.getInputStream().readAllBytes());
		assertEquals(0, child.waitFor());
		return out;
	}

	/**
	 * One start of the window: "exit" changes the form and the window's bounds, then exits through
	 * the Exit button; "show" prints what the form and the window came back with.
	 */
	public static class Start
	{
		public static void main(final String[] args) throws Exception
		{
			// The window is built and shown on the event thread, as in open.
			final GUI gui = Swing.onEdt(() -> new GUI());
			final ScanSetup setup = Swing.onEdt(() -> {
				gui.setVisible(true);
				return Swing.find(gui, ScanSetup.class, s -> true);
			});
			if (args[0].equals("exit"))
			{
				// The window is moved once the display has placed it, as a user would.
				Thread.sleep(1000);
				Swing.onEdt(() -> {
					// The click turns Follow symlinks on, from its default off state.
					Swing.button(setup, "Follow symlinks").doClick();
					Swing.find(setup, JTextField.class, f -> true).setText(args[1]);
					setup.filenameFilter().add(FilenameFilter.Item.parse("glob:*.jpg"));
					gui.setBounds(10, 20, 700, 400);
					return null;
				});
				Thread.sleep(500);
				// Exit is pressed later on the event thread, and main does not wait for it.
				SwingUtilities.invokeLater(() -> Swing.button(gui, "Exit").doClick());
			}
			else
			{
				// The window takes the stored size; its place is read from the settings, since with no
				// window manager the display now and then puts a new window at 0,0.
				System.out.println(Swing.onEdt(() -> setup.followSymlinks() + " " + setup.getScanPath() + " "
						+ setup.filenameFilter().size() + " " + gui.getSize() + " "
						+ SettingsProxy.getInstance().get("main-window-xywh", new Rectangle())));
				// Without exit, the shown window would keep the process running.
				System.exit(0);
			}
		}
	}

	private void open() throws Exception
	{
		gui = Swing.onEdt(() -> new GUI());
		setup = Swing.onEdt(() -> {
			gui.setVisible(true);
			return Swing.find(gui, ScanSetup.class, s -> true);
		});
	}

	private void writeThreeCopies() throws IOException
	{
		final byte[] data = new byte[5000];
		new Random(3).nextBytes(data);
		for (final String name : new String[] {"a-copy", "b-copy", "c-copy"})
			Files.write(dir.resolve(name), data);
	}

	private void scan() throws Exception
	{
		Swing.onEdt(() -> {
			// The first text field of the form is the scan path.
			Swing.find(setup, JTextField.class, f -> true).setText(dir.toString());
			Swing.button(gui, "Scan").doClick();
			return null;
		});
	}

	private static Resolver resolver() throws Exception
	{
		// The resolver's title has an en dash.
		return (Resolver) Swing.window("DeadSheep \u2013 Resolve");
	}

	private static JTable overview(final Resolver r) throws Exception
	{
		return Swing.onEdt(() -> Swing.find(r, JTable.class, t -> t.getColumnCount() == 3));
	}

	private void closeResolver() throws Exception
	{
		final Resolver r = resolver();
		// Closed again until the scan ends: the scan misses a close that comes before it waits.
		Swing.waitFor("scan end", () -> {
			// A closing event is sent on every poll until Scan is enabled again.
			r.dispatchEvent(new WindowEvent(r, WindowEvent.WINDOW_CLOSING));
			return Swing.button(gui, "Scan").isEnabled();
		});
	}

	private static String rendered(final JTable table, final int row)
	{
		// Returns the label text the renderer shows for column 0, the waste, in the row.
		return ((JLabel) table.getCellRenderer(row, 0)
				.getTableCellRendererComponent(table, table.getValueAt(row, 0), false, false, row, 0)).getText();
	}

	/**
	 * The painted colour at the field's corner.
	 */
	private static int corner(final JTextField field)
	{
		// The field is painted into an image because under Nimbus the red mark is read from the
		// pixel at 1,1.
		final BufferedImage shot = new BufferedImage(field.getWidth(), field.getHeight(), BufferedImage.TYPE_INT_RGB);
		field.paint(shot.getGraphics());
		return shot.getRGB(1, 1);
	}

	/**
	 * Converts the file to a link of the first candidate, through its context menu and the
	 * linking dialog.
	 */
	private static void convertToLink(final JTable files, final String fileName, final boolean symlinksOnly)
			throws Exception
	{
		SwingUtilities.invokeLater(() -> menu(files, fileName, "Convert to link").doClick());
		final Window linker = Swing.window("Convert to Link");
		Swing.onEdt(() -> {
			// The "No hard-links" toggle gives symlinks only; the single-selection list holds the
			// candidates, and index 0 is the first.
			Swing.find(linker, JToggleButton.class, b -> b.getText().startsWith("No hard-links")).setSelected(symlinksOnly);
			Swing.find(linker, JList.class, l -> l.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
					.setSelectedIndex(0);
			Swing.button(linker, "Link").doClick();
			return null;
		});
	}

	/**
	 * Right-clicks the file's row, as a user opens the context menu, and returns its item.
	 */
	private static JMenuItem menu(final JTable files, final String fileName, final String item)
	{
		int row = 0;
		// Searches column 1, the file name, from the top.
		while (!fileName.equals(files.getValueAt(row, 1)))
			++row;
		files.setRowSelectionInterval(row, row);
		final Rectangle cell = files.getCellRect(row, 1, true);
		return popup(files, cell.x + 2, cell.y + 2, item);
	}

	/**
	 * Right-clicks the table at the point and returns the item of the menu that opens.
	 */
	private static JMenuItem popup(final JTable files, final int x, final int y, final String item)
	{
		// A press of button 3 marked as popup trigger opens the context menu as a user's
		// right-click would.
		files.dispatchEvent(new MouseEvent(files, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
				x, y, 1, true, MouseEvent.BUTTON3));
		// Every window is searched because the menu may open in a window of its own; only a
		// showing item counts.
		for (final Window w : Window.getWindows())
		{
			final JMenuItem found = Swing.find(w, JMenuItem.class, m -> m.isShowing() && m.getText().startsWith(item));
			if (found != null)
				return found;
		}
		throw new AssertionError("No menu item " + item);
	}

	private static Object key(final Path path) throws IOException
	{
		return Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS).fileKey();
	}
}
