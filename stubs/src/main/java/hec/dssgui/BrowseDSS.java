// Replacement (plain stand-in) for the hec.dssgui library type of the same name, written from its callers in this project.
package hec.dssgui;

import hec.heclib.dss.HecDss;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Stand-in DSS browser: choose a DSS file, pick pathnames from its catalog, and close with
 * "Select" (the picks become the selected pathnames) or "Cancel" (nothing selected).
 */
public class BrowseDSS extends JDialog {
    private String _directory;
    private String _file;
    private final JLabel _fileLabel = new JLabel("No DSS file");
    private final JList<String> _paths = new JList<>();
    private DataReferenceSet _selected = new DataReferenceSet();

    public BrowseDSS(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton open = new JButton("Open DSS File...");
        open.addActionListener(e -> chooseFile());
        JPanel top = new JPanel(new BorderLayout());
        top.add(open, BorderLayout.WEST);
        top.add(_fileLabel, BorderLayout.CENTER);
        JButton select = new JButton("Select");
        select.addActionListener(e -> {
            _selected = new DataReferenceSet();
            for (String p : _paths.getSelectedValuesList()) {
                _selected.add(new DataReference(_file, p));
            }
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> {
            _selected = new DataReferenceSet();
            dispose();
        });
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(select);
        bottom.add(cancel);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(_paths), BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        setSize(600, 400);
    }

    /** The folder the file chooser starts in. */
    public void setDirectory(String directory) {
        _directory = directory;
    }

    public DataReferenceSet getSelectedPathnames() {
        return _selected;
    }

    private void chooseFile() {
        JFileChooser fc = new JFileChooser(_directory);
        fc.setFileFilter(new FileNameExtensionFilter("DSS files", "dss"));
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = fc.getSelectedFile();
        _directory = f.getParent();
        try {
            HecDss dss = HecDss.open(f.getPath(), true);
            try {
                Vector<String> v = dss.getCatalogedPathnames(null);
                _paths.setListData(v);
            } finally {
                dss.done();
            }
            _file = f.getPath();
            _fileLabel.setText(" " + _file);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Cannot read " + f + ": " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
