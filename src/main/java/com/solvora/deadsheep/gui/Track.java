/*
 * Turns a list of entries into a stream of sprite positions, one per call to advance(). The add
 * overloads append entries and collapse back-to-back Steps or Delay entries into the last one
 * added. advance() walks the entries with index, and next() interpolates between the from and to
 * nodes, returning one shared Event whose x/y is the new position and dx/dy the one before it.
 * Node coordinates are resolved against the frame's current bounds on every step, so resizing
 * shifts edge-relative targets. Once advance() has returned null, only resetPosition() makes the
 * track play again.
 */
package com.solvora.deadsheep.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A sequence of entries that a sprite follows: target positions (Node), the
 * number of steps used to move between two positions (Steps), pauses (Delay)
 * and changes of the sprite's mode (Special).
 * <p>
 * A Node's coordinates may be measured from the right and/or bottom edge of
 * the window instead of the left and/or top edge.
 */
@SuppressWarnings("javadoc")
public class Track {
    public static class Node extends Entry {
        public Node(int x, int y, boolean fromRight, boolean fromBottom) {
            this.x = x;
            this.y = y;
            this.fromRight = fromRight;
            this.fromBottom = fromBottom;
        }

        @Override
        public String toString() {
            // A '|' after x marks a right-edge offset and '_' after y a bottom-edge one, so
            // Node(10, 10, true, false) prints as [Node:10|,10].
            return new StringBuilder("[Node:")
                .append(x)
                .append(fromRight ? "|" : "")
                .append(",")
                .append(y)
                .append(fromBottom ? "_" : "")
                .append("]")
                .toString();
        }

        final int x, y;
        final boolean fromRight, fromBottom;
    }

    public static class Steps extends Entry {
        Steps(int steps) {
            this.steps = steps;
        }

        @Override
        public String toString() {
            return new StringBuilder("[Steps:")
                .append(steps)
                .append("]")
                .toString();
        }

        final int steps;
    }

    public static class Delay extends Entry {
        Delay(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public String toString() {
            return new StringBuilder("[Delay:")
                .append(delayMillis)
                .append("]")
                .toString();
        }

        final long delayMillis;
    }

    public static class Special extends Entry {
        Special(Event.Type type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return new StringBuilder("[Special:")
                .append(type)
                .append("]")
                .toString();
        }

        final Event.Type type;
    }

    private static class Entry {

    }

    /**
     * type is the sprite mode, x/y the position just reached, and dx/dy the absolute position
     * reported before it, not a difference.
     */
    public static class Event {
        public enum Type {
            RUN, CROUCH, JUMP_UP, JUMP_DOWN, FALL, SINK
        }

        public Type type;
        public int x, y, dx, dy;
    }

    /**
     * Every non-null value from advance() is this same instance, so a caller that keeps it sees it
     * change on the next call.
     */
    private final Event event = new Event();

    public static void main(String[] argv) {
        // A one-element array lets the anonymous panel read the event that the loop below replaces
        // on each step.
        final Event[] event = new Event[1];
        JPanel p = new JPanel() {
            private static final long serialVersionUID = 8554057238776022442L;

            @Override
            public void paintComponent(Graphics g) {
                Rectangle r = getBounds();
                g.setColor(getBackground());
                g.fillRect(r.x, r.y, r.width, r.height);
                Event e;
                if ((e = event[0]) != null) {
                    g.setColor(getForeground());
                    // Draws a 10-pixel dot centered on the event position.
                    g.fillOval(e.x - 5, e.y - 5, 10, 10);
                }
            }
        };

        p.setOpaque(true);
        p.setForeground(Color.red);
        p.setBackground(Color.black);

        JFrame f = new JFrame("Track Test");
        f.setContentPane(p);
        f.setSize(640, 480);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);

        Track track = new Track(f);

        // The first Node only sets the start point, and Steps(100) is read after it, so the first
        // move takes 100 steps; CROUCH and JUMP_UP each yield one event without moving.
        track.add(new Steps(20))
            .add(new Node(10, 30, false, true))
            .add(new Steps(100))
            .add(new Node(300, 50, false, true))
            .add(new Special(Event.Type.CROUCH))
            .add(new Delay(1000L))
            .add(new Special(Event.Type.JUMP_UP))
            .add(new Steps(50))
            .add(new Node(500, 300, false, true))
            .add(new Steps(15))
            .add(new Node(10, 10, true, false));

        // Starts as null to match the event's initial null type, so nothing prints until the first
        // move ends and sets RUN.
        Event.Type oldType = null;
        for (;;) {
            track.resetPosition();
            while ((event[0] = track.advance()) != null) {
                if (oldType != event[0].type)
                    System.out.println("Sprite mode: " + ((oldType = event[0].type)));
                p.repaint();
                try {
                    // This gives about 15 frames per second; the Delay entry adds its 1000 ms on
                    // top because advance() sleeps inside the call.
                    Thread.sleep(67L);
                } catch (InterruptedException e) {}
            }
            System.out.println("FINISHED");
        }
    }

    public Track(JFrame gui) {
        this.gui = gui;
        resetPosition();
    }

