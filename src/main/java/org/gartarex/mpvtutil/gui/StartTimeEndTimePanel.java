/*
 * Builds a Swing panel with a start and an end DatePanel plus a combo box for the filtering type,
 * and reports any user edit to listeners as one property change. Each DatePanel is an inner class
 * that shares the outer panel's _adjusting counter and fire method. Its controls call changed,
 * which first updates which controls are enabled and then fires. Setters used by code raise
 * _adjusting around their updates, so the listener calls they trigger fire nothing; only edits
 * made while the counter is zero reach listeners.
 */
package org.gartarex.mpvtutil.gui;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.TimeZone;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import org.gartarex.mpvtclient.util.IDateTimeHelper;

/**
 * Selects a time window for image selection: a start and an end date, each either explicit or
 * relative (an offset from a reference time that the user of the panel supplies), and how an
 * image's own time span is tested against the window. Every change fires the property
 * "timespaninfochanged" (old and new values null).
 */
public class StartTimeEndTimePanel extends JPanel {

    /**
     * The event is fired with null old and new values, and Swing drops a change event only when
     * both values are non-null and equal, so it is always delivered.
     */
    public static final String TIMESPANINFOCHANGED = "timespaninfochanged";

    /**
     * How an image's time span is tested against the window: its start time must lie in the
     * window (StartTime), it must overlap the window (Union), or it must lie wholly inside the
     * window (Intersection).
     */
    public enum TimeSpanFilteringType {
        StartTime("Image start time within window"),
        Union("Image overlaps window"),
        Intersection("Image wholly within window");

        private final String _description;

        TimeSpanFilteringType(String description) {
            _description = description;
        }

        public String getDescription() {
            return _description;
        }
    }

    /**
     * One end of the window.
     */
    public class DatePanel extends JPanel {

        private final JRadioButton _explicit = new JRadioButton("Date (GMT)");
        private final JRadioButton _relative = new JRadioButton("Offset");
        private final JSpinner _date;
        /**
         * An unbounded Long count stepped by 1; the selected unit turns it into milliseconds.
         */
        private final JSpinner _offset = new JSpinner(new SpinnerNumberModel(0L, null, null, 1L));
        private final JComboBox<IDateTimeHelper.DURATIONCHOICES> _offsetUnits
                = new JComboBox<>(new DefaultComboBoxModel<>(IDateTimeHelper.DURATIONCHOICES.values()));

