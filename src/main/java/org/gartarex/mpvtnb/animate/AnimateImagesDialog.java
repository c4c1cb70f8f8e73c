/*
 * Shows an AnimateImagesPanel that fills the dialog's content pane and is laid out in
 * initComponents. The three-argument constructor passes its ImageInfoContainer to the panel and
 * then starts the panel's image creation thread. The two-argument constructor leaves the container
 * null and starts no thread. Closing the window disposes the dialog, and the dialog disposes the
 * panel before itself.
 */
package org.gartarex.mpvtnb.animate;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The class implement the dialog for the Animate Images
 *
 */
public class AnimateImagesDialog extends JDialog {
    ImageInfoContainer _imageInfoContainer;

    public AnimateImagesDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public AnimateImagesDialog(Frame parent,
            boolean modal,
            ImageInfoContainer imageInfoContainer) {
        super(parent, modal);
        // This must come before initComponents, because initComponents builds the panel from this
        // field.
        _imageInfoContainer = imageInfoContainer;
        initComponents();
        // The panel only exists after initComponents, so the thread cannot start any earlier.
        animateImagesPanel1.startImageCreateThread();
    }

    @Override
    public void dispose() {
        // The panel is released first, then the window's own resources.
        animateImagesPanel1.dispose();
        super.dispose();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        animateImagesPanel1 = new org.gartarex.mpvtnb.animate.AnimateImagesPanel(_imageInfoContainer);

        // Closing the window calls dispose, which also disposes the panel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(animateImagesPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(animateImagesPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pack();
    }
    private org.gartarex.mpvtnb.animate.AnimateImagesPanel animateImagesPanel1;
}
