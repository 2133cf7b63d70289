package com.solvora.swing;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Images from the class path, read at once so that their width and height are known.
 */
public class Images {
    private Images() {}

    /**
     * Returns null, after a note on stderr, when the resource is missing or unreadable.
     */
    public static Image getImage(String resource) {
        try (InputStream in = Images.class.getResourceAsStream(resource)) {
            if (in != null)
                return ImageIO.read(in);
        } catch (IOException x) {
            x.printStackTrace(System.err);
        }
        System.err.println("Missing image " + resource);
        return null;
    }

    public static Icon getIcon(String resource) {
        Image image = getImage(resource);
        return image == null ? null : new ImageIcon(image);
    }
}
