/*
 * A panel for editing an output filename pattern that shows a live sample of the filename the
 * pattern produces. The constructor fixes two sample dates, builds the components, and puts the
 * pattern into the pattern field as an absolute path. It then registers a document listener, so
 * every edit of that field rebuilds the sample through PatternMatch.getStringFromPattern with the
 * same two dates. The default button puts the default pattern back, and getFilenamePattern hands
 * the current field text to callers.
 */
package org.gartarex.mpvtgui.dialogs.filesavers;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.gartarex.mpvtutil.util.PatternMatch;

@SuppressWarnings("serial")
public class TinFileSaveProj extends JPanel {
    /**
     * The default pattern is never shown as written: the constructor and the default button both
     * pass it through File.getAbsolutePath, so it is resolved against the current working
     * directory first.
     */
    public final static String DEFAULTPATTERN = "%s:yyyyMMddHHmm%.%e:yyyyMMddHHmm%.tin";
    /**
     * Both sample dates are fixed once in the constructor, so the same pattern always gives the
     * same sample however often the field is edited.
     */
    private final Date _sampleDate1;
    private final Date _sampleDate2;

    private JButton jButtonSetDefaultPattern;
    public JLabel jLabelFilenamePattern;
    private JLabel jLabelSampleFilename;
    public JTextField jTextFieldFilenamePattern;
    private JTextField jTextFieldSampleFilename;

    public TinFileSaveProj() {
        this(null, null, null);
    }
    
    /**
     * Creates the panel with the given filename pattern and the dates used to build the sample filename.
     * @param filenamePattern pattern to show, or null for the default pattern
     * @param sampleDate1 start date of the sample, or null for one hour before sampleDate2
     * @param sampleDate2 end date of the sample, or null for now
     */
    public TinFileSaveProj(String filenamePattern, Date sampleDate1, Date sampleDate2) {
        super();
        // sampleDate2 is resolved first because the default for sampleDate1 is derived from it:
        // 1000*60*60 = 3,600,000 ms, so a null sampleDate1 becomes exactly one hour before the
        // resolved sampleDate2.
        _sampleDate2 = sampleDate2 == null ? new Date() : sampleDate2;
        _sampleDate1 = sampleDate1 == null ? new Date(_sampleDate2.getTime()-1000*60*60) : sampleDate1;
        // initComponents must run before the text field is touched; the placeholder pattern and
        // sample text it sets are replaced by the next steps.
        initComponents();
        // A relative pattern is turned into an absolute path, so a bare name like the default gets
        // the working directory prefixed before the user sees it.
        jTextFieldFilenamePattern.setText(filenamePattern==null ? new File(DEFAULTPATTERN).getAbsolutePath() : new File(filenamePattern).getAbsolutePath());
        // All three document callbacks rebuild the sample. The listener is added after the initial
        // setText, so that first set triggers no callback.
        jTextFieldFilenamePattern.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { setSamplePattern(); }
            @Override public void removeUpdate(DocumentEvent e) { setSamplePattern(); }
            @Override public void changedUpdate(DocumentEvent e) { setSamplePattern(); }
        });
        // This explicit call is what fills the sample field for the initial pattern, because the
        // listener was not yet attached when the text was set.
        setSamplePattern();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelSampleFilename = new JLabel();
        jTextFieldSampleFilename = new JTextField();
        jButtonSetDefaultPattern = new JButton();
        jLabelFilenamePattern = new JLabel();
        jTextFieldFilenamePattern = new JTextField();

        setPreferredSize(new Dimension(495, 54));

        jLabelSampleFilename.setText("Sample output filename:");

        jTextFieldSampleFilename.setEditable(false);
        // This placeholder sample is overwritten by setSamplePattern before the constructor
        // returns.
        jTextFieldSampleFilename.setText("C:\\studies\\red\\hmr52\\align240-18Jul2013_0100.tin");
        jTextFieldSampleFilename.setToolTipText("This shows a sample of the filename that would be created for the given file pattern.");

        jButtonSetDefaultPattern.setText("Default pattern");
        jButtonSetDefaultPattern.setToolTipText("Press this to set the fileanme pattern back to default");
        jButtonSetDefaultPattern.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSetDefaultPatternActionPerformed(evt);
            }
        });

        jLabelFilenamePattern.setText("Output file pattern:");

        // This placeholder pattern is replaced by the constructor with the caller's pattern or the
        // default.
        jTextFieldFilenamePattern.setText("%l%b%ddMMMyyyy_HHmm%.%e");
        jTextFieldFilenamePattern.setToolTipText("<html>Use a Java Date format string to act as a placeholder for the filename.<br>\nAn example would be as %ddMMMyyyy%<br>\nIt is possible to segregate the images into different directories<br>\nby using a format string such as 'C:\\%yyyy_MM%\\%ddMMMyyyyHHmm%</html>\n");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabelSampleFilename, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFilenamePattern))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jTextFieldFilenamePattern)
                    .addComponent(jTextFieldSampleFilename))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonSetDefaultPattern))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jTextFieldFilenamePattern, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFilenamePattern)
                    .addComponent(jButtonSetDefaultPattern))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelSampleFilename)
                    .addComponent(jTextFieldSampleFilename, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * setText already fires the document listener, which rebuilds the sample. The explicit call
     * then recomputes it once more from the final text.
     */
    private void jButtonSetDefaultPatternActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSetDefaultPatternActionPerformed
        jTextFieldFilenamePattern.setText(new File(DEFAULTPATTERN).getAbsolutePath());
        setSamplePattern();
    }//GEN-LAST:event_jButtonSetDefaultPatternActionPerformed

    /**
     * Rebuilds the sample from the field text and the two fixed dates. A null result from
     * PatternMatch is shown as "invalid pattern" instead of an empty field.
     */
    private void setSamplePattern() {
        String s = PatternMatch.getStringFromPattern(jTextFieldFilenamePattern.getText(), _sampleDate1, _sampleDate2);
        jTextFieldSampleFilename.setText(s==null ? "invalid pattern" : s);
    }

    /**
     * Returns the field text as it stands, in its absolute-path form. It is not checked, so it can
     * be a pattern the sample field marks as invalid.
     */
    public String getFilenamePattern() {
        return jTextFieldFilenamePattern.getText();
    }

}
