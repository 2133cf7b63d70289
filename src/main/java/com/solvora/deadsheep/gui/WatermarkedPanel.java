/*
 * Paints a white panel with a scaled background image and animated sprites on top. When add()
 * brings the sprite list from empty to one, it starts a low-priority daemon thread. That thread
 * repaints, waits about 67 ms, moves each sprite and drops expired ones, and it ends once the list
 * is empty. The sprites list is the lock shared by painting, adding and the animation loop.
 */
package com.solvora.deadsheep.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

@SuppressWarnings("javadoc")
public class WatermarkedPanel extends JPanel {
    private static final long serialVersionUID = -7846292812969899302L;

    public WatermarkedPanel(Image image) {
        super(new BorderLayout());
        this.image = image;
        // These source dimensions select the whole image in drawImage below; getWidth and
        // getHeight return -1 while the image size is not yet known.
        w = image.getWidth(null);
        h = image.getHeight(null);
        setOpaque(true);
        setBackground(Color.white);
    }

    @Override
    public void paintComponent(Graphics g) {
        try {
            super.paintComponent(g);
        } catch (ClassCastException e) {}
        Rectangle r = getBounds();
        g.setColor(getBackground());
        g.fillRect(0, 0, r.width, r.height);
        // Scales the image to a square whose side is the panel's longer side and centers it, so
        // the panel is covered and the overflow is cut off: an 800x600 panel gives s = 800, x = 0,
        // y = -100.
        int s = Math.max(r.width, r.height);
        int x = (r.width - s) / 2;
        int y = (r.height - s) / 2;
        g.drawImage(image, x, y, x + s, y + s, 0, 0, w, h, null);
        // Holding the lock while drawing keeps the animation thread from moving or removing
        // sprites mid-paint.
        synchronized (sprites) {
            for (Sprite sprite : sprites) {
                Image spriteImage = sprite.imageSequence[sprite.sequence];
                g.drawImage(spriteImage, sprite.x, sprite.y, null);
            }
        }
    }

    void add(JFrame frame, Image[] imageSequence, int x, int y, int dx, int dy, int timeToLive) {
        synchronized (sprites) {
            sprites.add(new Sprite(imageSequence, x, y, dx, dy, timeToLive));
            // Only the first sprite after the list was empty starts a thread; the loop tests for
            // emptiness under the same lock, so at most one loop is running.
            if (sprites.size() == 1) {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        synchronized (sprites) {
                            while (sprites.size() > 0) {
                                repaint();
                                try {
                                    // wait releases the lock, so add() and paintComponent can get
                                    // in between ticks.
                                    sprites.wait(67L);
                                    List<Sprite> dead = null;
                                    for (Sprite s : sprites) {
                                        if (!s.advance()) {
                                            if (dead == null)
                                                dead = new ArrayList<>();
                                            dead.add(s);
                                        }
                                    }
                                    // Dead sprites are removed after the loop, because removing
                                    // them while iterating would throw
                                    // ConcurrentModificationException.
                                    if (dead != null)
                                        for (Sprite s : dead)
                                            sprites.remove(s);
                                } catch (InterruptedException e) {}
                            }
                        }
                    }

                };
                t.setPriority(Thread.MIN_PRIORITY);
                t.setDaemon(true);
                t.start();
            }
        }
    }

    private class Sprite {
        Sprite(Image[] imageSequence, int x, int y, int dx, int dy, int timeToLive) {
            this.imageSequence = imageSequence;
            this.x = x;
            this.y = y;
            this.dx = dx;
            this.dy = dy;
            ttl = timeToLive;
        }

        boolean advance() {
            // The tick that removes the sprite also counts: with 3 the sprite moves twice and is
            // dropped on the third tick, and with 1 or less it is dropped on the first.
            --ttl;
            if (ttl <= 0)
                return false;
            x += dx;
            y += dy;
            ++sequence;
            // The frame index wraps so the image sequence repeats.
            if (sequence >= imageSequence.length)
                sequence = 0;
            return true;
        }

        private int sequence = 0, x, y, ttl;
        private final Image[] imageSequence;
        private final int dx, dy;
    }

    private final Image image;
    private final int w, h;
    private final List<Sprite> sprites = new ArrayList<>();
}