        DatePanel(String title) {
            super(new GridBagLayout());
            setBorder(BorderFactory.createTitledBorder(title));
            // The editor formats and parses in GMT, so the shown text matches the label whatever
            // the JVM's default time zone is.
            _date = new JSpinner(new SpinnerDateModel());
            JSpinner.DateEditor editor = new JSpinner.DateEditor(_date, "ddMMMyyyy HH:mm");
            editor.getFormat().setTimeZone(TimeZone.getTimeZone("GMT"));
            _date.setEditor(editor);
            _offsetUnits.setSelectedItem(IDateTimeHelper.DURATIONCHOICES.Hours);
            ButtonGroup group = new ButtonGroup();
            group.add(_explicit);
            group.add(_relative);
            _explicit.setSelected(true);

            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(2, 2, 2, 2);
            c.anchor = GridBagConstraints.WEST;
            c.gridx = 0;
            c.gridy = 0;
            add(_explicit, c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            add(_date, c);
            c.gridx = 0;
            c.gridy = 1;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            add(_relative, c);
            JPanel offsetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            offsetPanel.add(_offset);
            offsetPanel.add(_offsetUnits);
            c.gridx = 1;
            add(offsetPanel, c);

            // Listeners are added only after the initial selections above, so building the panel
            // fires nothing. setEnabledStates then matches the enabled controls to the explicit
            // choice.
            _explicit.addActionListener(e -> changed());
            _relative.addActionListener(e -> changed());
            _date.addChangeListener(e -> changed());
            _offset.addChangeListener(e -> changed());
            _offsetUnits.addActionListener(e -> changed());
            setEnabledStates();
        }

        private void setEnabledStates() {
            // Only the controls of the selected mode are editable; the other mode keeps its value
            // for when the user switches back.
            _date.setEnabled(_explicit.isSelected());
            _offset.setEnabled(_relative.isSelected());
            _offsetUnits.setEnabled(_relative.isSelected());
        }

        private void changed() {
            setEnabledStates();
            fireTimespanInfoChanged();
        }

        public boolean isDateRelative() {
            return _relative.isSelected();
        }

        public void setDateRelative(boolean relative) {
            // setSelected on a radio button fires no action event, so the enabled states are
            // updated by hand below.
            _adjusting++;
            try {
                if (relative) {
                    _relative.setSelected(true);
                } else {
                    _explicit.setSelected(true);
                }
                setEnabledStates();
            } finally {
                _adjusting--;
            }
        }

        /**
         * @return the explicit date
         */
        public Date getExplicitDate() {
            return (Date) _date.getValue();
        }

        /**
         * A null date leaves the current value.
         */
        public void setExplicitDate(Date date) {
            if (date == null) {
                return;
            }
            _adjusting++;
            try {
                // The date is copied so that later changes to the caller's Date do not reach the
                // spinner. setValue fires the change listener, and the counter keeps it from
                // firing the property.
                _date.setValue(new Date(date.getTime()));
            } finally {
                _adjusting--;
            }
        }

        /**
         * @return the relative offset in milliseconds (negative is before the reference time)
         */
        public long getRelativeDateOffset() {
            IDateTimeHelper.DURATIONCHOICES unit = (IDateTimeHelper.DURATIONCHOICES) _offsetUnits.getSelectedItem();
            // The count times the unit's length: for example, −3 with Days gives −3 × 86400000 =
            // −259200000.
            return ((Number) _offset.getValue()).longValue() * unit.getMilliseconds();
        }

        /**
         * Shows the offset in the largest unit that divides it evenly, e.g. -86400000 as -1 Days.
         */
        public void setRelativeDateOffset(long offsetInMilliseconds) {
            // The unit is chosen from the absolute value, so a negative offset keeps its sign in
            // the count, as in −86400000 / 86400000 = −1. Both setters below trigger listeners
            // that the counter mutes.
            IDateTimeHelper.DURATIONCHOICES unit = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(Math.abs(offsetInMilliseconds));
            _adjusting++;
            try {
                _offsetUnits.setSelectedItem(unit);
                _offset.setValue(offsetInMilliseconds / unit.getMilliseconds());
            } finally {
                _adjusting--;
            }
        }
    }

    private final DatePanel _startDatePanel;
    private final DatePanel _endDatePanel;
    private final JComboBox<TimeSpanFilteringType> _filteringType
            = new JComboBox<>(new DefaultComboBoxModel<>(TimeSpanFilteringType.values()));
    /**
     * Nonzero while values are set from code, so that no change event is fired.
     */
    private int _adjusting = 0;

    public StartTimeEndTimePanel() {
        super(new GridBagLayout());
        _startDatePanel = new DatePanel("Start");
        _endDatePanel = new DatePanel("End");
        // Shows each type's description instead of its enum name; other values, such as null, pass
        // through unchanged.
        _filteringType.setRenderer(new javax.swing.DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Object shown = value instanceof TimeSpanFilteringType ? ((TimeSpanFilteringType) value).getDescription() : value;
                return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
            }
        });
        _filteringType.addActionListener(e -> fireTimespanInfoChanged());

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        add(_startDatePanel, c);
        c.gridy = 1;
        add(_endDatePanel, c);
        c.gridy = 2;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel("Select images by"), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(_filteringType, c);
    }

    private void fireTimespanInfoChanged() {
        // Only changes made while no setter is running reach listeners.
        if (_adjusting == 0) {
            firePropertyChange(TIMESPANINFOCHANGED, null, null);
        }
    }

    public DatePanel getStartDatePanel() {
        return _startDatePanel;
    }

    public DatePanel getEndDatePanel() {
        return _endDatePanel;
    }

    public TimeSpanFilteringType getTimeFilteringType() {
        return (TimeSpanFilteringType) _filteringType.getSelectedItem();
    }

    public void setTimeFilteringType(TimeSpanFilteringType timeSpanFilteringType) {
        _adjusting++;
        try {
            // setSelectedItem fires the combo box's action listener, which the counter mutes.
            _filteringType.setSelectedItem(timeSpanFilteringType);
        } finally {
            _adjusting--;
        }
    }
}
