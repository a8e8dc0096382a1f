/*
 * Builds a JavaMailSenderImpl from the mail.host, mail.port, mail.username and mail.password
 * settings that Spring's environment resolves, with mail.properties on the classpath as one
 * source, and decodes the password from Base64 into UTF-8 text first. It then wraps that sender in
 * a FluentMailServiceImpl bean.
 */
package cat.gencat.ctti.canigo.arch.support.mailing.config;

import cat.gencat.ctti.canigo.arch.support.mailing.impl.FluentMailServiceImpl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Mail service configuration whose mail.password setting is stored Base64-encoded
 *
 */
@Configuration
@PropertySource("classpath:mail.properties")
public class EncodedPasswordMailServiceConfig {

    /** The settings. */
    @Autowired
    private Environment environment;

    /**
     * @return the sender, with the password decoded
     */
    @Bean
    public JavaMailSenderImpl encodedPasswordMailSender() {
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setHost(environment.getProperty("mail.host"));
        // The port is converted to Integer, so a missing mail.port gives null, which cannot unbox
        // into the sender's int port.
        mailSender.setPort(environment.getProperty("mail.port", Integer.class));
        mailSender.setUsername(environment.getProperty("mail.username"));
        // A mail.password value that is not valid Base64 makes the decoder throw
        // IllegalArgumentException, so this bean fails to be created.
        mailSender.setPassword(new String(Base64.getDecoder().decode(environment.getProperty("mail.password")),
                StandardCharsets.UTF_8));
        return mailSender;
    }

    /**
     * @return the mail service, sending through {@link #encodedPasswordMailSender()}
     */
    @Bean
    public FluentMailServiceImpl encodedPasswordFluentMailService() {
        FluentMailServiceImpl fluentMailService = new FluentMailServiceImpl();
        // In a @Configuration class, Spring intercepts this call and hands back the singleton
        // sender bean instead of building a second one.
        fluentMailService.setMailSender(encodedPasswordMailSender());
        return fluentMailService;
    }
}
