package cat.gencat.ctti.canigo.arch.support.mailing.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * EncodedPasswordMailServiceConfig Test
 *
 */
public class EncodedPasswordMailServiceConfigTest {

    /**
     * Clears the password set by the test.
     */
    @After
    public void tearDown() {
        // Cleared so the value does not reach other tests in the same JVM.
        System.clearProperty("mail.password");
    }

    /**
     * The sender gets the password decoded.
     */
    @Test
    public void testPasswordIsDecoded() {
        // "c2VjcmV0" is "secret" Base64-encoded
        System.setProperty("mail.password", "c2VjcmV0");
        // System properties outrank @PropertySource values in Spring's standard environment, so
        // the value set above is the one decoded.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                EncodedPasswordMailServiceConfig.class)) {
            assertEquals("secret", context.getBean(JavaMailSenderImpl.class).getPassword());
        }
    }
}
