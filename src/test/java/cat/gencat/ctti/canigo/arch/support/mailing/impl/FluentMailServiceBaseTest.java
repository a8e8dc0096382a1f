/*
 * Tests a FluentMailServiceImpl supplied by a subclass by replacing its mail sender with a
 * JavaMailSenderImpl whose send checks the built MimeMessage instead of delivering it. Each test
 * first installs its own checking sender. It then builds a message through the
 * from/to/subject/message/attachments chain and passes it to the service's send, which is expected
 * to build a MimeMessage and hand it to that sender. Tests run in name order, and each replaces
 * the sender on the same service object. getContent walks nested multipart parts by index, and
 * assertAttachedPart checks the file name and size of each regular attachment.
 */
package cat.gencat.ctti.canigo.arch.support.mailing.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNotNull;

import cat.gencat.ctti.canigo.arch.core.exceptions.RuntimeModuleException;
import cat.gencat.ctti.canigo.arch.support.mailing.exception.MailModuleException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Fluent Mail service Test
 *
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public abstract class FluentMailServiceBaseTest {

    /** The Constant FROM. */
    private static final String FROM_TEST = "from@test.com";

    /** The Constant TO. */
    private static final String TO_TEST = "to@test.com";

    /** The Constant MESSAGE_TITOL. */
    private static final String MESSAGE_TITOL = "títol";

    /** The Constant MESSAGE_CONTENT. */
    private static final String MESSAGE_CONTENT = "<html><body>missatge à</body></html>";

    /**
     * @return FluentMailService implementation to test
     */
    protected abstract FluentMailServiceImpl getFluentMailServiceImpl();

    /**
     * assumeNotNull marks every test as skipped rather than failed when the subclass supplies no
     * service.
     */
    @Before
    public void setUp() {
        // skip test if the FluentMailServiceImpl is null
        assumeNotNull(getFluentMailServiceImpl());
    }

    /**
     * @throws MailModuleException
     *
     */
    @Test
    public void test01SendFluentTo() throws MailModuleException {
        // Overriding send means no mail server is contacted; the checks run inside the call made
        // by the service.
        getFluentMailServiceImpl().setMailSender(new JavaMailSenderImpl() {

            @Override
            public void send(MimeMessage mimeMessage) {
                try {
                    assertFromSubject(mimeMessage);
                    assertEquals(TO_TEST, mimeMessage.getHeader("To")[0]);
                    // A message sent with html=false and no attachments is expected as a single
                    // text/plain part, not a multipart.
                    assertTrue(mimeMessage.getDataHandler().getContentType().startsWith("text/plain"));
                    assertEquals("missatge", mimeMessage.getContent().toString());
                } catch (Exception e) {
                    // Checked exceptions from reading the message are wrapped because send cannot
                    // declare them; assertion failures are Errors, not Exceptions, so they pass
                    // through unwrapped.
                    throw new RuntimeModuleException(e, "send");
                }
            }
        });

        // test
        getFluentMailServiceImpl().send(getFluentMailServiceImpl().from(FROM_TEST).to(TO_TEST).subject(MESSAGE_TITOL)
                .message("missatge", false));
    }

    /**
     * @throws MailModuleException
     *
     */
    @Test
    public void test02SendFluentTo() throws MailModuleException {
        getFluentMailServiceImpl().setMailSender(new JavaMailSenderImpl() {

            @Override
            public void send(MimeMessage mimeMessage) {
                try {
                    assertFromSubject(mimeMessage);
                    assertEquals(TO_TEST, mimeMessage.getHeader("To")[0]);
                    assertTrue(mimeMessage.getDataHandler().getContentType().startsWith("text/html"));
                    assertEquals(MESSAGE_CONTENT, mimeMessage.getContent().toString());
                } catch (Exception e) {
                    throw new RuntimeModuleException(e, "send");
                }
            }
        });

        // test
        getFluentMailServiceImpl().send(getFluentMailServiceImpl().from(FROM_TEST).to(TO_TEST).subject(MESSAGE_TITOL)
                .message(MESSAGE_CONTENT, true));
    }

    /**
     * @throws MailModuleException
     * @throws IOException
     *
     */
    @Test
    public void test03SendAttachments() throws IOException, MailModuleException {
        // Two regular (non-inline) attachments: an empty byte array named test.pdf, and the
        // compiled class file of the running subclass read as a stream.
        final Attachment[] attachments = new Attachment[] { new Attachment(new byte[0], "test.pdf", false),
                new Attachment(getClass().getResourceAsStream(getClass().getSimpleName() + ".class"),
                        "myclass.class", false) };
        getFluentMailServiceImpl().setMailSender(new JavaMailSenderImpl() {

            @Override
            public void send(MimeMessage mimeMessage) {
                try {
                    assertFromSubject(mimeMessage);
                    assertEquals(TO_TEST, mimeMessage.getHeader("To")[0]);
                    // Adding attachments turns the top-level message into multipart/mixed.
                    assertTrue(mimeMessage.getDataHandler().getContentType().startsWith("multipart/mixed"));
                    // Path 0,0 reads part 0 of the top multipart, which is itself multipart, and
                    // then its first part, holding the HTML text.
                    assertEquals(MESSAGE_CONTENT, getContent(mimeMessage, 0, 0).toString());
                    MimeMultipart mm = getContent(mimeMessage);
                    // Attachment + one body part
                    assertEquals(attachments.length, mm.getCount() - 1);
                    // Attachment i is expected at top-level part i+1, after the body part.
                    for (int i = 0; i < attachments.length; i++) {
                        assertAttachedPart(mimeMessage, i, attachments);
                    }
                } catch (Exception e) {
                    throw new RuntimeModuleException(e, "send");
                }
            }
        });

        // test
        getFluentMailServiceImpl().send(getFluentMailServiceImpl().from(FROM_TEST).to(TO_TEST)
                .subject(MESSAGE_TITOL).message(MESSAGE_CONTENT, true).attachments(attachments));
    }

    /**
     * @throws MailModuleException
     * @throws URISyntaxException
     *
     */
    @Test
    public void test04SendInlineAttachments() throws URISyntaxException, MailModuleException {
        // skip test if the test resources are missing
        assumeNotNull(getClass().getResource("/data/prova.gif"), getClass().getResource("/data/prova.pdf"));

        // The GIF is attached inline and the PDF as a regular attachment.
        final Attachment[] attachments = new Attachment[] { new Attachment(
                new File(getClass().getResource("/data/prova.gif").toURI()), true),
                new Attachment(new File(getClass().getResource("/data/prova.pdf").toURI()), false) };
        getFluentMailServiceImpl().setMailSender(new JavaMailSenderImpl() {

            @Override
            public void send(MimeMessage mimeMessage) {
                try {
                    assertFromSubject(mimeMessage);
                    assertEquals(TO_TEST, mimeMessage.getHeader("To")[0]);
                    assertTrue(mimeMessage.getDataHandler().getContentType().startsWith("multipart/mixed"));
                    // The inline image is expected to add an img tag with a cid reference after
                    // the original HTML body.
                    assertTrue(getContent(mimeMessage, 0, 0).toString().startsWith(
                            "<html><body>missatge à</body></html><html><body><img src='cid:identifier"));
                    MimeMultipart mm = getContent(mimeMessage);
                    // Attachments + multipart body
                    assertEquals(attachments.length, mm.getCount());

                    // Test inline attachment are well added
                    MimeMultipart mm0 = getContent(mimeMessage, 0);
                    // Within the body multipart, index 0 holds the HTML and index 1 the inline
                    // image.
                    assertEquals("inline", mm0.getBodyPart(1).getDisposition());
                    assertEquals(attachments[0].getResource().contentLength(),
                            ((InputStream) mm0.getBodyPart(1).getContent()).available());

                    // Test normal attachment is well added
                    BodyPart bodyPart = mm.getBodyPart(1);
                    // The regular PDF attachment is the second top-level part.
                    assertEquals(attachments[1].getResource().getFilename(), bodyPart.getFileName());
                    assertEquals(attachments[1].getResource().contentLength(),
                            ((InputStream) bodyPart.getContent()).available());
                } catch (Exception e) {
                    throw new RuntimeModuleException(e, "send");
                }
            }
        });

        // test
        getFluentMailServiceImpl().send(getFluentMailServiceImpl().from(FROM_TEST).to(TO_TEST)
                .subject(MESSAGE_TITOL).message(MESSAGE_CONTENT, true).attachments(attachments));
    }

    /**
     * Checks the first From address and the subject shared by every test.
     */
    private static void assertFromSubject(MimeMessage mimeMessage) throws MessagingException {
        assertEquals(FROM_TEST, mimeMessage.getFrom()[0].toString());
        assertEquals(MESSAGE_TITOL, mimeMessage.getSubject());
    }

    /**
     * With no indexes, returns the top-level multipart. Otherwise every index but the last selects
     * a part whose content is taken as the next multipart, and the last index returns that part's
     * raw content. Example: (m, 0, 0) goes from top part 0 to its multipart and returns part 0's
     * content. The cast to T is unchecked, so a type mismatch shows up as a ClassCastException at
     * the caller.
     */
    private static <T> T getContent(MimeMessage mimeMessage, int... bodyPartIndexes)
            throws IOException, MessagingException {
        MimeMultipart content = (MimeMultipart) mimeMessage.getContent();
        if (bodyPartIndexes.length == 0) {
            return (T) content;
        }
        int i = 0;
        // The loop stops one short, leaving i on the last index for the final lookup.
        for (; i < bodyPartIndexes.length - 1; i++) {
            content = (MimeMultipart) content.getBodyPart(bodyPartIndexes[i]).getContent();
        }
        return (T) content.getBodyPart(bodyPartIndexes[i]).getContent();
    }

    /**
     * @throws MessagingException
     * @throws IOException
     *
     */
    private static void assertAttachedPart(MimeMessage mimeMessage, int index, Attachment[] attachments)
            throws IOException, MessagingException {
        final MimeMultipart multipart = getContent(mimeMessage);
        // The offset of 1 skips the body part at index 0.
        final BodyPart bodyPart = multipart.getBodyPart(index + 1);
        Attachment attachment = attachments[index];
        assertEquals(attachment.getResource().getFilename(), bodyPart.getFileName());

        // Because getContent's cast to T happens at this call site, a part whose content is not a
        // ByteArrayInputStream raises the ClassCastException caught below.
        try {
            // Test length
            assertEquals(attachment.getResource().contentLength(),
                    ((ByteArrayInputStream) getContent(mimeMessage, index + 1)).available());

        } catch (ClassCastException cce) {
            // The length is only checked when the part content is a
            // ByteArrayInputStream
        }
    }

}
