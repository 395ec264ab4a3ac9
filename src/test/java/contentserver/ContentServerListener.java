/*
 * A JUnit run listener that calls ContentServer.start() once, at the start of the test run, before
 * any test class executes.
 */
package contentserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the content server stand-in before any test runs, so that no test reaches the hosts the
 * code names (surefire registers it).
 */
public class ContentServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        ContentServer.start();
    }
}
