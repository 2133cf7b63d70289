package com.solvora.swing;

import com.solvora.Settings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Combo box of remembered paths with a button that picks a path in a file chooser.
 */
public class FilePicker extends JPanel {
    private static final long serialVersionUID = 7153243502689296008L;

    /**
     * With prefs and key both non-null, the remembered paths are loaded from the list stored
     * beside key, and saveComboText stores them back.
     */
    public FilePicker(boolean editable, final int fileSelectionMode, Settings prefs, String key) {
        super(new BorderLayout());
        setOpaque(false);
        this.prefs = prefs;
        this.key = key;
        comboText = new ComboText(new DefaultComboBoxModel<String>(), MAXIMUM_RECENT);
        comboText.setEditable(editable);
        if (prefs != null && key != null) {
            List<String> items = prefs.get(key, null, null);
            // Adding the list in order leaves its first item, the most recent path, selected.
            if (items != null)
                comboText.add(items);
        }
        button = new JButton("\u2026");
        button.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JFileChooser chooser = new JFileChooser();
                    chooser.setFileSelectionMode(fileSelectionMode);
                    String text = comboText.getText();
                    if (text != null && text.length() > 0)
                        chooser.setSelectedFile(new File(text));
                    if (chooser.showOpenDialog(FilePicker.this) == JFileChooser.APPROVE_OPTION)
                        comboText.add(chooser.getSelectedFile().getPath());
                }
            });
        add("Center", comboText);
        add("East", button);
    }

    public ComboText getComboText() {
        return comboText;
    }

    public JTextField getJTextField() {
        return (JTextField) comboText.getEditor().getEditorComponent();
    }

    /**
     * Stores the current text under key and the remembered paths, without the empty entry, beside
     * it. Does nothing without prefs and key.
     */
    public void saveComboText() {
        if (prefs != null && key != null) {
            // Commits a typed path, so it is kept with the others.
            comboText.finishEditing();
            prefs.put(key, comboText.getText());
            ComboBoxModel<String> model = comboText.getModel();
            List<String> items = new ArrayList<String>();
            for (int i = 1; i < model.getSize(); i++)
                items.add(model.getElementAt(i));
            prefs.put(key, items, null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        comboText.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    private final ComboText comboText;
    private final JButton button;
    private final Settings prefs;
    private final String key;

    private static final int MAXIMUM_RECENT = 10;
}
