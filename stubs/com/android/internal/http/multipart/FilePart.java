// Stand-in for Android's hidden multipart classes (com.android.internal.http.multipart): thin
// classes that hand the work on to Apache httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A part whose content is a file, sent under the file's name.
 */
public class FilePart extends Part {
    private final File file;
    private String contentType = ContentType.APPLICATION_OCTET_STREAM.getMimeType();

    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("File is not a normal file: " + file);
        }
        if (!file.canRead()) {
            throw new FileNotFoundException("File is not readable: " + file);
        }
        this.file = file;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    ContentBody toContentBody() {
        return new FileBody(file, ContentType.create(contentType), file.getName());
    }
}
