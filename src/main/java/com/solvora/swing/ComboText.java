/*
 * Keeps a most-recent-first history in the mutable model of an editable combo box. The constructor
 * puts an empty entry at index 0. It routes the editor's Enter and focus loss, as well as picks
 * from the dropdown, into add(), which moves an existing entry to index 1 or inserts a new one
 * there, then selects it. curIndex tracks the selected entry's model index, so committing empty
 * text can delete that entry. The listener methods and getText work on the editor's text component
 * rather than on the combo box itself.
 */
package com.solvora.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.MutableComboBoxModel;
import javax.swing.border.Border;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * Editable combo box that remembers entered text in its mutable model.
 * <p>
 * Index 0 of the model is always an empty entry. Text entered in the editor,
 * or an item picked from the dropdown list, is moved to index 1 so that the
 * most recently used entry comes first.
 */
public class ComboText extends JComboBox<String> {
    private static final long serialVersionUID = -1435525280466543560L;

    public ComboText(MutableComboBoxModel<String> model, int maximumRecent) {
        super(model);
        this.model = model;
        // Cached once for editorAction; the helper methods below call getEditor() again each time.
        editor = getEditor();
        // Only Renderer reads this, to color rows past this index; add() never trims the model to
        // it.
        maximumRemembered = maximumRecent;
        curIndex = 0;
        // The empty entry stays in front of every promotion, so the most recently added entry sits
        // at index 1.
        model.insertElementAt("", 0);
        if (PROMOTE_SELECTION) {
            editor.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        editorAction();
                    }
                });
            // Leaving the editor commits its text just as Enter does.
            editor.getEditorComponent().addFocusListener(
                new FocusListener() {
                    @Override
                    public void focusGained(FocusEvent e) {}

                    @Override
                    public void focusLost(FocusEvent e) {
                        editorAction();
                    }
                });
            addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The flag is set when the popup opens, so only selections made from the
                        // dropdown are promoted.
                        if (pickingFromList) {
                            String item = (String) getSelectedItem();
                            int size = model.getSize();
                            for (int i = 0; i < size; i++) {
                                if (item.equals(model.getElementAt(i))) {
                                    // Entries at index 0 and 1 stay put and anything further down
                                    // moves to 1; setSelectedItem fires this listener again, but
                                    // the item is then at index 1, so the nested call stops.
                                    if (i > 1) {
                                        model.removeElementAt(i);
                                        model.insertElementAt(item, curIndex = 1);
                                        setSelectedItem(item);
                                    }
                                    break;
                                }
                            }
                        }
                        // Cleared after every action event, so a later programmatic selection is
                        // not treated as a pick from the list.
                        pickingFromList = false;
                    }
                });
            addPopupMenuListener(
                new PopupMenuListener() {
                    @Override
                    public void popupMenuCanceled(PopupMenuEvent e) {}

                    @Override
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                        pickingFromList = true;
                    }

                    @Override
                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
                });
        }

    }

    /**
     * Attaches to the editor's document so the listener sees each edit; with an editor that is not
     * a text component the call does nothing.
     */
    public void addDocumentListener(DocumentListener l) {
        Component c = getEditor().getEditorComponent();
        if (c instanceof JTextComponent)
            ((JTextComponent) c).getDocument().addDocumentListener(l);
    }

    public void removeDocumentListener(DocumentListener l) {
        Component c = getEditor().getEditorComponent();
        if (c instanceof JTextComponent)
            ((JTextComponent) c).getDocument().removeDocumentListener(l);
    }

    /**
     * Focus listeners go to the editor's text component instead of the combo box; with any other
     * editor they are dropped.
     */
    @Override
    public void addFocusListener(FocusListener l) {
        Component c = getEditor().getEditorComponent();
        if (c instanceof JTextComponent)
            ((JTextComponent) c).addFocusListener(l);
    }

    @Override
    public void removeFocusListener(FocusListener l) {
        Component c = getEditor().getEditorComponent();
        if (c instanceof JTextComponent)
            ((JTextComponent) c).removeFocusListener(l);
    }

    /**
     * Returns the live editor text, which may not be in the history yet; finishEditing() records
     * it.
     */
    public String getText() {
        Component c = getEditor().getEditorComponent();
        if (c instanceof JTextComponent)
            return ((JTextComponent) c).getText();
        else return (String) getSelectedItem();
    }

    public void finishEditing() {
        editorAction();
    }

    /**
     * Keeps curIndex in step with selection by index, so a later empty commit removes the right
     * entry.
     */
    @Override
    public void setSelectedIndex(int index) {
        curIndex = index;
        super.setSelectedIndex(index);
    }

    private void editorAction() {
        add((String) editor.getItem());
    }

    /**
     * Items are added from last to first because each insert goes to index 1: [a, b, c] ends as
     * "", a, b, c.
     */
    public void add(List<String> items) {
        for (int i = items.size() - 1; i >= 0; --i)
            add(items.get(i));
    }

    public void add(String item) {
        // Index 0 holds "" and item is non-empty here, so only real entries can match; an entry
        // already at index 1 is neither moved nor reselected.
        if (!"".equals(item)) {
            int size = model.getSize();
            for (int i = 0; i < size; i++) {
                if (item.equals(model.getElementAt(i))) {
                    if (i > 1) {
                        model.removeElementAt(i);
                        model.insertElementAt(item, curIndex = 1);
                        setSelectedItem(item);
                    }
                    return;
                }
            }
            model.insertElementAt(item, curIndex = 1);
            setSelectedItem(item);
        } else {
            // Committing empty text deletes the entry at curIndex: after setSelectedIndex(3),
            // clearing the editor and pressing Enter removes entry 3; index 0 and out-of-range
            // values are left alone.
            if (curIndex > 0 && curIndex < model.getSize())
                model.removeElementAt(curIndex);
            setSelectedItem("");
            curIndex = 0;
        }
    }

    public class Renderer extends JLabel implements ListCellRenderer<String> {
        private static final long serialVersionUID = -9031887398642963679L;

        public Renderer() {
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends String> list, String value,
                                                                     int index,
                                                                     boolean isSelected,
                                                                     boolean hasFocus) {
            setText(value.toString());
            if (isSelected) {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            } else {
                setForeground(Color.black);
                // With maximumRecent 5, rows 1 to 5 get the normal color and row 6 onward the
                // warning color; row 0, the empty entry, gets the normal color.
                setBackground(index > maximumRemembered
                    ? warnColor : happyColor);
            }
            // Both borders are 1 pixel wide, so the focused cell's outline does not change the
            // cell's size.
            setBorder(hasFocus ? border1 : border0);
            return this;
        }
    }

    private static final Color happyColor = new Color(0xa8,0xe8,0xc6);
    private static final Color warnColor = new Color(0xde,0xa8,0xa8);
    private static final Border border0 = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    private static final Border border1 = BorderFactory.createLineBorder(Color.black, 1);

    private boolean pickingFromList;
    private int curIndex;
    private final int maximumRemembered;
    private final MutableComboBoxModel<String> model;

    /**
     * Because this is true, the constructor always installs the promotion listeners.
     */
    private static final boolean PROMOTE_SELECTION = true;

}
