// Replacement for the rma.swing library type of the same name, written from its callers in this project.
package rma.swing;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/** A panel for choosing a date: a spinner over days, in "ddMMMyyyy" form. */
public class DateChooser extends JPanel {
    private final SpinnerDateModel _model = new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH);

    public DateChooser() {
        super(new BorderLayout());
        JSpinner spinner = new JSpinner(_model);
        spinner.setEditor(new JSpinner.DateEditor(spinner, "ddMMMyyyy"));
        add(spinner, BorderLayout.CENTER);
    }

    public Date getDate() {
        return _model.getDate();
    }

    public void setDate(Date date) {
        _model.setValue(date);
    }
}
