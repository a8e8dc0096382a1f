package cat.gencat.ctti.canigo.arch.support.mailing.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.util.StreamUtils;

/**
 * A mail attachment, inline or not
 *
 */
public class Attachment {

    /** The content, with the attachment's name as its file name. */
    private final Resource resource;

    /** Whether the attachment is shown inside the HTML text. */
    private final boolean inline;

    /**
     * @param content
     *            the content
     * @param name
     *            the file name
     * @param inline
     *            whether the attachment is shown inside the HTML text
     */
    public Attachment(byte[] content, final String name, boolean inline) {
        // ByteArrayResource has no file name of its own, so the name is supplied here. Without it,
        // a non-inline attachment would be added under a null name.
        this.resource = new ByteArrayResource(content) {

            @Override
            public String getFilename() {
                return name;
            }
        };
        this.inline = inline;
    }

    /**
     * @param content
     *            the content, read to its end
     * @param name
     *            the file name
     * @param inline
     *            whether the attachment is shown inside the HTML text
     * @throws IOException
     *             if the content can't be read
     */
    public Attachment(InputStream content, String name, boolean inline) throws IOException {
        // The whole stream is held in memory. StreamUtils does not close it, so closing stays with
        // the caller.
        this(StreamUtils.copyToByteArray(content), name, inline);
    }

    /**
     * @param file
     *            the file, whose name is the attachment's
     * @param inline
     *            whether the attachment is shown inside the HTML text
     */
    public Attachment(File file, boolean inline) {
        // The file is not read here. A missing or unreadable file fails only when the mail is
        // built.
        this.resource = new FileSystemResource(file);
        this.inline = inline;
    }

    /**
     * @return the content, with the attachment's name as its file name
     */
    public Resource getResource() {
        return resource;
    }

    /**
     * @return whether the attachment is shown inside the HTML text
     */
    public boolean isInline() {
        return inline;
    }
}
