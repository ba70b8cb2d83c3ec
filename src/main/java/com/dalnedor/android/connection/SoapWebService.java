/*
 * Builds a SOAP 1.1 envelope, serializes it once and posts the same bytes to each candidate
 * endpoint in turn until one answers. The candidates come from endpoints(): only the system
 * property when it is set, otherwise the configured URL followed by that URL moved onto each
 * alternative host. post parses the reply and turns an empty reply, a missing Body, a Fault
 * element or an error status into a SoapFault. A SoapFault ends the whole call at once, while an
 * IOException moves on to the next endpoint.
 */
package com.dalnedor.android.connection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * SOAP 1.1 client over HTTP POST. Subclasses (the generated *Service classes) build a request with
 * buildSoapRequest, write the method element under request.root, and send it with
 * getSoapResponse, which returns the envelope's Header and Body or throws on a SOAP fault.
 * <p>
 * The endpoint is the URL the service sets, unless the setting {@link #ENDPOINT_PROPERTY} (a system
 * property) names another one: that is how a local server replacement points every service at
 * 127.0.0.1.
 */
public abstract class SoapWebService {

    private static final String TAG = "SoapWebService";

    public static final String ENDPOINT_PROPERTY = "dalnedor.soap.endpoint";
    public static final String SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private String mUrl = "";
    private String mBaseUrl = "";
    private final List<String> mHosts = new ArrayList<>();
    private int mTimeoutMillis = 30000;

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /** Alternative hosts tried, in order, when the URL's own host can't be reached. */
    public void addHost(String host) {
        if (host != null && !host.isEmpty()) {
            mHosts.add(host);
        }
    }

    public void clearHosts() {
        mHosts.clear();
    }

    /** Namespace declarations of the service (used by subclasses as the method namespace). */
    protected abstract String getNamespaces();

    /** Adds the service's xmlns attributes to the method element before sending. */
    protected abstract void appendNamespaces(Element method);

    /** A new envelope; request.root is its Body, under which the method element is written. */
    protected SoapRequest buildSoapRequest(String methodName) throws Exception {
        DocumentBuilder builder = newBuilder();
        Document doc = builder.newDocument();
        Element envelope = doc.createElementNS(SOAP_ENV_NS, "soap:Envelope");
        doc.appendChild(envelope);
        // An empty Header is always written before Body, so request.root is the envelope's second
        // child.
        envelope.appendChild(doc.createElementNS(SOAP_ENV_NS, "soap:Header"));
        Element body = doc.createElementNS(SOAP_ENV_NS, "soap:Body");
        envelope.appendChild(body);
        return new SoapRequest(doc, body, methodName);
    }

    /** Sends the request; a SOAP fault or an HTTP error is thrown as a {@link SoapFault}. */
    protected SoapResponse getSoapResponse(SoapRequest request) throws Exception {
        if (request.method != null) {
            // Namespaces are added on every call, and the method element is attached to the Body
            // only if the subclass has not appended it already, so either style works.
            appendNamespaces(request.method);
            if (request.method.getParentNode() == null) {
                request.root.appendChild(request.method);
            }
        }
        // Serialized once: every endpoint tried receives the same bytes.
        byte[] payload = serialize(request.document);

        List<String> endpoints = endpoints();
        // With no override and no URL the list is empty; throwing here keeps the loop below from
        // ending with a null lastError.
        if (endpoints.isEmpty()) {
            throw new IOException("No endpoint for " + request.methodName);
        }
        IOException lastError = null;
        for (String endpoint : endpoints) {
            try {
                return post(endpoint, request.methodName, payload);
            } catch (SoapFault fault) {
                throw fault;
            } catch (IOException e) {
                lastError = e;
            }
        }
        // Reached only after every endpoint failed with an IOException, so this is the last
        // endpoint's error.
        throw lastError;
    }

