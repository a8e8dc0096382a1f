/*
 * Runs the shared fluent mail tests against the service bean named
 * "encodedPasswordFluentMailService", which the Spring test context builds from
 * EncodedPasswordMailServiceConfig. The injected bean reaches the base class through
 * getFluentMailServiceImpl, and the base setUp skips each test whenever that returns null.
 */
package cat.gencat.ctti.canigo.arch.support.mailing.impl;

import cat.gencat.ctti.canigo.arch.support.mailing.config.EncodedPasswordMailServiceConfig;

import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Mail service Test
 * 
 */
@RunWith(SpringJUnit4ClassRunner.class)
// Specifies which Spring configuration class is loaded to configure
// the application context
@ContextConfiguration(classes = EncodedPasswordMailServiceConfig.class)
public class EncodedPasswordFluentMailServiceTest extends FluentMailServiceBaseTest {

    /** The logger. */
    @SuppressWarnings("unused")
    static Logger logger = LoggerFactory.getLogger(EncodedPasswordFluentMailServiceTest.class);

	/**
	 * The qualifier selects the bean by name rather than by type alone.
	 */
	@Autowired
    @Qualifier("encodedPasswordFluentMailService")
	private FluentMailServiceImpl encodedPasswordFluentMailServiceImpl;

	@Override
	protected FluentMailServiceImpl getFluentMailServiceImpl() {
		return encodedPasswordFluentMailServiceImpl;
	}
}
