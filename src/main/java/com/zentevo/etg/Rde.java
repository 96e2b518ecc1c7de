/*
 * Edits a table of variables read over RdeUnitelwayAdapter: each row holds a name, unit id, type,
 * address, format, value and several flags, and the shown methods move those cells between model
 * nodes and the edit widgets. Saving goes through canUpdate, which calls validateInput. In write
 * mode (a locked type), validateInput instead opens a password dialog, and execWriteData reruns
 * the update with the writeDataConfirmed flag raised. Type selection decides which format,
 * read-only and optimize widgets are editable, and getGoodFormat turns raw stored numbers into
 * signed or float text for display.
 */
package com.zentevo.etg;

import com.zentevo.rdelite.RdeAbstract;

import java.applet.Applet;

import unnamed.F;
import unnamed.b;

public class Rde extends RdeAbstract {

    /**
     * Column indexes shared by getColumnValue, getColumnComponent and validateInput; the type
     * column is 2 and the address column is 3.
     */
    public static final int NAME_COLUMN = 0;
    public static final int UNITID_COLUMN = 1;
    public static final int ADDRESS_COLUMN = 3;
    public static final int TYPE_COLUMN = 2;
    public static final int FORMAT_COLUMN = 4;
    public static final int VALUE_COLUMN = 5;
    public static final int READONLY_COLUMN = 6;
    public static final int MAXBYTES_COLUMN = 7;
    public static final int OPTIMIZE_COLUMN = 8;
    public static final int COMMENT_COLUMN = 9;

    /**
     * Raised only while execWriteData runs execUpdate, so a password check lets through a single
     * write.
     */
    private boolean writeDataConfirmed;

    {
        // An instance initializer, so both constructors install the same adapter before any row is
        // shown.
        monitoringAdapter = new RdeUnitelwayAdapter();
    }

    public Rde(Applet applet) {
        super(applet);
    }

    public Rde() {
    }

    /**
     * Handler for the password dialog; with a null dialog the password check is skipped and the
     * write goes straight through.
     */
    public void execWriteData(Object dialog, Object control) {
        if (dialog != null) {
            try {
                verifyPassword(monitoredHost, getString(control, "text"));
            } catch (Exception e) {
                messageDialog(e.getMessage());
                return;
            }
            closeDialog(dialog);
        }
        // The flag must be set before execUpdate, because validateInput keeps raising the dialog
        // until it is true. It holds for this write alone, so the next one asks again.
        writeDataConfirmed = true;
        execUpdate();
        writeDataConfirmed = false;
    }

    /**
     * The station rule lives wholly in F.a_3; any exception it throws is shown by validStation or
     * validateInput.
     */
    private void validateStation(String v) throws Exception {
        F.a_3(v);
    }

    /**
     * Returns false while the write-data dialog is still needed. After confirmation, or outside
     * write mode, it checks name, station and address in that order and stops at the first
     * failure, focusing that column's widget.
     */
    public boolean validateInput() {
        if (hasWriteDataDialog() && !writeDataConfirmed) {
            try {
                message("");
                add(parse("/writeDataDialog.xml"));
            } catch (Exception e) {
                message(e.getMessage());
                e.printStackTrace();
            }
            return false;
        } else {
            try {
                message("");
                validateName(getColumnValue(NAME_COLUMN));
            } catch (Exception e) {
                message(e.getMessage());
                requestFocus(getColumnComponent(NAME_COLUMN));
                return (false);
            }

            try {
                validateStation(getColumnValue(UNITID_COLUMN));
            } catch (Exception e) {
                message(e.getMessage());
                requestFocus(getColumnComponent(UNITID_COLUMN));
                return (false);
            }

            try {
                // Reads the raw text rather than getColumnValue, whose parseInt would throw its
                // own message on non-numeric text.
                validateAddress(getString(getColumnComponent(ADDRESS_COLUMN), "text"));
            } catch (Exception e) {
                message(e.getMessage());
                requestFocus(getColumnComponent(ADDRESS_COLUMN));
                return (false);
            }
        }
        return (true);
    }

