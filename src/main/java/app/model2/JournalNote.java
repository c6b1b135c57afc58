/*
 * Plain record of a note with created and updated timestamps as longs, plus title, subtitle and
 * summary strings. The timestamps start at zero and the strings start null, and each field changes
 * only through its setter. updatedAt can be set but has no getter here.
 */
package app.model2;

public class JournalNote {

	private long createdAt;

	private long updatedAt;

	private String title;

	private String subtitle;

	private String summary;

    public String getSummary() {
        return summary;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getTitle() {
        return title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
