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
}
