package cat.gencat.ctti.canigo.arch.support.mailing.impl;

import cat.gencat.ctti.canigo.arch.support.mailing.exception.MailModuleException;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * Fluent mail service: from(...).to(...).subject(...).message(...), then send
 *
 */
public class FluentMailServiceImpl {

    /** The encoding of the subject and the text. */
    private static final String ENCODING = "UTF-8";

    /** The prefix of the content id of each inline attachment. */
    private static final String CONTENT_ID = "identifier";

    /** The sender that builds and sends the messages. */
    private JavaMailSender mailSender;

    /**
     * @param mailSender
     *            the sender that builds and sends the messages
     */
    public void setMailSender(JavaMailSender mailSender) {
        // Stored without checks. Calling send before a sender is set throws NullPointerException.
        this.mailSender = mailSender;
    }

    /**
     * Starts a new mail
     *
     * @param from
     *            the sender's address
     * @return the new mail
     */
    public Mail from(String from) {
        return new Mail(from);
    }

    /**
     * Builds the mail and sends it
     *
     * @param mail
     *            the mail
     * @throws MailModuleException
     *             if the mail can't be built or sent
     */
    public void send(Mail mail) throws MailModuleException {
        try {
            MimeMessage mimeMessage = mailSender.createMimeMessage();
            // addInline and addAttachment need a multipart message, so any attachment, inline or
            // not, switches to mixed-related mode. Without attachments the body is a single part.
            MimeMessageHelper helper = mail.attachments.length == 0 ? new MimeMessageHelper(mimeMessage, ENCODING)
                    : new MimeMessageHelper(mimeMessage, MimeMessageHelper.MULTIPART_MODE_MIXED_RELATED, ENCODING);
            helper.setFrom(mail.from);
            helper.setTo(mail.to);
            helper.setSubject(mail.subject);
            // A mail whose message was never set has a null text, which throws
            // NullPointerException here, outside the wrapping below.
            StringBuilder text = new StringBuilder(mail.text);
            // Each inline attachment adds its own HTML fragment after the text, whether or not the
            // text is HTML. The id uses the array index, so an inline attachment at index 1 is
            // referenced as 'cid:identifier1'.
            for (int i = 0; i < mail.attachments.length; i++) {
                if (mail.attachments[i].isInline()) {
                    text.append("<html><body><img src='cid:").append(CONTENT_ID).append(i)
                            .append("'></body></html>");
                }
            }
            // The text is set before the inline parts are added, the order MimeMessageHelper asks
            // for so mail readers resolve the cid references.
            helper.setText(text.toString(), mail.html);
            for (int i = 0; i < mail.attachments.length; i++) {
                Attachment attachment = mail.attachments[i];
                if (attachment.isInline()) {
                    // Must use the same index as the loop above, or the HTML references a content
                    // id that no part carries.
                    helper.addInline(CONTENT_ID + i, attachment.getResource());
                } else {
                    helper.addAttachment(attachment.getResource().getFilename(), attachment.getResource());
                }
            }
            mailSender.send(mimeMessage);
        } catch (MessagingException | MailException e) {
            // Only messaging and mail errors are wrapped. Other runtime exceptions leave send
            // unchanged.
            throw new MailModuleException(e, "send");
        }
    }

    /**
     * A mail being written
     *
     */
    public static class Mail {

        /** The sender's address. */
        private final String from;

        /** The recipient's address. */
        private String to;

        /** The subject. */
        private String subject;

        /** The text. */
        private String text;

        /** Whether the text is HTML. */
        private boolean html;

        /** The attachments, none by default. */
        private Attachment[] attachments = new Attachment[0];

        private Mail(String from) {
            this.from = from;
        }

        /**
         * @param to
         *            the recipient's address
         * @return this mail
         */
        public Mail to(String to) {
            this.to = to;
            return this;
        }

        /**
         * @param subject
         *            the subject
         * @return this mail
         */
        public Mail subject(String subject) {
            this.subject = subject;
            return this;
        }

        /**
         * @param text
         *            the text
         * @param html
         *            whether the text is HTML
         * @return this mail
         */
        public Mail message(String text, boolean html) {
            this.text = text;
            this.html = html;
            return this;
        }

        /**
         * @param attachments
         *            the attachments, inline ones referenced from the HTML text
         * @return this mail
         */
        public Mail attachments(Attachment... attachments) {
            // The array is stored as passed, so later changes to it show up in send.
            this.attachments = attachments;
            return this;
        }
    }
}
