package testsupport;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.OperatorApiStandIn;

/**
 * The operator API stand-in for one test, as a JUnit rule: before the test the app's operator
 * URLs point at it and the app's database provider is started; after the test it stops.
 */
public final class OperatorApi extends OperatorApiStandIn implements TestRule {

    private OperatorApi() throws IOException {
        super(0);
    }

    /** Starts the stand-in on a free port. */
    public static OperatorApi start() {
        try {
            return new OperatorApi();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                pointAppAt();
                Backend.startProvider();
                try {
                    base.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }
}
