/*
 * Creates a ticket from a named template: execute flattens the template's filter conditions into
 * two parallel string lists of field names and values, adds the device code and template name to
 * the caller's form pairs, sends both lists in one request and parses the reply with TicketParser.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.model2.FilterCondition;
import app.util.DateFormatter;
import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import json.DateParser;
import json.TicketParser;
import results.CreateTicketResult;

public class CreateTicketFromTemplateGateway {
    private Context context;
    private List<NameValuePair> params;
    private String templateName;
    private ArrayList<FilterCondition> templateFields;

    public CreateTicketFromTemplateGateway(Context context, List<NameValuePair> params, String templateName, ArrayList<FilterCondition> templateFields) {
        this.context = context;
        this.params = params;
        this.templateName = templateName;
        this.templateFields = templateFields;
    }

    public CreateTicketResult execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/CreateTicketFromTemplate";

        ArrayList<String> fieldNames = new ArrayList<>();
        ArrayList<String> fieldValues = new ArrayList<>();
        // Each pass adds exactly one name and one value, so both lists keep the same length and
        // the value at index i belongs to the name at index i.
        for (FilterCondition f : templateFields) {
            fieldNames.add(f.getFieldName());

            // field types 2, 3 and 4 are sent as formatted dates, type 5 as a boolean
            switch (f.getType()) {
                case 2:
                case 3:
                case 4:
                    // The value must be a String here; DateParser parses it and DateFormatter
                    // rewrites it, and a value of another type throws ClassCastException.
                    fieldValues.add(DateFormatter.format(DateParser.parseDate((String) f.getValue())));
                    break;
                case 5:
                    // A Boolean argument selects String.valueOf(Object), so true gives "true" and
                    // a null value gives "null".
                    fieldValues.add(String.valueOf((Boolean) f.getValue()));
                    break;
                default:
                    fieldValues.add(f.formatValue());
                    break;
            }
        }

        params.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        params.add(new BasicNameValuePair("templateName", templateName));

        JSONObject response = sender.sendWithTwoArrays(url, params, "fieldKeys", fieldNames, "fieldValues", fieldValues, false);

        return TicketParser.parse(response);

    }
}
