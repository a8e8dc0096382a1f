package cat.gencat.ctti.canigo.arch.support.mailing;

import cat.gencat.ctti.canigo.arch.support.mailing.impl.Attachment;
import cat.gencat.ctti.canigo.arch.support.mailing.impl.FluentMailServiceImpl;

import java.io.File;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Example: sends one mail through the XML configuration pair to GreenMail, a mail server on loopback
 * that stands in for a real one, and prints what it received.
 *
 * Arguments: from, to, subject, an HTML text, then the files to attach.
 */
public class SendMailExample {

    /** The XML configuration pair: the module's, then the application's. */
    static final String[] CONFIGURATION = {
            "cat/gencat/ctti/canigo/arch/support/mailing/config/canigo-support-mailing.xml",
            "cat/gencat/ctti/canigo/arch/support/mailing/config/app-support-mailing.xml" };

    /**
     * Starts GreenMail's SMTP server on a free loopback port, and points mail.host and mail.port at
     * it.
     *
     * @return the running server
     */
    static GreenMail startServer() {
        // dynamicPort replaces the standard SMTP port with a free one, which is known only after
        // start.
        GreenMail greenMail = new GreenMail(
                new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        System.setProperty("mail.host", "127.0.0.1");
        // Set before any context is created, because the port is only known once the server runs.
        System.setProperty("mail.port", String.valueOf(greenMail.getSmtp().getPort()));
        return greenMail;
    }

    /**
     * @param args
     *            from, to, subject, an HTML text, then the files to attach
     * @throws Exception
     *             if the mail isn't sent or can't be read
     */
    public static void main(String[] args) throws Exception {
        GreenMail greenMail = startServer();
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONFIGURATION)) {
            FluentMailServiceImpl fluentMailService = context.getBean(FluentMailServiceImpl.class);
            // Fewer than four arguments give a negative size and NegativeArraySizeException.
            Attachment[] attachments = new Attachment[args.length - 4];
            for (int i = 0; i < attachments.length; i++) {
                attachments[i] = new Attachment(new File(args[i + 4]), false);
            }
            fluentMailService.send(fluentMailService.from(args[0]).to(args[1]).subject(args[2])
                    .message(args[3], true).attachments(attachments));

            // The result is ignored. After five seconds the loop prints whatever arrived, possibly
            // nothing.
            greenMail.waitForIncomingEmail(5000, 1);
            for (MimeMessage received : greenMail.getReceivedMessages()) {
                System.out.println("From: " + received.getHeader("From")[0]);
                System.out.println("To: " + received.getHeader("To")[0]);
                System.out.println("Subject: " + received.getSubject());
                System.out.println("Content-Type: " + received.getContentType());
                if (received.getContent() instanceof Multipart) {
                    Multipart multipart = (Multipart) received.getContent();
                    // Starts at 1 because part 0 holds the message text.
                    for (int i = 1; i < multipart.getCount(); i++) {
                        BodyPart part = multipart.getBodyPart(i);
                        System.out.println("Attachment: " + part.getFileName());
                    }
                }
            }
        } finally {
            // The try block has already closed the context by the time the server stops.
            greenMail.stop();
        }
    }
}
