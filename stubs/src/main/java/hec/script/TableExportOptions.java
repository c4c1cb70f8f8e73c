// Replacement for the hec.script library type of the same name, written from its callers in this project.
package hec.script;

/** How a data table is written out as text. */
public class TableExportOptions {
    /** column separator */
    public char delimiter = '\t';
    /** put text cells in double quotes */
    public boolean quotedStrings;
    /** draw lines between rows and columns */
    public boolean gridLines;
    /** pad every column to one width */
    public boolean fixedWidthCols;
}