    /**
     * Rewinds to the first entry with a default of 5 steps per move and clears both nodes, so the
     * next advance() starts reading entries from scratch.
     */
    void resetPosition() {
        index = 0;
        delay = 0L;
        steps = 5;
        stepIndex = Integer.MAX_VALUE;
        from = to = null;
    }

    /**
     * Advance the sprite by one step.
     *
     * @return the current event, whose dx/dy hold the previous position, or
     * null once the track is finished.
     */
    Event advance() {
        // Continues the current move; when next() returns null, or no move is active, the loop
        // reads entries until one yields an event.
        Event result = to == null ? null : next();
        if (result == null) {
            while (index < entries.size()) {
                Entry entry = entries.get(index++);
                if (entry instanceof Node) {
                    // The first Node read only fixes the start point and yields no event; each
                    // later Node starts a move from the previous target.
                    if (from == null) {
                        from = (Node) entry;
                    } else {
                        if (to != null)
                            from = to;
                        to = (Node) entry;
                        stepIndex = 0;
                        // Step 0 of a move reports the start point itself, so the previous target
                        // is shown once before the sprite heads for the new one.
                        result = next();
                        break;
                    }
                } else if (entry instanceof Delay) {
                    try {
                        // Blocks the calling thread for the whole pause inside this one call; an
                        // interrupt just ends the pause early.
                        Thread.sleep(((Delay) entry).delayMillis);
                    } catch (InterruptedException e) {}
                } else if (entry instanceof Steps) {
                    // This is reached only after the current move has finished, so the new count
                    // applies from the next move.
                    steps = ((Steps) entry).steps;
                } else if (entry instanceof Special) {
                    // A mode change yields one event at the current position: dx/dy equal x/y, so
                    // the sprite stays still for this step.
                    event.dx = event.x;
                    event.dy = event.y;
                    result = event;
                    // The mode stays in force until next() completes a move and sets RUN.
                    event.type = ((Special) entry).type;
                    break;
                } else System.err.println("Unrecognized Entry type: " + entry.getClass().getName());
            }
            // A target is reached as step 0 of the next move, so the last one gets a move of its
            // own that goes nowhere.
            if (result == null && to != null) {
                from = to;
                to = null;
                stepIndex = 0;
                result = next();
            }
        }
        return result;
    }

    private Event next() {
        // Bounds are read on every step, so an x of 10 measured from the right resolves to 630 in
        // a 640-wide frame.
        Rectangle r = gui.getBounds();
        int x1 = from.fromRight ? r.width - from.x : from.x;
        int y1 = from.fromBottom ? r.height - from.y : from.y;
        event.dx = x;
        event.dy = y;
        Event result;
        // Step 0 reports the start point and steps 1 to steps-1 interpolate; the target itself is
        // reported only as step 0 of the following move.
        if (stepIndex == 0) {
            event.x = x = x1;
            event.y = y = y1;
            result = event;
            ++stepIndex;
        } else if (stepIndex < steps) {
            int x2 = to.fromRight ? r.width - to.x : to.x;
            int y2 = to.fromBottom ? r.height - to.y : to.y;
            // Each step adds stepIndex times the per-step slope, truncated toward zero: going from
            // x 0 to 100 in 4 steps gives 0, 25, 50, 75.
            double xSlope = (double) (x2 - x1) / steps;
            double ySlope = (double) (y2 - y1) / steps;
            event.x = x = x1 + (int) (stepIndex * xSlope);
            event.y = y = y1 + (int) (stepIndex * ySlope);
            result = event;
            ++stepIndex;
            // After the last interpolated step the mode reverts to RUN; a count of 1 or less never
            // gets here, so that move keeps its mode.
            if (stepIndex >= steps)
                event.type = Event.Type.RUN;
        } else result = null;
        return result;
    }

    Track add(Node node) {
        entries.add(node);
        return this;
    }

    /**
     * Consecutive Steps entries collapse, so only the last one added is kept.
     */
    Track add(Steps steps) {
        if (!entries.isEmpty()) {
            int lastIndex = entries.size() - 1;
            if (entries.get(lastIndex) instanceof Steps)
                entries.set(lastIndex, steps);
            else entries.add(steps);
        } else entries.add(steps);
        return this;
    }

    /**
     * Consecutive Delay entries do not add up: Delay(500) followed by Delay(1000) leaves a single
     * 1000 ms pause.
     */
    Track add(Delay delay) {
        if (!entries.isEmpty()) {
            int lastIndex = entries.size() - 1;
            if (entries.get(lastIndex) instanceof Delay)
                entries.set(lastIndex, delay);
            else entries.add(delay);
        } else entries.add(delay);
        return this;
    }

    Track add(Special special) {
        entries.add(special);
        return this;
    }

    /**
     * x/y hold the last reported position, index the next entry to read, steps the current step
     * count and stepIndex the next step of the current move.
     */
    int x, y, prevX, prevY, index, steps, stepIndex;
    long delay;
    Node from, to;
    private final List<Entry> entries = new ArrayList<>();
    private final JFrame gui;
}
