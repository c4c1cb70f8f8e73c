/*
 * Wraps an ObjectOrderingControl in a dialog with OK and Cancel buttons, so a caller can show a
 * list of IOrderingSupport objects for reordering and then read the result back. The constructor
 * stores the list and the active-column flag before calling initComponents, because the control is
 * built from those fields there. A caller shows the dialog, which blocks in setVisible when modal
 * until a button disposes it. It then checks getExitOption and reads getOrderedObjects. The
 * remaining setters pass labels and data straight to the control.
 */
package org.gartarex.mpvtgui.dialogs.helpers;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtutil.interfaces.IOrderingSupport;

public class ObjectOrderingDialog extends JDialog {

    /**
     * Stays -1 until a button is pressed, and remains -1 when the window is closed from its title
     * bar, because DISPOSE_ON_CLOSE sets no option; otherwise it holds JOptionPane.OK_OPTION or
     * CANCEL_OPTION.
     */
    private int _exitOption = -1;
    private List<IOrderingSupport> _objectsToOrder;
    private boolean _includeActiveColumn;
    private ObjectOrderingControl _objectOrderingControl;
    private JButton jButtonCancel;
    private JButton jButtonOK;

    public ObjectOrderingDialog(
            java.awt.Window parent, boolean modal, String title,
            List<IOrderingSupport> objectsToOrder, boolean includeActiveColumn) {
        // A true modal flag picks APPLICATION_MODAL, which blocks the rest of the application
        // while the dialog is shown; false gives a modeless window.
        super(parent, title,
                modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        _objectsToOrder = objectsToOrder;
        _includeActiveColumn = includeActiveColumn;
        initComponents();
    }

    private void initComponents() {

        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        // Must be created after the constructor has assigned the list and the flag; if it were
        // created earlier it would receive null and false.
        _objectOrderingControl = new ObjectOrderingControl(_objectsToOrder, _includeActiveColumn);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        // Horizontally, a stretchable gap of at least 260 pixels pushes the two buttons to the
        // right edge, and the ordering control fills the full width on its own row above them.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap(260, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonCancel)
                        .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(_objectOrderingControl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Gives OK and Cancel the same width, taken from the wider of the two.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(_objectOrderingControl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButtonCancel)
                                .addComponent(jButtonOK))
                        .addContainerGap())
        );

        // Sizes the window to the preferred sizes of the control and buttons.
        pack();
    }

    /**
     * Records the option before dispose, so the value is ready as soon as a modal setVisible call
     * returns.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        _exitOption = javax.swing.JOptionPane.OK_OPTION;
        dispose();
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        _exitOption = javax.swing.JOptionPane.CANCEL_OPTION;
        dispose();
    }

    public int getExitOption() {
        return _exitOption;
    }

    public void setExitOption(int option) {
        _exitOption = option;
    }

    /**
     * Delegates to the control and keeps no list of its own; the method can also be called after
     * Cancel, so the caller should check getExitOption first.
     */
    public List<IOrderingSupport> getOrderedObjects() {
        return _objectOrderingControl.getOrderedData();
    }

    public void setOrderedObjects(ArrayList<IOrderingSupport> objects) {
        _objectOrderingControl.setOrderedData(objects);
    }

    public void setColumnLabels(String column1, String column2) {
        _objectOrderingControl.setColumnLabels(column1, column2);
    }

    public void setButtonLabels(String[] labels) {
        _objectOrderingControl.setButtonLabels(labels);
    }
}