    /**
     * The first character must be an ASCII letter, '_', '-' or any char from 127 up; later ones
     * may also be digits, '.', '[' or ']'. Example: "Tank[2].lvl" passes, "2tank" gives "Bad first
     * character" and "ab c" gives "Bad character at 2".
     */
    private void validateName(String v) throws Exception {
        if (v.length() == 0) {
            throw new Exception("Empty key not allowed");
        }
        char[] w = v.toCharArray();
        for (int i = 0; i < w.length; i++) {
            char c = w[i];
            if ((c >= 97 && c <= 122)
                    || (c >= 65 && c <= 90)
                    || c == '_'
                    || c == '-'
                    || c >= 127) {
            } else if (i == 0) {
                throw new Exception("Bad first character");
            } else if ((c >= 48 && c <= 57)
                    || c == '.'
                    || c == '['
                    || c == ']') {
            } else {
                throw new Exception("Bad character at " + i);
            }
        }
    }

    /**
     * Per-field handlers like this one and the next two clear the message line, run one rule on
     * the widget's text, and on failure show the error and put focus back on the widget.
     */
    public void validStation(Object dialog, Object comp) {
        String station = null;
        try {
            message("");
            station = getString(comp, "text");
            validateStation(station);
        } catch (Exception e) {
            message(e.getMessage());
            requestFocus(comp);
        }
    }

    public void validName(Object dialog, Object comp) {
        String name = null;
        try {
            message("");
            name = getString(comp, "text");
            validateName(name);
        } catch (Exception e) {
            message("Invalid name : " + e.getMessage());
            requestFocus(comp);
        }
    }

    public void validAddress(Object dialog, Object comp) {
        String address = null;
        try {
            message("");
            address = getString(comp, "text");
            validateAddress(address);
        } catch (Exception e) {
            message(e.getMessage());
            requestFocus(comp);
        }
    }

    public void validValue(Object dialog, Object comp) {
        String value = null;
        try {
            message("");
            value = getString(comp, "text");
            validateValue(value);
        } catch (Exception e) {
            message("Invalid value : " + e.getMessage());
            requestFocus(comp);
        }
    }

    public void setDefaultStation(Object dialog) {
    }

    /**
     * While the "column5" widget is selected, the "column4" widget is disabled; deselecting it
     * enables "column4" again.
     */
    public void readOnlySelected(Object comp) {
        Object format = find(comp, "column4");
        Object value = find(comp, "column5");
        if (getBoolean(value, "selected")) {
            setBoolean(format, "enabled", false);
        } else {
            setBoolean(format, "enabled", true);
        }
    }

    public void validValuePrecision(Object dialog, Object value) {
    }

    public void checkValuePrecision(String value) throws Exception {
    }

    /**
     * Any failure, whether parse or range, rethrows the same message, since the range exception is
     * caught by the outer catch too. Example: "70000", "-1" and "12a" all give it, while "65535"
     * passes.
     */
    private void validateAddress(String v) throws Exception {
        try {
            int address = Integer.parseInt(v);
            if(address<0 || address>65535){throw new Exception("Invalid variable address, only numeric value authorized between 0 and 65535");}
        } catch (Exception e) {
           throw new Exception("Invalid variable address, only numeric value authorized between 0 and 65535");
        }


    }

    private void validateValue(String v) throws Exception {
    }

    /**
     * Readonly types force the read-only box on and lock it. Otherwise the box takes the selected
     * row's readOnly cell, or off when no row is selected. %M and %S lock the format to "bits",
     * %MF locks it to "signed", and every other type enables it. Optimize is preselected for every
     * type but %M, %S, %SW, %KW and %KD.
     */
    public void execNewTypeSelected(Object comp) {
        String t = getString(comp, "text");
        Object r = getColumnComponent(READONLY_COLUMN);
        if (monitoringAdapter.isTypeReadonly(t)) {
            setBoolean(r, "selected", true);
            setBoolean(r, "enabled", false);
        } else {
            Object selected = getSelectedItem(typeCombo);
            if (selected != null) {
                setBoolean(r, "selected", getModelCellValue(selected, "readOnly").equals("true"));
            } else {
                setBoolean(r, "selected", false);
            }
            setBoolean(r, "enabled", true);
        }


        Object f = getColumnComponent(FORMAT_COLUMN);
        if (!t.equals("%M") && !t.equals("%S")) {
            if (t.equals("%MF")) {
                setInteger(f, "selected", RdeUnitelwayAdapter.getIndexFormat("signed"));
                setBoolean(f, "enabled", false);
            } else {
                setBoolean(f, "enabled", true);
            }
        } else {
            setInteger(f, "selected", RdeUnitelwayAdapter.getIndexFormat("bits"));
            setBoolean(f, "enabled", false);
        }
        f = getColumnComponent(OPTIMIZE_COLUMN);
        if (!t.equals("%M") && !t.equals("%S") && !t.equals("%SW") && !t.equals("%KW") && !t.equals("%KD")) {
            setBoolean(f, "selected", true);
        } else {
            setBoolean(f, "selected", false);
        }
    }

