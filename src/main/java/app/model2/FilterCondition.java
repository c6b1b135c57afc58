/*
 * Models one configurable filter field whose numeric type code selects how the value is stored,
 * defaulted, checked against string bounds and formatted for display. setValue fills in a per-type
 * default when given null. setLowerBound and setUpperBound turn blank strings into null, meaning
 * no bound. isValid combines the mandatory flag with belowLower and exceedsUpper. Date values are
 * held as JSON date strings parsed with DateParser, while date bounds use the dd.MM.yyyy pattern.
 * formatValue reads localized strings and the date format through AppState's application context,
 * so that context must exist when it runs.
 */
package app.model2;

import app.util.DateFormatter;
import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import json.DateParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FilterCondition {

    /**
     * Instant zero; isDefaultDate treats a date equal to it as not set, and setValue's date
     * default encodes this same instant.
     */
    public static final Date EPOCH_DATE = new Date(0);

    /**
     * Type code read by every switch here; the initial -1 matches no case, so it gets no bound
     * checks, a null default and an empty display.
     */
    private int type = -1;
    private String fieldName = "";
    /**
     * Holds an Integer, String, Boolean or Double depending on type; the date types keep a JSON
     * date string, not a Date.
     */
    private Object value = null;
    private int operator = -1;
    private String displayText = "";
    private ArrayList<String> options = new ArrayList<String>();
    private Object defaultValue = null;
    private Object extraValue = null;
    /**
     * Bounds are strings parsed on each check: an int, a minimum or maximum text length, a
     * dd.MM.yyyy date, or a decimal, depending on type. Null means unbounded.
     */
    private String lowerBound = null;
    private String upperBound = null;
    private boolean mandatory = false;
    private boolean enabled = false;

    /**
     * Compares value with upperBound by type; the caller must ensure upperBound is non-null, since
     * every bounded case parses it. Types 5 and 6 never exceed.
     */
    private boolean exceedsUpper() {
        switch (type) {
            case 0:
                int maxInt = Integer.parseInt(upperBound);

                if (Integer.parseInt(value.toString())  > maxInt)
                    return true;

                break;
            case 1:
                // For text the bound is a length: with upperBound "3", the value "abcd" has length
                // 4 and exceeds.
                int maxLength = Integer.parseInt(upperBound);

                if (((String)value).length() > maxLength)
                    return true;

                break;
            case 2:
            case 3:
            case 4:
                // A new formatter is built on each call; the bound must follow the dd.MM.yyyy
                // pattern.
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                Date upperDate = null;

                try {
                    upperDate = format.parse(upperBound);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A result of 1 marks a value later than the bound; a value equal to the bound is
                // not rejected.
                if (DateParser.parseDate((String) value).compareTo(upperDate) == 1)
                    return true;

                break;
            case 5:
                // nothing to do here
                break;
            case 6:
                // nothing to do here
                break;
            case 7:
            case 8:
            case 9:
                // Types 7 to 9 compare as doubles, parsing value through toString, so both a
                // Double and a numeric String can be read.
                double higher = Double.parseDouble(upperBound);

                if (Double.parseDouble(value.toString())  > higher)
                    return true;

                break;
        }

        return false;
    }

    /**
     * Mirror of exceedsUpper against lowerBound, with the same type cases; lowerBound must be
     * non-null.
     */
    private boolean belowLower() {
        switch (type) {
            case 0:
                int minInt = Integer.parseInt(lowerBound);

                if (Integer.parseInt(value.toString()) < minInt)
                    return true;

                break;
            case 1:
                int minLength = Integer.parseInt(lowerBound);

                if (((String)value).length() < minLength)
                    return true;

                break;
            case 2:
            case 3:
            case 4:
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                Date lowerDate = null;

                try {
                    lowerDate = format.parse(lowerBound);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A result of -1 marks a value earlier than the bound; an equal date passes.
                if (DateParser.parseDate((String) value).compareTo(lowerDate) == -1)
                    return true;

                break;
            case 5:
                // nothing to do here
                break;
            case 6:
                // nothing to do here
                break;
            case 7:
            case 8:
            case 9:
                double lower = Double.parseDouble(lowerBound);

                if (Double.parseDouble(value.toString())  < lower)
                    return true;

                break;
        }

        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Null input falls back to defaultValue, then to a per-type zero value; a non-null value is
     * stored as given, with no check against type.
     */
    public void setValue(Object value) {
        if (value != null)
            this.value = value;
        else
            if (this.defaultValue != null) {
                this.value = this.defaultValue;
            } else
                switch (type) {
                    case 0:
                        this.value = new Integer(0);
                        break;
                    case 1:
                        this.value = "";
                        break;
                    case 2:
                    case 3:
                    case 4:
                        // epoch is 0, so the stored text is "/Date(0)/", which formatValue
                        // recognizes through isDefaultDate and shows as not set.
                        long epoch = new Date(0).getTime();
                        this.value = "/Date(" + Long.toString(epoch) + ")/";
                        break;
                    case 5:
                        this.value = new Boolean(false);
                        break;
                    case 6:
                        this.value = "";
                        break;
                    case 7:
                    case 8:
                    case 9:
                        this.value = new Double(0);
                        break;
                    // Types outside 0 to 9 store null, which formatValue turns into an empty
                    // string.
                    default:
                        this.value = null;
                }
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    /**
     * Casts value to the class that setValue's defaults use for the type, so a value of another
     * class throws ClassCastException.
     */
    public String formatValue() {
        if (this.value == null)
            return "";

        String display = "";

        switch (type) {
            case 0:
                // 0 = int; 1 = text; 2 = date; 3 = time; 4 = date and time; 5 = yes/no; 6 = text; 7, 8, 9 = decimal
                display = String.valueOf(((Integer)this.value).intValue());
                break;

            case 1:
                display = (String)this.value;
                break;
            case 2:
                // Shows the no-date text when the parsed date is instant zero; otherwise it uses
                // the device's locale date format.
                Date storedDate = DateParser.parseDate((String)this.value);

                if (isDefaultDate(storedDate))
                    display = AppState.getAppContext().getResources().getString(R.string.no_date_set);
                else
                    display = android.text.format.DateFormat.getDateFormat(AppState.getAppContext()).format(storedDate);

                break;
            case 3:
                Date storedTime = DateParser.parseDate((String)this.value);

                if (isDefaultDate(storedTime))
                    display = AppState.getAppContext().getResources().getString(R.string.no_time_set);
                else {
                    // Time is always shown as 24-hour HH:mm, whatever the device setting; for
                    // example, a quarter past two in the afternoon shows as 14:15.
                    SimpleDateFormat localFormat = new SimpleDateFormat("HH':'mm");
                    display = localFormat.format(storedTime);
                }

                break;
            case 4:
                // Combines the locale date with the same HH:mm time, separated by a space.
                Date storedDateTime = DateParser.parseDate((String)this.value);
                SimpleDateFormat localFormat2 = new SimpleDateFormat("HH':'mm");

                if (isDefaultDate(storedDateTime))
                    display = AppState.getAppContext().getResources().getString(R.string.no_date_and_time_set);
                else
                    display = android.text.format.DateFormat.getDateFormat(AppState.getAppContext()).format(storedDateTime) + " " + localFormat2.format(storedDateTime);

                break;
            case 5:
                boolean boolValue = (Boolean)this.value;

                // The yes text is loaded first and returned early for true; false replaces it with
                // the no text.
                display = AppState.getAppContext().getResources().getString(R.string.alert_dialog_yes);

                if (boolValue)
                    return display;
                else
                    display = AppState.getAppContext().getResources().getString(R.string.alert_dialog_no);

                break;
            case 6:
                display = (String)this.value;
                break;
            case 7:
                // Type 7 uses Double's default text, while 8 and 9 round to one and two decimals
                // in the default locale. For example, 3.14159 shows as 3.14159, 3.1 and 3.14.
                display = String.valueOf(((Double)this.value).doubleValue());
                break;
            case 8:
                display = String.format("%.1f", ((Double)this.value).doubleValue());
                break;
            case 9:
                display = String.format("%.2f", ((Double)this.value).doubleValue());
                break;
        }

        return display;
    }

    /**
     * Copies every field directly, so value, options and defaultValue become shared references.
     * Both conditions then use the same ArrayList, and setValue and the bound setters'
     * blank-to-null rule are not run.
     */
    public void copyFrom(FilterCondition filterCondition) {
        this.type = filterCondition.getType();
        this.fieldName = filterCondition.getFieldName();
        this.value = filterCondition.getValue();
        this.operator = filterCondition.getOperator();
        this.displayText = filterCondition.getDisplayText();
        this.options = filterCondition.getOptions();
        this.defaultValue = filterCondition.getDefaultValue();
        this.extraValue = filterCondition.getExtraValue();
        this.lowerBound = filterCondition.getLowerBound();
        this.upperBound = filterCondition.getUpperBound();
        this.mandatory = filterCondition.isMandatory();
        this.enabled = filterCondition.isEnabled();
    }

    public Object getExtraValue() {
        return extraValue;
    }

    public String getDisplayText() {
        return displayText;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getUpperBound() {
        return upperBound;
    }

    public String getLowerBound() {
        return lowerBound;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Object getValue() {
        return value;
    }

    public int getOperator() {
        return operator;
    }

    public boolean isValid() {
        // A mandatory condition fails only on a null value. setValue leaves null only for a type
        // outside 0 to 9 with no default, and the field also starts null.
        if (this.mandatory && this.value == null)
            return false;

        // Each bound is checked only when it is non-null, which is what belowLower and
        // exceedsUpper require. For example, type 0 with bounds "1" and "10" and value 12 passes
        // the lower check, fails the upper one and is invalid.
        if (this.lowerBound == null)
            if (this.upperBound == null)
                return true;
            else
                return !this.exceedsUpper();
        else
            if (this.belowLower())
                return false;
            else
                if (this.upperBound == null)
                    return true;
                else
                    return !this.exceedsUpper();
    }

    /**
     * Both must match: a date whose datePart and whose timePart equal those of
     * EPOCH_DATE counts as unset.
     */
    public boolean isDefaultDate(Date date) {
        // A different day returns false early, so the time comparison runs only on the epoch day.
        if (DateFormatter.datePart(date).compareTo(DateFormatter.datePart(EPOCH_DATE)) != 0)
            return false;

        if (DateFormatter.timePart(date).compareTo(DateFormatter.timePart(EPOCH_DATE)) == 0)
            return true;

        return false;
    }

    public void setExtraValue(Object extraValue) {
        this.extraValue = extraValue;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setUpperBound(String upperBound) {
        // Blank bounds become null, which isValid treats as no bound. For example, "  " trims to
        // empty and is stored as null, while " 5 " is stored untrimmed.
        if (upperBound != null && upperBound.trim().isEmpty())
            this.upperBound = null;
        else
            this.upperBound = upperBound;
    }

    public void setLowerBound(String lowerBound) {
        // Same blank-to-null rule as setUpperBound.
        if (lowerBound != null && lowerBound.trim().isEmpty())
            this.lowerBound = null;
        else
            this.lowerBound = lowerBound;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setType(int type) {
        this.type = type;
    }
}
