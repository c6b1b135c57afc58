package options;

import java.util.ArrayList;

import app.model2.FilterCondition;

/**
 * The dynamic fields of a ticket template or a ticket (Tickets.asmx TicketFields), in view order;
 * a template (ViewSettings) starts with an empty set.
 */
public class OptionSet {

    private final ArrayList<FilterCondition> fields = new ArrayList<>();

    public ArrayList<FilterCondition> getFields() {
        return fields;
    }

    /** The fields as they are sent with a ticket created from the template. */
    public ArrayList<FilterCondition> getAttachments() {
        return fields;
    }

    /** Takes over an edited field's values into the field of the same name. */
    public void updateField(FilterCondition field) {
        for (FilterCondition f : fields)
            if (f.getFieldName() != null && f.getFieldName().equals(field.getFieldName()))
                f.copyFrom(field);
    }

    /** The first field that isn't valid (a mandatory one left empty, or one out of its bounds), or null. */
    public FilterCondition findMissingField() {
        for (FilterCondition f : fields)
            if (!f.isValid())
                return f;
        return null;
    }
}