    /**
     * Turns widgets into model strings: checkboxes give "true"/"false", the max-bytes box gives
     * "32" when ticked and "128" otherwise, and a missing widget gives "". The address is passed
     * through parseInt, so "007" is stored as "7" and non-numeric text throws
     * NumberFormatException.
     */
    public String getColumnValue(int c) {
        Object comp = getColumnComponent(c);
        if (comp != null) {
            if (c == READONLY_COLUMN) {
                return ((getBoolean(comp, "selected")) ? "true" : "false");
            }
            if (c == MAXBYTES_COLUMN) {
                return ((getBoolean(comp, "selected")) ? "32" : "128");
            }
            if (c == OPTIMIZE_COLUMN) {
                return ((getBoolean(comp, "selected")) ? "true" : "false");
            }

            if (c == ADDRESS_COLUMN) {
                return String.valueOf(Integer.parseInt(getString(comp, "text")));
            }
            return getString(comp, "text");
        }
        return "";
    }

    public String getColumnText(int c) {
        return getColumnValue(c);
    }

    public Object getColumnComponent(int c) {
        return getColumnNode(c);
    }

    /**
     * Write mode is the same thing as a locked type.
     */
    public boolean hasWriteDataDialog() {
        return isTypeLocked();
    }

    /**
     * Can open the write-data dialog as a side effect, through validateInput.
     */
    public boolean canUpdate() {
        return validateInput();
    }

    public String getDataPath() {
        return ".";
    }

    public String getSettingsPath() {
        return ".";
    }

    /** Every table has this many rows. */
    public int getMaxRows() {
        return 100;
    }

    /** The path of the host's password file, "" for this machine, whose files no password guards. */
    public String getPasswordFilePath(String host) {
        return ((host.equals("localhost")) ? "" : "/" + getRdtPath(host) + getPasswordFileName(host));
    }

    /**
     * The "localhost" test is an exact string match, as in getRdtPath below.
     */
    public String getHttpRoot(String host) {
        return ((host.equals("localhost")) ? "" : "wwwroot/");
    }

    public String getRdtPath(String host) {
    
        return ((host.equals("localhost")) ? "" : "rdt/");
    }

    public String getPasswordFileName(String host) {
        return "password.rde";
    }

    /**
     * Matches the "32" that a ticked max-bytes box stands for in getColumnValue.
     */
    public int getMaxBytes() {
        return 32;
    }

    /**
     * Refuses every host and byte count.
     */
    public boolean allowsAccess(String host, int nbBytes) {
        return false;
    }

    public String getDiagName() {
        return "wddiag";
    }

    public String getPassword() {
        return "PASSWORD_PLACEHOLDER";
    }

    public String getDefaultUnitId() {
        return "1";
    }

    public void setCellFromNode(Object node, int column, String value) {
        updateCell(node, column, value);
    }

