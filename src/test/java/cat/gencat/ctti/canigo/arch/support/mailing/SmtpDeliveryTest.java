package cat.gencat.ctti.canigo.arch.support.mailing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cat.gencat.ctti.canigo.arch.support.mailing.exception.MailModuleException;
import cat.gencat.ctti.canigo.arch.support.mailing.impl.Attachment;
import cat.gencat.ctti.canigo.arch.support.mailing.impl.FluentMailServiceImpl;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.icegreen.greenmail.util.GreenMail;

/**
 * Delivery over SMTP, to GreenMail, through the XML configuration pair
 *
 */
public class SmtpDeliveryTest {

    /** The mail server. */
    private GreenMail greenMail;

    /** The XML pair's context. */
    private ClassPathXmlApplicationContext context;

    /** The service that the XML pair creates. */
    private FluentMailServiceImpl fluentMailService;

    /**
     * Starts the server and loads the XML pair pointed at it.
     */
    @Before
    public void setUp() {
        // The server must start first, since it sets the port the XML pair is pointed at.
        greenMail = SendMailExample.startServer();
        context = new ClassPathXmlApplicationContext(SendMailExample.CONFIGURATION);
        fluentMailService = context.getBean(FluentMailServiceImpl.class);
    }

    /**
     * Closes the context and stops the server.
     */
    @After
    public void tearDown() {
        context.close();
        greenMail.stop();
        // Cleared so later tests in the same JVM do not see a stopped server's address.
        System.clearProperty("mail.host");
        System.clearProperty("mail.port");
    }

    /**
     * @throws Exception
     *             if the mail isn't sent or can't be read
     */
    @Test
    public void testSendDelivers() throws Exception {
        fluentMailService.send(fluentMailService.from("from@test.com").to("to@test.com").subject("títol")
                .message("<b>missatge</b>", true).attachments(new Attachment(new byte[] { 1, 2 }, "a.bin", false)));

        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("to@test.com", received.getHeader("To")[0]);
        assertEquals("títol", received.getSubject());
        // Part 1, because part 0 of the mixed multipart holds the message text.
        assertEquals("a.bin", ((MimeMultipart) received.getContent()).getBodyPart(1).getFileName());
    }

    /**
     * The HTML references each inline attachment by the content id that its part carries.
     *
     * @throws Exception
     *             if the mail isn't sent or can't be read
     */
    @Test
    public void testInlineAttachmentIsReferenced() throws Exception {
        fluentMailService.send(fluentMailService.from("from@test.com").to("to@test.com").subject("títol")
                .message("missatge", true).attachments(new Attachment(new byte[] { 1 }, "a.bin", false),
                        new Attachment(new byte[] { 2 }, "b.gif", true)));

        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        // Part 0 of the top multipart is the related multipart holding the HTML and the inline
        // part.
        MimeMultipart related = (MimeMultipart) ((MimeMultipart) greenMail.getReceivedMessages()[0].getContent())
                .getBodyPart(0).getContent();
        // Part 1 is b.gif, the inline attachment at index 1. Spring stores its id in angle
        // brackets, as '<identifier1>', which the substring strips.
        String contentId = related.getBodyPart(1).getHeader("Content-ID")[0];
        assertTrue(related.getBodyPart(0).getContent().toString()
                .contains("cid:" + contentId.substring(1, contentId.length() - 1) + "'"));
    }

    /**
     * @throws MailModuleException
     *             expected
     */
    @Test(expected = MailModuleException.class)
    public void testMalformedAddressFails() throws MailModuleException {
        // The doubled @ fails address parsing, a MessagingException that send wraps.
        fluentMailService.send(fluentMailService.from("from@test.com").to("to@@test.com").subject("títol")
                .message("missatge", false));
    }

    /**
     * @throws MailModuleException
     *             expected
     */
    @Test(expected = MailModuleException.class)
    public void testUnreachableServerFails() throws MailModuleException {
        // With the server down the connection is refused, and the resulting MailException is
        // wrapped.
        greenMail.stop();
        fluentMailService.send(fluentMailService.from("from@test.com").to("to@test.com").subject("títol")
                .message("missatge", false));
    }
}
