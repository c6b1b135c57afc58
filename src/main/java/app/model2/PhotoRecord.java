/*
 * Holds a photo Bitmap with id, label, description, notes and timestamp. The no-arg constructor
 * sets -1 for id and timestamp, a null photo and empty strings, while the full constructor stores
 * its arguments as given. Only photo and description have setters, and label, notes and timestamp
 * have no getters here.
 */
package app.model2;

import android.graphics.Bitmap;

public class PhotoRecord {
    public PhotoRecord() {
        id = -1L;
        photo = null;
        label = "";
        description = "";
        notes = "";
        timestamp = -1L;
    }

    public Bitmap getPhoto() {
		return photo;
	}

    public long getId() {
        return id;
    }

	public String getDescription() {
		return description;
	}

	private long id;
	private Bitmap photo;
	private String label;
	private String description;
	private String notes;
	private long timestamp;

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PhotoRecord(long id, Bitmap photo, String label, String description, String notes, long timestamp) {
        this.id = id;
        this.photo = photo;
        this.label = label;
        this.description = description;
        this.notes = notes;
        this.timestamp = timestamp;
    }
}