    /**
     * The first half sets whether the widget is enabled: in write mode everything is locked except
     * the value of a writable variable, and OK/Reset follow that value field. The second half
     * fills the widget from value, with defaults for empty cells. An empty readOnly cell counts as
     * "false".
     */
    public void updateCell(Object node, int column, String value) {
        String type = getModelCellValue(node, "type");
        String readOnly = getModelCellValue(node, "readOnly");
        if (readOnly.equals("")) {
            readOnly = "false";
        }
        Object comp = getColumnComponent(column);
        if (comp != null) {
            boolean enabled = true;
            String field = getColumnType(column);
            if (hasWriteDataDialog()) {
                // in write mode only the value column of writable variables is editable
                if (field.equals("value")) {
                    enabled = false;
                    if (!monitoringAdapter.isTypeReadonly(type) && readOnly.equals("false")) {
                        enabled = true;
                        setBoolean(find(editPanel, "okButton"), "enabled", true);
                        setBoolean(find(editPanel, "resetButton"), "enabled", true);
                    } else {
                        setBoolean(find(editPanel, "okButton"), "enabled", false);
                        setBoolean(find(editPanel, "resetButton"), "enabled", false);
                    }
                } else {
                    enabled = false;
                }
            } else {
                // OK/Reset are enabled here only when an edit table exists.
                if (editTable != null) {
                    setBoolean(find(editPanel, "okButton"), "enabled", true);
                    setBoolean(find(editPanel, "resetButton"), "enabled", true);
                }
                if (field.equals("readOnly")) {
                    if (monitoringAdapter.isTypeReadonly(type)) {
                        enabled = false;
                    }
                } else if (field.equals("format")) {
                    enabled = !RdeUnitelwayAdapter.isTypeFormatDisable(type);
                } else if (field.equals("optimized")) {
                    enabled = !RdeUnitelwayAdapter.isTypeOptimizeDisable(type);
                } else if (field.equals("value")) {
                    enabled = false;
                }
            }
            setBoolean(comp, "enabled", enabled);
            // Readonly types show as read-only whatever the stored value says.
            if (field.equals("readOnly")) {
                if (monitoringAdapter.isTypeReadonly(type)) {
                    setBoolean(comp, "selected", true);
                } else {
                    setBoolean(comp, "selected", value.equals("true"));
                }
            } else if (field.equals("maxbytes")) {
                setBoolean(comp, "selected", value.equals("32"));
            } else if (field.equals("optimized")) {
                // An empty optimized cell defaults to selected, matching execNewTypeSelected's
                // default for most types.
                if (value != null && !value.equals("")) {
                    setBoolean(comp, "selected", value.equals("true"));
                } else {
                    setBoolean(comp, "selected", true);
                }
            } else if (field.equals("type")) {
                // A fresh adapter resolves the type's combo index; an empty type shows as %MW, and
                // an unknown type that makes getIndex throw falls back to the first entry.
                try {
                    RdeUnitelwayAdapter adapter = new RdeUnitelwayAdapter();
                    if (value != null && !value.equals("")) {
                        setInteger(comp, "selected", adapter.getIndex(value));
                    } else {
                        setInteger(comp, "selected", adapter.getIndex("%MW"));
                    }
                } catch (Exception e) {
                    setInteger(comp, "selected", 0);
                }
            } else if (field.equals("format")) {
                if (value != null && !value.equals("")) {
                    setInteger(comp, "selected", RdeUnitelwayAdapter.getIndexFormat(value));
                } else {
                    setInteger(comp, "selected", RdeUnitelwayAdapter.getIndexFormat("unsigned"));
                }
            } else if (field.equals("value")) {
                // The value field is always cleared, so the user types a new value rather than
                // editing the stored one.
                setString(comp, "text", "");
            } else if (field.equals("station")) {
                // An empty station shows as "SYS".
                if (value.equals("")) {
                    setString(comp, "text", "SYS");
                } else {
                    setString(comp, "text", value);
                }
            } else {
                setString(comp, "text", value);
            }
        }
       
    }

    public void execFormatSelected(Object field) {
    }

    /**
     * Converts the raw stored value into display text. Null, empty, "?????" and values containing
     * '#' are returned untouched, as are %M and %S values.
     */
    public String getGoodFormat(int row, String name) throws Exception {
        Object node = getModelRowNode(row);
        if (name == null || name.equals("") || name.equals("?????")) {
            return name;
        }
        if (name.indexOf('#') != -1) {
            return name;
        }
        String format = getModelCellValue(node, "format");
        String type = getModelCellValue(node, "type");
        if (type.equals("%MF")) {
            // The stored number is the float's bit pattern: "1065353216" is 0x3F800000 and shows
            // as "1.0". A non-numeric value throws from parseLong to the caller.
            long longValue = Long.parseLong(name);
            name = Float.toString(Float.intBitsToFloat((int) longValue));
            return name;
        }
        if (type.equals("%M") || type.equals("%S")) {
            return name;
        }
        // Formats other than signed go to the superclass's conversion.
        if (format != null && format != "") {
            if (format.equals("signed")) {
                long longValue;
                try{
                    longValue = Long.parseLong(name);
                }catch(Exception e){
                    message("can't convert to long "+name);
                    return("");
                }
                // reinterpret the unsigned word / double word as a two's complement value
                if ((type.equals("%MW") || type.equals("%SW") || type.equals("%KW")) && longValue > 32767) {
                    longValue -= 65536;

                }
                if ((type.equals("%MD") || type.equals("%KD")) && longValue > 2147483647L) {
                    longValue -= 4294967296L;
                }
                name = Long.toString(longValue);
            } else {
                name = super.getGoodFormat(row, name);
            }
        }
        return name;
    }

    public static void main(String arg[]) {
        // Runs standalone by handing a new Rde, the title string, the numbers 800 and 500 and an
        // image resource path to b.
        new b("RDE ETG1010 1.0",new Rde(), 800, 500, "/Rde16.jpg");

    }//main

}//Rde
