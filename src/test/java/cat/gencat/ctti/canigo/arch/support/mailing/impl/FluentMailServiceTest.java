package cat.gencat.ctti.canigo.arch.support.mailing.impl;

import org.junit.FixMethodOrder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Mail service Test
 * 
 */
@RunWith(SpringJUnit4ClassRunner.class)
// Specifies which are the Spring configuration files to be loaded to configure
// the application context
@ContextConfiguration(locations = { "../config/canigo-support-mailing.xml", "../config/app-support-mailing.xml" })
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FluentMailServiceTest extends FluentMailServiceBaseTest {

    /** The logger. */
    @SuppressWarnings("unused")
    static Logger logger = LoggerFactory.getLogger(FluentMailServiceTest.class);

    /** The Spring managed mail service. */
    @Autowired
    FluentMailServiceImpl fluentMailServiceImpl;

	// Returns the bean injected by type from the two XML contexts. When it is null, setUp skips
	// the inherited tests instead of failing them.
	@Override
	protected FluentMailServiceImpl getFluentMailServiceImpl() {
		return fluentMailServiceImpl;
	}
}
