// Replacement for the hec.util library type of the same name, written from its callers in this project.
package hec.util;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/** A field for a date and time: a spinner in "ddMMMyyyy HHmm" form, stepping by minutes. */
public class CalendarField extends JPanel {
    private final SpinnerDateModel _model = new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE);

    public CalendarField() {
        super(new BorderLayout());
        JSpinner spinner = new JSpinner(_model);
        spinner.setEditor(new JSpinner.DateEditor(spinner, "ddMMMyyyy HHmm"));
        add(spinner, BorderLayout.CENTER);
    }

    public Date getDate() {
        return _model.getDate();
    }

    public void setDate(Date date) {
        _model.setValue(date);
    }
}
