package results;

import java.util.ArrayList;

import app.model2.ViewSettings;

/**
 * Tickets.asmx/GetUserTemplates: the user's ticket templates, each a title and its fields.
 */
public class UserTemplatesResult {

    private final ArrayList<ViewSettings> templates = new ArrayList<>();

    public ArrayList<ViewSettings> getTemplates() {
        return templates;
    }
}
