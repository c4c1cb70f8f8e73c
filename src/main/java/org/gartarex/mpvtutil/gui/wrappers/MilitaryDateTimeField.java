/*
 * Date-time text field fixed to the ddMMMyyyy HHmm pattern that keeps validation quiet. Both
 * constructors switch error messages off. Any exception thrown by the inherited validation is
 * reported as invalid input rather than passed on.
 */
package org.gartarex.mpvtutil.gui.wrappers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import rma.swing.RmaJDateTimeField;

public class MilitaryDateTimeField  extends RmaJDateTimeField {


    public MilitaryDateTimeField(String formattedDate, String dateFormatString) {
        super(formattedDate, dateFormatString);
        setShowErrorMsg(false);
    }

    public MilitaryDateTimeField(){
        setShowErrorMsg(false);
    }

    private final static String MilitaryFormat = "ddMMMyyyy HHmm";

    /**
     * Builds a new SimpleDateFormat on every call, so callers never share one formatter instance.
     */
    public DateFormat getDateFormat() {
        return new SimpleDateFormat(MilitaryFormat);
    }

    public String getFormat()
    {
        return MilitaryFormat;
    }

    @Override
    protected boolean validateData(boolean showErrorMsg)  {
        try {
            return super.validateData(showErrorMsg);
        }
        catch (Exception e){
            return false;
        }
    }

}
