// Part of the stand-in for the firm's back end (StubServer): starts it for the test run, in the
// test JVM outside Robolectric's sandbox (surefire listener). A server already listening that this
// build's trust store accepts is used as it is; one made by another build is waited for to end.

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StubServerListener extends RunListener {

    private StubServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        StubServer candidate = StubServer.fromProperties();
        boolean waiting = false;
        while (server == null) {
            try {
                candidate.start();
                server = candidate;
            } catch (BindException e) {
                if (trusted()) {
                    System.out.println("stub server: using the one already listening");
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                if (!waiting) {
                    System.out.println("stub server: ports 443/80 taken by a server this build does not trust; waiting");
                    waiting = true;
                }
                Thread.sleep(1000);
            }
        }
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) {
            server.stop();
        }
    }

    /** Whether the server on 443 shows a certificate this JVM's trust store accepts. */
    private static boolean trusted() {
        try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(InetAddress.getLoopbackAddress(), 443)) {
            socket.startHandshake();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
