/*
 * Shows the live progress of a scan for duplicate files as two progress bars and a column of
 * labelled figures, and now and then runs animals across the window. init records the totals and
 * start time, then each update call receives a ProcessingState and refreshes every figure, the
 * window title and a time-remaining estimate; reset blanks the figures. Showing the pane starts a
 * Chaser thread, and hiding it or calling stopChase ends that thread; both paths hold chaserLock.
 * The constructor fills the image arrays on a separate thread.
 */
package com.solvora.deadsheep.gui;

import com.solvora.deadsheep.ProcessingState;
import com.solvora.swing.Images;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

class ProgressPane
	extends JPanel
	implements Observer
{
	ProgressPane(
		final GUI aGUI
		)
	{
		super(new BorderLayout());

		setOpaque(false);

		gui = aGUI;

		// Load the animation images in a background thread
		new Thread()
			{
				@Override
				public void
				run()
				{
					// All three slots of each array refer to the same loaded image.
					sheepNormalL[0] = Images.getImage("/img/sheep-l.png");
					sheepNormalL[1] = sheepNormalL[0];
					sheepNormalL[2] = sheepNormalL[0];

					sheepDollyL[0] = Images.getImage("/img/sheep-dolly-l.png");
					sheepDollyL[1] = sheepDollyL[0];
					sheepDollyL[2] = sheepDollyL[0];

					sheepSalvadorL[0] = Images.getImage("/img/sheep-salvador-l.png");
					sheepSalvadorL[1] = sheepSalvadorL[0];
					sheepSalvadorL[2] = sheepSalvadorL[0];

					wolfL[0] = Images.getImage("/img/wolf-l.png");
					wolfL[1] = wolfL[0];
					wolfL[2] = wolfL[0];

					sheepNormalR[0] = Images.getImage("/img/sheep-r.png");
					sheepNormalR[1] = sheepNormalR[0];
					sheepNormalR[2] = sheepNormalR[0];

					sheepDollyR[0] = Images.getImage("/img/sheep-dolly-r.png");
					sheepDollyR[1] = sheepDollyR[0];
					sheepDollyR[2] = sheepDollyR[0];

					sheepSalvadorR[0] = Images.getImage("/img/sheep-salvador-r.png");
					sheepSalvadorR[1] = sheepSalvadorR[0];
					sheepSalvadorR[2] = sheepSalvadorR[0];

					wolfR[0] = Images.getImage("/img/wolf-r.png");
					wolfR[1] = wolfR[0];
					wolfR[2] = wolfR[0];
				}
			}
		.start();

		final JPanel
		labels = new JPanel(new GridLayout(0,1));
		final JPanel
		fields = new JPanel(new GridLayout(0,1));

		labels.setOpaque(false);
		fields.setOpaque(false);

		// The 8-pixel left gap separates each value from its caption.
		fields.setBorder(BorderFactory.createEmptyBorder(0,8,0,0));

		filesDone.setToolTipText("Small files are processed first, so this may move faster at the beginning");
		bytesDone.setToolTipText("Large files will cause this bar to jump forward, especially toward the end");
		files1K.setToolTipText("Fast comparison looks for equality in first 1024 bytes");
		bytes1K.setToolTipText("Fast comparison looks for equality in first 1024 bytes");
		filesFull.setToolTipText("Files equal in first 1024 bytes are compared fully");
		bytesFull.setToolTipText("Files equal in first 1024 bytes are compared fully");
		bytesWasted.setToolTipText("Amount of disk space involved in duplicated storage");
		timeRemaining.setToolTipText("<html>An estimate based on bytes and files processed over time, and remaining<br>bytes and files to be processed. This is an estimate only and will vary<br>based on a great many factors that cannot be predicted.");

		// Both grids have one column and are filled in the same order, so each caption lines up
		// with the value at the same row of the other grid.
		labels.add(new JLabel("Files processed:", SwingConstants.TRAILING));
		fields.add(filesDone);
		labels.add(new JLabel("Bytes processed:", SwingConstants.TRAILING));
		fields.add(bytesDone);

		labels.add(new JLabel("Fast files:", SwingConstants.TRAILING));
		fields.add(files1K);
		labels.add(new JLabel("Fast bytes:", SwingConstants.TRAILING));
		fields.add(bytes1K);

		labels.add(new JLabel("Complete files:", SwingConstants.TRAILING));
		fields.add(filesFull);
		labels.add(new JLabel("Complete bytes:", SwingConstants.TRAILING));
		fields.add(bytesFull);

		labels.add(new JLabel("Files wasted:", SwingConstants.TRAILING));
		fields.add(filesWasted);
		labels.add(new JLabel("Bytes wasted:", SwingConstants.TRAILING));
		fields.add(bytesWasted);

		labels.add(new JLabel("Files / second:", SwingConstants.TRAILING));
		fields.add(filesPerSecond);
		labels.add(new JLabel("Bytes / second:", SwingConstants.TRAILING));
		fields.add(bytesPerSecond);

		labels.add(new JLabel("Time elapsed:", SwingConstants.TRAILING));
		fields.add(timeElapsed);
		labels.add(new JLabel("Time remaining:", SwingConstants.TRAILING));
		fields.add(timeRemaining);

		final JPanel
		form = new JPanel(new BorderLayout());

		form.setOpaque(false);

		form.add(BorderLayout.WEST, labels);
		form.add(BorderLayout.CENTER, fields);

		add(BorderLayout.NORTH, form);

		// The files bar gets its maximum per scan in init; the bytes bar uses a fixed 0..100000
		// scale because byte counts are long and update scales them into that int range.
		filesDone.setMinimum(0);
		filesDone.setIndeterminate(false);
		filesDone.setStringPainted(true);
		bytesDone.setMinimum(0);
		bytesDone.setMaximum(100000);
		bytesDone.setIndeterminate(false);
		bytesDone.setStringPainted(true);
	}

	@Override
	public void
	setVisible(
		boolean aVisible
		)
	{
		super.setVisible(aVisible);

		// Holding the lock keeps concurrent show and hide calls from starting two chasers or
		// losing one.
		synchronized (chaserLock)
		{
			if (aVisible)
			{
				if (chaser == null)
				{
					chaser = new Chaser();
					chaser.start();
				}
			}
			else
				stopChase();
		}
	}

	public void
	stopChase()
	{
		synchronized (chaserLock)
		{
			if (chaser != null)
			{
				// terminate clears the run flag and interrupts its sleep; clearing the field lets
				// the next setVisible(true) start a new thread.
				chaser.terminate();
				chaser = null;
			}
		}
	}

	/**
	 * Zeroes both bars and blanks every label; the files bar keeps the maximum set by init.
	 */
	void
	reset()
	{
		filesDone.setValue(0);
		bytesDone.setValue(0);

		filesDone.setString("");
		bytesDone.setString("");

		files1K.setText("");
		bytes1K.setText("");

		filesFull.setText("");
		bytesFull.setText("");

		filesWasted.setText("");
		bytesWasted.setText("");

		filesPerSecond.setText("");
		bytesPerSecond.setText("");

		timeElapsed.setText("");
		timeRemaining.setText("");
	}

	/**
	 * Must run before the first update, which divides by these totals and measures rates from
	 * startTime.
	 */
	void
	init(
		final Path  aDirectory,
		final int   aTotalFiles,
		final long  aTotalBytes
		)
	{
		directory      = aDirectory;
		totalFiles     = aTotalFiles;
		totalBytes     = aTotalBytes;

		filesDone.setMaximum(aTotalFiles);

		// No computed percent is negative, so the first update always sets the title.
		previousPercent = -1;

		startTime   = System.currentTimeMillis();
	}

	@Override
	public void
	update(
		final Observable  aState,
		final Object      aValue
		)
	{
		// aState is not read; the value must be a ProcessingState or the cast throws.
		final ProcessingState
		state = (ProcessingState)aValue;
		final long
		now = System.currentTimeMillis();

		filesDone.setValue(state.filesDone);
		filesDone.setString(String.format("%,d of %,d",state.filesDone,totalFiles));

		// For 2,500,000 of 10,000,000 bytes the bar value is 25000, a quarter of the 100000 scale.
		bytesDone.setValue((int)(100000.0 * state.bytesDone / totalBytes));
		double
		bDone = state.bytesDone;
		// The title changes only when the whole-number percent changes, e.g. from 24 to 25, not on
		// every update.
		bDone /= state.totalBytes;
		int
		percent = (int)(100 * bDone);
		if (previousPercent != percent)
		{
			gui.setTitle(GUI.getTitle(percent,directory));
			previousPercent = percent;
		}
		bytesDone.setString(String.format("%,d of %,d",state.bytesDone,state.totalBytes));

		// Each figure shows a count and its share of the total, e.g. 250 of 1,000 files gives "250
		// (25.00%)".
		files1K.setText(String.format("%,d (%1.2f%%)",state.files1K,100.0 * state.files1K / totalFiles));
		bytes1K.setText(String.format("%,d (%1.2f%%)",state.bytes1K,100.0 * state.bytes1K / totalBytes));

		filesFull.setText(String.format("%,d (%1.2f%%)",state.filesFull,100.0 * state.filesFull / totalFiles));
		bytesFull.setText(String.format("%,d (%1.2f%%)",state.bytesFull,100.0 * state.bytesFull / totalBytes));

		filesWasted.setText(String.format("%,d (%1.2f%%)",state.wastedFiles,100.0 * state.wastedFiles / state.totalFiles));
		bytesWasted.setText(String.format("%,d (%1.2f%%)",state.wastedBytes,100.0 * state.wastedBytes / totalBytes));

		long
		elapsedMillis = now - startTime;

		// Guards the per-second divisions below against a zero elapsed time.
		if (elapsedMillis > 0)
		{
			double
			seconds     = elapsedMillis / 1000.0;
			// Rates are truncated, so under one byte per second gives 0 and no estimate is shown.
			long
			bps         = (long)(state.bytesDone / seconds);

			filesPerSecond.setText(String.format("%,d",(int)(state.filesDone / seconds)));
			bytesPerSecond.setText(String.format("%,d (effective)",bps));

			timeElapsed.setText(toTime((long)seconds));

			if (bps > 0)
			{
				final String
				accuracy;

				// The note grows more confident as more of the bytes are done, in bands at 10, 20,
				// 30, 50, 70 and 90 percent.
				if (percent < 10)
					accuracy = "not enough information, likely ridiculously high";

				else if (percent < 20)
					accuracy = "probably much too high";

				else if (percent < 30)
					accuracy = "might begin to look reasonable";

				else if (percent < 50)
					accuracy = "starting to be more reliable";

				else if (percent < 70)
					accuracy = "not too far off, most likely";

				else if (percent < 90)
					accuracy = "probably in the ball park";

				else
					accuracy = "finally something close to right";

				double
				remainBytes = (totalBytes - state.bytesDone);
				// Remaining bytes divided by bytes per second gives seconds left at the current
				// byte rate.
				remainBytes /= bps;

				final long
				fps = (long)(state.filesDone / seconds);

				// When fewer than one file per second is done, only the byte-based figure is used.
				if (fps > 0)
				{
					final double
					remainFiles = totalFiles - state.filesDone;

					final double
					byFiles = (remainFiles / fps);

					// Weighted blend of the byte-based and file-based estimates
					final double
					combined = (3*remainBytes + 5*byFiles) / 8;

					// With 400 s by bytes and 80 s by files, combined is (3*400 + 5*80)/8 = 200 s,
					// shown as "3m 20s".
					timeRemaining.setText(toTime((long)combined) + " (" + accuracy + ")");
				}
				else
					timeRemaining.setText(toTime((long)remainBytes) + " (" + accuracy + ")");
			}
		}
	}

	public String
	getTimeElapsed()
	{
		return timeElapsed.getText();
	}

	/**
	 * Hours and minutes appear only when reached, seconds always: 3725 gives "1h 2m 5s", 3600
	 * gives "1h 0s", 59 gives "59s".
	 */
	private String
	toTime(
		long  aSeconds
		)
	{
		final StringBuilder
		sb = new StringBuilder();

		if (aSeconds >= 3600)
		{
			sb.append((aSeconds / 3600)).append("h ");
			aSeconds %= 3600;
		}

		if (aSeconds >= 60)
		{
			sb.append((aSeconds / 60)).append("m ");
			aSeconds %= 60;
		}

		sb.append(aSeconds).append("s");

		return sb.toString();
	}

	public void
	setBackPane(
		final WatermarkedPanel  aBackPane
		)
	{
		// The Chaser reads this when it starts; without it the chase loop never runs.
		backPane = aBackPane;
	}

	public void
	setJumpCorner(
		final Component  aJumpCorner
		)
	{
		jumpCorner = aJumpCorner;
		// Stores the corner component's origin in the coordinates of the GUI window.
		jumpPoint  = SwingUtilities.convertPoint(jumpCorner,0,0,gui);
	}

	/**
	 * Background thread that waits a random time, then either sends the animals across the window
	 * or pauses, and repeats until terminate is called.
	 */
	private class Chaser
		extends Thread
	{
		Chaser()
		{
			super("Wolf-and-Sheep");

			// Lowest priority and daemon, so it yields to the scan and does not keep the JVM
			// running.
			setPriority(Thread.MIN_PRIORITY);
			setDaemon(true);
		}

		void
		terminate()
		{
			doRun = false;
			interrupt();
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void
		run()
		{
			// The first wait is 300 to 599 seconds.
			int
			sleepyTimeSeconds = 300 + (int)(300 * Math.random());
			// With no back pane set, the thread ends at once.
			doRun = (backPane != null);

			while (doRun)
			{
				try
				{
					Thread.sleep(sleepyTimeSeconds * 1000);

					// Math.random() is below 1, so this is 0 or 1, each with about even odds.
					final int
					activityType = (int)(Math.random() * 2.0);

					switch (activityType)
					{
					case 0:
						crossScreen();
					break;

					case 1:
						rest();
					break;
					}

					// Later waits are shorter, 120 to 299 seconds.
					sleepyTimeSeconds = 120 + (int)(180 * Math.random());
				}
				catch (InterruptedException x)
				{
					// An interrupt from terminate lands in sleep and ends the loop here.
					break;
				}
			}
		}

		@SuppressWarnings("synthetic-access")
		private void
		crossScreen()
			throws InterruptedException
		{
			// y sits 32 pixels above the bottom of the window's inner area; w is the window width
			// plus 40, crossed in about 29 steps of step pixels.
			final Rectangle
			bounds = gui.getBounds();
			final Insets
			insets = gui.getInsets();
			final int
			y = (bounds.height - insets.top - insets.bottom - 32);
			final int
			w = (bounds.width + 40);
			final int
			step = w / 29;

			// Each animal starts further left of the window and gets (w + start distance) / step
			// steps; for width 540, w is 580 and step 20, so the first sheep gets 31 steps and the
			// wolf, moving 21 per step, gets 45.
			backPane.add(gui, sheepNormalR,    -40, y, step,     0, ( w +  40) / step);
			backPane.add(gui, sheepDollyR,     -80, y, step,     0, ( w +  80) / step);
			backPane.add(gui, sheepSalvadorR, -120, y, step,     0, ( w + 120) / step);
			backPane.add(gui, wolfR,          -300, y, step + 1, 0, ( w + 300) / step + 1);
		}

		@SuppressWarnings("static-method")
		private void
		rest()
			throws InterruptedException
		{
			// A plain 3-second pause that terminate can cut short by interrupting.
			Thread.sleep(3000);
		}

		/**
		 * Set true in run only when a back pane exists; terminate clears it.
		 */
		private boolean
		doRun;
	}

	/**
	 * Panel that crossScreen adds the animals to; set through setBackPane.
	 */
	private WatermarkedPanel
	backPane;

	private Component
	jumpCorner;
	private Point
	jumpPoint;

	/**
	 * Current animation thread, or null when none runs; read and written only while holding
	 * chaserLock.
	 */
	private Chaser
	chaser;
	private final Object
	chaserLock = new Object();

	private final JProgressBar
	filesDone  = new JProgressBar(),
	bytesDone  = new JProgressBar();
	private final JLabel
	files1K    = new JLabel(" "),
	bytes1K    = new JLabel(" "),
	filesFull  = new JLabel(),
	bytesFull  = new JLabel(),
	filesWasted = new JLabel(),
	bytesWasted = new JLabel(),
	filesPerSecond = new JLabel(),
	bytesPerSecond = new JLabel(),
	timeElapsed    = new JLabel(),
	timeRemaining  = new JLabel();

	/**
	 * Three frames per animal for each direction, filled by the loader thread started in the
	 * constructor and null until then.
	 */
	private final Image[]
	sheepNormalR    = new Image[3],
	sheepDollyR     = new Image[3],
	sheepSalvadorR  = new Image[3],
	wolfR           = new Image[3];
	private final Image[]
	sheepNormalL    = new Image[3],
	sheepDollyL     = new Image[3],
	sheepSalvadorL  = new Image[3],
	wolfL           = new Image[3];

	/**
	 * Set by init; elapsed time and rates are measured from it.
	 */
	private long
	startTime;
	private Path
	directory;
	private int
	totalFiles;
	private long
	totalBytes;
	/**
	 * Last percent written to the title; init sets it to -1.
	 */
	private int
	previousPercent;

	private final GUI
	gui;

	private static final boolean
	CHASE_ANIMATION_SUPPORTED = true;

	private static final long
	serialVersionUID = -5260185105503608194L;
}
