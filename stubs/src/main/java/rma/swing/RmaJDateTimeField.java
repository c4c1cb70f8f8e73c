// Replacement for the rma.swing library type of the same name, written from its callers in this project.
package rma.swing;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A text field holding a date and time in the format of getDateFormat() (by default the one given
 * to the constructor, else "ddMMMyyyy HHmm"). getDate parses the text; on leaving the field the text
 * is validated, with an error message when setShowErrorMsg(true).
 */
public class RmaJDateTimeField extends JTextField {
    private String _format = "ddMMMyyyy HHmm";
    private boolean _showErrorMsg = true;

    public RmaJDateTimeField() {
        this(null, null);
    }

    public RmaJDateTimeField(String formattedDate, String dateFormatString) {
        super(formattedDate == null ? "" : formattedDate, 14);
        if (dateFormatString != null) {
            _format = dateFormatString;
        }
        setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                return validateData(false);
            }

            @Override
            public boolean shouldYieldFocus(JComponent source, JComponent target) {
                return validateData(_showErrorMsg);
            }
        });
    }

    /** The format the text is read and written in. */
    public DateFormat getDateFormat() {
        return new SimpleDateFormat(_format);
    }

    public void setShowErrorMsg(boolean show) {
        _showErrorMsg = show;
    }

    /** The date in the text, or null when the text is not a date. */
    public Date getDate() {
        return parse(getText());
    }

    private Date parse(String text) {
        try {
            DateFormat f = getDateFormat();
            f.setLenient(false);
            return f.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Text that is not a date, such as a form designer's placeholder, leaves the field empty. */
    @Override
    public void setText(String text) {
        // _format is still null while JTextField's constructor sets the initial text.
        super.setText(_format == null || text == null || text.trim().isEmpty() || parse(text) != null ? text : "");
    }

    /** Shows the date in the field's format; null empties the field. */
    public void setDate(Date date) {
        setText(date == null ? "" : getDateFormat().format(date));
    }

    /** The document of the text, to listen for edits. */
    public Document getDateDocument() {
        return getDocument();
    }

    /** True when the text is empty or a date; otherwise false, with a message when showErrorMsg. */
    protected boolean validateData(boolean showErrorMsg) {
        if (getText().trim().isEmpty() || getDate() != null) {
            return true;
        }
        if (showErrorMsg) {
            JOptionPane.showMessageDialog(this, "'" + getText() + "' is not a date and time of the form "
                    + (getDateFormat() instanceof SimpleDateFormat ? ((SimpleDateFormat) getDateFormat()).toPattern() : _format),
                    "Invalid date", JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }
}
