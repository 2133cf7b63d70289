package com.solvora.swing;

import com.solvora.ComparableRange.Comparator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Two bounds of a range, one per row. Each row has a check box that enables the bound, a choice of
 * comparator and the editor for the bound's value.
 */
public class RangeEditor extends JPanel {
    private static final long serialVersionUID = -4308989943107167350L;

    /**
     * Offers every comparator, labelled by its name.
     */
    public RangeEditor(JComponent first, JComponent second) {
        this(first, second, allComparators());
    }

    /**
     * Offers only the comparators in labels, in the map's order.
     */
    public RangeEditor(JComponent first, JComponent second, Map<Comparator, String> labels) {
        super(new GridBagLayout());
        setOpaque(false);
        comparators = new ArrayList<Comparator>(labels.keySet());
        firstEditor = first;
        secondEditor = second;
        firstBox = new JCheckBox();
        secondBox = new JCheckBox();
        firstBox.setOpaque(false);
        secondBox.setOpaque(false);
        firstCombo = new JComboBox<String>(labels.values().toArray(new String[0]));
        secondCombo = new JComboBox<String>(labels.values().toArray(new String[0]));
        ItemListener listener =
            new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    updateEnabled();
                }
            };
        firstBox.addItemListener(listener);
        secondBox.addItemListener(listener);
        addRow(0, firstBox, firstCombo, first);
        addRow(1, secondBox, secondCombo, second);
        updateEnabled();
    }

    public void setFirstEnabled(boolean enabled) {
        firstBox.setSelected(enabled);
    }

    public boolean isFirstEnabled() {
        return firstBox.isSelected();
    }

    public void setSecondEnabled(boolean enabled) {
        secondBox.setSelected(enabled);
    }

    public boolean isSecondEnabled() {
        return secondBox.isSelected();
    }

    /**
     * A comparator that is not offered leaves the choice as it is.
     */
    public void setFirstComparator(Comparator c) {
        if (comparators.contains(c))
            firstCombo.setSelectedIndex(comparators.indexOf(c));
    }

    public Comparator getFirstComparison() {
        return comparators.get(firstCombo.getSelectedIndex());
    }

    public void setSecondComparator(Comparator c) {
        if (comparators.contains(c))
            secondCombo.setSelectedIndex(comparators.indexOf(c));
    }

    public Comparator getSecondComparison() {
        return comparators.get(secondCombo.getSelectedIndex());
    }

    public JComponent getFirstEditor() {
        return firstEditor;
    }

    public JComponent getSecondEditor() {
        return secondEditor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateEnabled();
    }

    /**
     * The combo and editor of a bound are enabled only while the panel and the bound's check box
     * both are.
     */
    private void updateEnabled() {
        boolean enabled = isEnabled();
        firstBox.setEnabled(enabled);
        secondBox.setEnabled(enabled);
        firstCombo.setEnabled(enabled && firstBox.isSelected());
        firstEditor.setEnabled(enabled && firstBox.isSelected());
        secondCombo.setEnabled(enabled && secondBox.isSelected());
        secondEditor.setEnabled(enabled && secondBox.isSelected());
    }

    /**
     * The editor column takes the spare width, so the editor keeps its own size at the left.
     */
    private void addRow(int row, JCheckBox box, JComboBox<String> combo, JComponent editor) {
        Insets insets = new Insets(0, 0, 0, 4);
        add(box, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                                        GridBagConstraints.NONE, insets, 0, 0));
        add(combo, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                                          GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(editor, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
                                           GridBagConstraints.NONE, insets, 0, 0));
    }

    private static Map<Comparator, String> allComparators() {
        Map<Comparator, String> labels = new LinkedHashMap<Comparator, String>();
        for (Comparator c : Comparator.values())
            labels.put(c, c.name());
        return labels;
    }

    private final List<Comparator> comparators;
    private final JCheckBox firstBox;
    private final JCheckBox secondBox;
    private final JComboBox<String> firstCombo;
    private final JComboBox<String> secondCombo;
    private final JComponent firstEditor;
    private final JComponent secondEditor;
}