    private List<String> endpoints() {
        List<String> list = new ArrayList<>();
        String override = System.getProperty(ENDPOINT_PROPERTY);
        // A non-empty property replaces the URL and every alternative host: it is the only
        // endpoint tried.
        if (override != null && !override.isEmpty()) {
            list.add(override);
            return list;
        }
        if (mUrl != null && !mUrl.isEmpty()) {
            list.add(mUrl);
            for (String host : mHosts) {
                try {
                    // A malformed mUrl throws MalformedURLException, an IOException, for every
                    // host, so then only mUrl itself is tried.
                    URL url = new URL(mUrl);
                    list.add(new URL(url.getProtocol(), host, url.getPort(), url.getFile()).toString());
                } catch (IOException ignored) {
                    // not a URL: no alternatives
                }
            }
        }
        return list;
    }

    private SoapResponse post(String endpoint, String soapAction, byte[] payload) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(mTimeoutMillis);
            conn.setReadTimeout(mTimeoutMillis);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The header is the method name in double quotes, e.g. GetItems gives "GetItems"; a
            // null name gives an empty quoted value.
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(payload);
            }
            int status = conn.getResponseCode();
            // Error statuses carry their body, often a SOAP fault, on the error stream, which may
            // be null; a null stream counts as an empty answer.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] answer = in == null ? new byte[0] : readAll(in);
            Document doc = null;
            if (answer.length > 0) {
                try {
                    doc = newBuilder().parse(new java.io.ByteArrayInputStream(answer));
                } catch (Exception e) {
                    // An error status whose body is not XML, such as an HTML error page, becomes a
                    // SoapFault holding the raw text; on a success status the parse error itself
                    // is thrown.
                    if (status >= 400) {
                        throw new SoapFault("HTTP " + status, new String(answer, StandardCharsets.UTF_8));
                    }
                    throw e;
                }
            }
            if (doc == null) {
                throw new SoapFault("HTTP " + status, "empty response");
            }
            Element envelope = doc.getDocumentElement();
            // getChild compares local names, so any envelope prefix is accepted; a missing Header
            // just yields null.
            Element header = WSHelper.getChild(envelope, "Header");
            Element body = WSHelper.getChild(envelope, "Body");
            if (body == null) {
                throw new SoapFault("Client", "no SOAP Body in the response (HTTP " + status + ")");
            }
            Element fault = WSHelper.getChild(body, "Fault");
            // The Fault is checked before the status, so a 500 carrying a fault reports its
            // faultcode and faultstring, e.g. "soap:Server: Invalid id", rather than only the
            // status.
            if (fault != null) {
                throw new SoapFault(text(WSHelper.getChild(fault, "faultcode")), text(WSHelper.getChild(fault, "faultstring")));
            }
            // A well-formed envelope with no Fault but an error status still fails, with an empty
            // reason.
            if (status >= 400) {
                throw new SoapFault("HTTP " + status, "");
            }
            return new SoapResponse(header, body);
        } finally {
            conn.disconnect();
        }
    }

    private static String text(Node n) {
        return n == null ? "" : n.getTextContent();
    }

    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness makes getLocalName return the unprefixed name that getChild
        // compares.
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        // Doctype declarations are refused, and external entities and DTDs are not loaded while a
        // response is parsed.
        setFeatureIfSupported(factory, "http://apache.org/xml/features/disallow-doctype-decl", true);
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder();
    }

    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (Exception ignored) {
            // the platform parser does not know this feature
        }
    }

    private static byte[] serialize(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // UTF-8 output matches the charset declared in the Content-Type header sent by post.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Stops at end of stream, when read returns -1; try-with-resources closes the stream
            // whether or not reading fails.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A SOAP fault (or an HTTP error) answered by the service. */
    public static class SoapFault extends Exception {
        public SoapFault(String code, String reason) {
            // The message joins code and reason with ": ", e.g. "HTTP 503: empty response".
            super(code + ": " + reason);
        }
    }
}
