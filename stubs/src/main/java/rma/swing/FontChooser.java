// Replacement for the rma.swing library type of the same name, written from its callers in this project.
package rma.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * A dialog for choosing a font family, style and size, with a preview. A modal chooser is shown by
 * its constructor; getSelectedFont then gives the chosen font, or null when it was cancelled.
 */
public class FontChooser extends JDialog {
    private static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};
    private final JList<String> _family = new JList<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private final JComboBox<String> _style = new JComboBox<>(STYLES);
    private final JSpinner _size = new JSpinner(new SpinnerNumberModel(12, 1, 200, 1));
    private final JLabel _preview = new JLabel("AaBbYyZz 0123", SwingConstants.CENTER);
    private Font _selected;

    public FontChooser(Dialog owner, String title, boolean modal, Font font) {
        super(owner, title, modal);
        init(font);
    }

    public FontChooser(Frame owner, String title, boolean modal, Font font) {
        super(owner, title, modal);
        init(font);
    }

    private void init(Font font) {
        _family.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (font != null) {
            _family.setSelectedValue(font.getFamily(), true);
            _style.setSelectedIndex(font.getStyle() & 3);
            _size.setValue(font.getSize());
        }
        _family.addListSelectionListener(e -> preview());
        _style.addActionListener(e -> preview());
        _size.addChangeListener(e -> preview());
        JPanel controls = new JPanel(new GridLayout(2, 1));
        controls.add(_style);
        controls.add(_size);
        JPanel center = new JPanel(new BorderLayout());
        center.add(new JScrollPane(_family), BorderLayout.CENTER);
        center.add(controls, BorderLayout.EAST);
        center.add(_preview, BorderLayout.SOUTH);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            _selected = current();
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> {
            _selected = null;
            dispose();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(420, 320);
        setLocationRelativeTo(getOwner());
        preview();
        if (isModal()) {
            setVisible(true);
        }
    }

    private Font current() {
        String family = _family.getSelectedValue() != null ? _family.getSelectedValue() : Font.DIALOG;
        return new Font(family, _style.getSelectedIndex(), (Integer) _size.getValue());
    }

    private void preview() {
        _preview.setFont(current());
    }

    public Font getSelectedFont() {
        return _selected;
    }
}
