package com.solvora.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel of rows, each an optional label followed by a field that takes the remaining width.
 */
public class Form extends JPanel {
    private static final long serialVersionUID = 5788779209192851054L;

    /**
     * The insets are used for every cell.
     */
    public Form(Insets insets) {
        super(new GridBagLayout());
        this.insets = insets;
    }

    /**
     * A null label leaves the label cell of the row empty.
     */
    public void addRow(JComponent label, JComponent field) {
        if (label != null)
            add(label, new GridBagConstraints(0, rows, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.LINE_END,
                                              GridBagConstraints.NONE, insets, 0, 0));
        add(field, new GridBagConstraints(1, rows, 1, 1, 1.0, 0.0,
                                          GridBagConstraints.LINE_START,
                                          GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rows++;
    }

    private int rows;
    private final Insets insets;
}
