/*
 * Pairs an optional Bitmap and File with a caption and name. There are no setters, so values come
 * only from one of the two constructors.
 */
package app.model2;

import android.graphics.Bitmap;

import java.io.File;

public class ImageAttachment {

	private Bitmap photo;
    private File file;
	private String caption;
    private String name;

    public ImageAttachment() {
        // Leaves photo and file null but sets caption and name to empty strings; the full
        // constructor stores its arguments as given, nulls included.
        photo = null;
        file = null;
        caption = "";
        name = "";
    }

    public String getName() {
        return name;
    }

    public Bitmap getPhoto() {
		return photo;
	}

	public String getCaption() {
		return caption;
	}

    public File getFile() {
        return file;
    }

    public ImageAttachment(Bitmap photo, File file, String caption, String name) {
        this.photo = photo;
        this.file = file;
        this.caption = caption;
        this.name = name;
	}
}
