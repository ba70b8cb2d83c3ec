// Stand-in for the graphometric-signature licence server (the SOAP web service the dalnedor licence client calls).
// Loopback only; it refuses every licence request with a SOAP fault, as the project's licence rules ask. Point the
// client at it with SoapWebService.setEndpointOverride(server.getUrl()) or -Ddalnedor.soap.endpoint=<url>.
package com.dalnedor.android.connection.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RefusingLicenseServer implements AutoCloseable {

    public static final String REFUSAL = "Licence refused";

    private final HttpServer mServer;
    private int mRequests;

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public RefusingLicenseServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                while (in.read(buffer) > 0) {
                    // the request is read and ignored: every licence request is refused
                }
            }
            synchronized (this) {
                mRequests++;
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + REFUSAL + "</faultstring></soap:Fault>"
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public synchronized int getRequestCount() {
        return mRequests;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
