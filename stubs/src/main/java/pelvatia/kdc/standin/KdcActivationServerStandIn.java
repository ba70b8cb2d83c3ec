package pelvatia.kdc.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the KDC software-decoder activation server (activation-service.example,
 * /auth/activate). Loopback only. It reads the request and ALWAYS REFUSES the activation key:
 * {"yn":false,"msg":"...","odata":{"code":"1002","codeMsg":"Invalid activation code"}}.
 * The SDK is pointed at it with the system property pelvatia.kdc.activation.url (see url()).
 */
public final class KdcActivationServerStandIn implements AutoCloseable {
    static final String REFUSAL = "{\"yn\":false,\"msg\":\"Activation refused\","
            + "\"odata\":{\"code\":\"1002\",\"codeMsg\":\"Invalid activation code\"}}";

    private final HttpServer server;
    private volatile int requests;

    public KdcActivationServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/auth/activate", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                while (in.read() >= 0) { /* drain */ }
            }
            requests++;
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The activation URL to set in the pelvatia.kdc.activation.url system property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/auth/activate";
    }

    public int requestCount() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
