/*
 * Pairs a title with an OptionSet; the constructor creates a fresh OptionSet while the title
 * starts null, and both fields are package-private.
 */
package app.model2;

import options.OptionSet;

public class ViewSettings {

    String title;
    OptionSet options;

	public String getTitle() {
		return title;
	}

	public OptionSet getOptions() {
		return options;
	}

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOptions(OptionSet options) {
        this.options = options;
    }

    public ViewSettings() {
        this.options = new OptionSet();
    }

}
