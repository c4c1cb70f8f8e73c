/*
 * Lays out a name field and three numeric text fields (X coordinate, Y coordinate, measurement)
 * with right-aligned labels, and converts between their text and double values. Numeric setters
 * write values with a grouped two-decimal pattern, and numeric getters parse the text back with
 * the default-locale number format. A value set and read back in the same locale therefore
 * survives to two decimals. All values are read live from the text fields, and the panel keeps no
 * other state.
 */
package org.gartarex.mpvtgui.dialogs.helpers;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Allows entry of the name, coordinates and measurement of a TIN point
 */
public class AddTinPointPanel extends JPanel
{
    /** Creates new form AddTinPointPanel */
    public AddTinPointPanel()
    {
        // The components must exist before any accessor runs, because every getter and setter
        // reads or writes one of the text fields built here.
        initComponents();
    }

    public String getGageName()
    {
        // Returns the raw field text, untrimmed; an empty field gives an empty string rather than
        // null.
        return jTextFieldName.getText();
    }

    public void setGageName(String gageName)
    {
        jTextFieldName.setText(gageName);
    }

    public double getXCoord()
    {
        try
        {
            // NumberFormat.parse reads from the start of the text and stops at the first character
            // it cannot use, so "12.5m" gives 12.5. An empty or non-numeric field throws and falls
            // through to the NaN result below.
            return NumberFormat.getNumberInstance().parse(jTextFieldXCoord.getText()).doubleValue();
        }
        catch(Exception ex)
        {
            // NaN tells callers that the field held no parsable number; they must test with
            // Double.isNaN, since NaN never compares equal to itself.
            return Double.NaN;
        }
    }

    public void setXCoord(double x)
    {
        try
        {
            // The pattern has grouping, exactly two decimals and no required integer digit, using
            // default-locale symbols. For example, 1234.5 becomes "1,234.50" and 0.5 becomes
            // ".50", and any further decimals are rounded away.
            DecimalFormat formatter = new DecimalFormat("#,###.00");
            jTextFieldXCoord.setText(formatter.format(x));
        }
        catch(Exception ex)
        {
        }
    }

    public double getYCoord()
    {
        try
        {
            // Parses the same way as getXCoord: the leading number is used, and empty or
            // unparsable text yields NaN.
            return NumberFormat.getNumberInstance().parse(jTextFieldYCoord.getText()).doubleValue();
        }
        catch(Exception ex)
        {
            return Double.NaN;
        }
    }

    public void setYCoord(double y)
    {
        try
        {
            // Uses the same grouped two-decimal format as setXCoord, so -3.14159 is shown as
            // "-3.14".
            DecimalFormat formatter = new DecimalFormat("#,###.00");
            jTextFieldYCoord.setText(formatter.format(y));
        }
        catch(Exception ex)
        {
        }
    }

    public double getMeasurement()
    {
        try
        {
            // Parses the same way as the coordinate getters, returning NaN when the field holds no
            // leading number.
            return NumberFormat.getNumberInstance().parse(jTextFieldMeasurement.getText()).doubleValue();
        }
        catch(Exception ex)
        {
            return Double.NaN;
        }
    }

    public void setMeasurement(double measurement)
    {
        try
        {
            // Uses the same two-decimal format, so a measurement of 12 is shown as "12.00".
            DecimalFormat formatter = new DecimalFormat("#,###.00");
            jTextFieldMeasurement.setText(formatter.format(measurement));
        }
        catch(Exception ex)
        {
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        jLabelName = new JLabel();
        jTextFieldName = new JTextField();
        jLabelXCoord = new JLabel();
        jLabelYCoord = new JLabel();
        jLabelMeasurement = new JLabel();
        jTextFieldXCoord = new JTextField();
        jTextFieldYCoord = new JTextField();
        jTextFieldMeasurement = new JTextField();

        jLabelName.setText("Name:");

        jLabelXCoord.setText("X Coordinate:");

        jLabelYCoord.setText("Y Coordinate:");

        jLabelMeasurement.setText("Measurement:");

        // Horizontally, the name row is pushed in by a fixed 48-pixel gap. The other three rows
        // are right-aligned as a block, so labels of different widths end at one edge and each
        // 103-pixel field lines up in a single column.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(48, 48, 48)
                        .addComponent(jLabelName)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jLabelXCoord)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldXCoord, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jLabelYCoord)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldYCoord, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jLabelMeasurement)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldMeasurement, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        // Vertically, the rows stack with related gaps. The name row centers its label and field,
        // while the other rows align on the text baseline, and the final flexible gap takes up any
        // extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabelName)
                    .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelXCoord)
                    .addComponent(jTextFieldXCoord, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldYCoord, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelYCoord))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldMeasurement, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelMeasurement))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }


    /**
     * Created once in initComponents and never replaced, so the accessors can use these fields
     * directly after construction.
     */
    private JLabel jLabelMeasurement;
    private JLabel jLabelName;
    private JLabel jLabelXCoord;
    private JLabel jLabelYCoord;
    private JTextField jTextFieldMeasurement;
    private JTextField jTextFieldName;
    private JTextField jTextFieldXCoord;
    private JTextField jTextFieldYCoord;
}
