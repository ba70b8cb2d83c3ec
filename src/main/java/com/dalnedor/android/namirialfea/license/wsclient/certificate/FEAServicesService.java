/*
 * SOAP client for a remote service that issues certificates and creates user accounts. The
 * constructor sets the endpoint URL, and the two overridden hooks supply the envelope's namespace
 * text and root attributes. Each public operation follows the same path: build a request, create a
 * request object by reflection, pass the arguments to it in parameter order, have it write its
 * element, send it through getSoapResponse, and turn the first element of the reply body into the
 * result. Every literal string comes from decodeString. Most methods also advance two static
 * counters that the next call reads, so the order of calls affects later branch choices.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.SoapRequest;
import com.dalnedor.android.connection.SoapResponse;
import com.dalnedor.android.connection.SoapWebService;
import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

/**
 * Extends SoapWebService and uses its setUrl, buildSoapRequest and getSoapResponse for the
 * transport. The class overrides getNamespaces and appendNamespaces and adds one public method per
 * remote operation. Its static fields are shared by every instance, so one instance's calls change
 * the counters that any other instance reads.
 */
public class FEAServicesService extends SoapWebService {
    /**
     * Counter written as (stateLow + k) % 128 by appendNamespaces, decodeString and several
     * operations. Every increment is positive and stateLow stays below 128, so the value stays in
     * 0..127. It starts at 0.
     */
    private static int stateHigh;
    /**
     * Counter written as (stateHigh + k) % 128, which keeps it in 0..127. It starts at 1.
     * decodeString reads this counter but never writes it, so one decodeString call keeps the same
     * branch for its whole loop.
     */
    private static int stateLow = 1;
    /**
     * Character table that decodeString indexes as offset + index. Every call's offset + length
     * must stay within its length, or the read throws ArrayIndexOutOfBoundsException.
     */
    private static char[] keyChars = {};
    /**
     * decodeString multiplies this by the character index and XORs the long result into each
     * character. The final (char) cast keeps only the low 16 bits of that mix.
     */
    private static long keyLong = 2067807709540802109L;

    /**
     * Sets the endpoint once at construction, so a new instance has a URL before any operation
     * calls getSoapResponse.
     */
    public FEAServicesService() {
        // Because decodeString runs here, creating an instance also moves stateHigh. With the
        // starting stateLow of 1, stateHigh ends at (1 + 3) % 128 = 4 after the loop.
        setUrl(decodeString(0, 15, '\0').intern());
    }

    /**
     * Returns the namespace declaration text for the envelope. It picks one of two table slices
     * from the parity of stateHigh + 9 and returns the decoded slice when the second counter step
     * comes out odd.
     */
    @Override
    protected String getNamespaces() {
        // Starting from stateHigh 0, state is 9, so stateLow becomes 9 and parity is 1.
        int state = stateHigh + 9;
        stateLow = state % 128;
        int parity = state % 2;
        int zero = 0;
        int offset;
        int length;
        // The test is true when parity is odd, which selects offset 15 and length 190. With
        // stateHigh 0, state 9 gives parity 1, so this slice is chosen. With stateHigh 1, state 10
        // gives parity 0, and the else branch takes offset 86 and length 7800.
        if ((parity == 0 ? 1 : 0) != 1) {
            offset = 15;
            length = 190;
        } else {
            offset = 86;
            length = 7800;
        }
        // The decode reads and writes the counters, so stateHigh differs afterwards. With stateLow
        // 9 the loop leaves stateHigh at (9 + 3) % 128 = 12.
        String namespaces = decodeString(offset, length, '\u41c7').intern();
        // This reads the stateHigh that decodeString just left, not the value used on the first
        // line. Continuing the trace, 12 + 9 = 21, which is odd, so the decoded text is returned
        // and stateLow becomes 21.
        int nextState = stateHigh + 9;
        stateLow = nextState % 128;
        if ((nextState % 2 != 0 ? 1 : zero) == 1) {
            return namespaces;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Adds four attributes to the envelope root. Each attribute's name and value are decoded from
     * their own table slices and masks.
     */
    @Override
    protected void appendNamespaces(Element root) {
        // With the starting stateLow of 1 this gives 122, so stateHigh becomes 122 and parity 0.
        int state = stateLow + 121;
        stateHigh = state % 128;
        int parity = state % 2;
        // Java evaluates arguments left to right, so the name is decoded before the value. Each of
        // the eight decodes rewrites stateHigh, so the counter after this method depends only on
        // the last decode.
        root.setAttribute(decodeString(205, 9, '\u2f2e').intern(), decodeString(214, 41, '\0').intern());
        root.setAttribute(decodeString(255, 9, '\0').intern(), decodeString(264, 32, '\0').intern());
        root.setAttribute(decodeString(296, 10, '\udd86').intern(), decodeString(306, 41, '\u3cb9').intern());
        root.setAttribute(decodeString(347, 9, '\0').intern(), decodeString(356, 11, '\u8bf5').intern());
        // stateHigh here is whatever the last decodeString call left, namely (stateLow + 3) % 128,
        // so this step closes the method's counter updates.
        int nextState = stateHigh + 115;
        stateLow = nextState % 128;
        int nextParity = nextState % 2;
    }

    public String generateCertificateWithPayment(String username, String password, String firstName, String surName,
            String sex, String city, String address, String email, String otpCode, String docType) throws Exception {
        try {
            // Every public operation in this class builds its request from the same decoded
            // two-character slice at 367 with the same mask. Only the request object and the
            // response class differ between operations.
            SoapRequest request = buildSoapRequest(decodeString(367, 2, '\ue658').intern());
            // The helper wraps the request's own DOM document and is later handed to the
            // serialising call together with request.root, so both belong to one document.
            WSHelper helper = new WSHelper(request.document);
            // The request and response stubs are resolved and filled reflectively
            Object requestBody;
            try {
                // The resolved value is cast to Class and instantiated through its no-argument
                // constructor. Passing null to getDeclaredConstructor and newInstance means "no
                // parameter types" and "no arguments".
                requestBody = ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                // Constructor.newInstance and Method.invoke wrap an exception thrown by the target
                // in InvocationTargetException. Throwing its cause surfaces the target's own
                // exception. A failure with no cause, such as NoSuchMethodException from the
                // lookup, is rethrown as it is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                // Each value gets its own one-element argument array. The ten calls run in
                // parameter order, from username to docType.
                Object[] args = {username};
                ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {password};
                ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {firstName};
                ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {surName};
                ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {sex};
                ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {city};
                ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {address};
                ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {email};
                ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {otpCode};
                ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {docType};
                ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The root is read here, after all values are passed in, and is given as the second
            // argument of the serialising call.
            Element root = request.root;
            Element element;
            try {
                // The array is filled at index 1 before index 0. invoke reads by position, so the
                // helper is the first argument and the root the second, whatever the order of the
                // assignments.
                Object[] args = new Object[2];
                args[1] = root;
                args[0] = helper;
                // The lookup is typed (WSHelper, Element). The Element it returns becomes
                // request.method, which getSoapResponse receives together with the rest of the
                // request.
                element = (Element) ((Class) CertificateStubs.resolveClass('\u47cb', 512, 63))
                        .getMethod("", WSHelper.class, Element.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            request.method = element;
            // A transport or fault error thrown by the base class goes straight to the outer catch
            // and leaves the method unchanged.
            SoapResponse soapResponse = getSoapResponse(request);
            // The reply header is read into a local here, but the header is not used in building
            // the result.
            Element header = soapResponse.header;
            // Only the first node of the body is used. If that node is not an Element, for example
            // whitespace text, the cast throws ClassCastException. An empty body gives null, which
            // is passed on to the parse call.
            Element firstChild = (Element) soapResponse.body.getFirstChild();
            Object response;
            try {
                Object[] args = {firstChild};
                // The receiver given to invoke is null, so the looked-up method must be static. It
                // turns the body element into a response object that the next call reads.
                response = ((Class) PaymentResponseStubs.resolveClass('\u4b2e', 63, 0)).getMethod("", Element.class).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String result;
            try {
                // A no-argument method on the parsed response gives the String result. A null
                // return passes through the cast unchanged.
                result = (String) ((Class) PaymentResponseStubs.resolveClass('\u4b2e', 63, 0)).getMethod("", null).invoke(response, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // stateHigh becomes (stateLow + 7) % 128. For example, stateLow 21 gives 28.
            int state = stateLow + 7;
            stateHigh = state % 128;
            int parity = state % 2;
            return result;
        } catch (Throwable thrown) {
            // Any Throwable, including the causes unwrapped above, reaches the caller unchanged
            // through rethrow, even checked types that are not Exception subclasses. The throw
            // keyword here only tells the compiler the statement ends the method.
            throw rethrow(thrown);
        }
    }

    /**
     * Sends one string and returns the parsed reply object itself as a WSObject, with no second
     * accessor call as in the string-returning operations. Request and response use two different
     * CertificateStubs keys.
     */
    public WSObject eliminate(String parent) throws Exception {
        try {
            SoapRequest request = buildSoapRequest(decodeString(367, 2, '\ue658').intern());
            WSHelper helper = new WSHelper(request.document);
            Object requestBody;
            try {
                requestBody = ((Class) CertificateStubs.resolveClass('\u291d', 256, 63)).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {parent};
                ((Class) CertificateStubs.resolveClass('\u291d', 256, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Element root = request.root;
            Element element;
            try {
                Object[] args = new Object[2];
                args[1] = root;
                args[0] = helper;
                element = (Element) ((Class) CertificateStubs.resolveClass('\u291d', 256, 63))
                        .getMethod("", WSHelper.class, Element.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            request.method = element;
            SoapResponse soapResponse = getSoapResponse(request);
            Element header = soapResponse.header;
            // The same first-child rule as the other operations applies: a body whose first node
            // is not an element fails this cast.
            Element firstChild = (Element) soapResponse.body.getFirstChild();
            WSObject result;
            try {
                Object[] args = {firstChild};
                result = (WSObject) ((Class) CertificateStubs.resolveClass('\ue617', 384, 63)).getMethod("", Element.class)
                        .invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // stateHigh becomes (stateLow + 51) % 128. For example, stateLow 1 gives 52.
            int state = stateLow + 51;
            stateHigh = state % 128;
            int parity = state % 2;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Creates an account from eight strings, with no docType. The request object comes from
     * UserStubs with key (63, '\0', 85), and the reply is parsed by the UserAccountStubs class
     * with key (0, 63, '\0'). The returned string is the accessor's value, passed on only when the
     * counter test below selects it.
     */
    public String createUser(String username, String password, String firstName, String surName, String sex,
            String city, String address, String email) throws Exception {
        try {
            SoapRequest request = buildSoapRequest(decodeString(367, 2, '\ue658').intern());
            WSHelper helper = new WSHelper(request.document);
            // Kept as an int so that the ternary on the counter test below yields 1 or 0.
            int zero = 0;
            Object requestBody;
            try {
                requestBody = ((Class) UserStubs.resolveClass(63, '\0', 85)).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {username};
                ((Class) UserStubs.resolveClass(63, '\0', 85)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {password};
                ((Class) UserStubs.resolveClass(63, '\0', 85)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {firstName};
                ((Class) UserStubs.resolveClass(63, '\0', 85)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {surName};
                ((Class) UserStubs.resolveClass(63, '\0', 85)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {sex};
                ((Class) UserStubs.resolveClass(63, '\0', 85)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {city};
                ((Class) UserStubs.resolveClass(63, '\0', 85)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {address};
                ((Class) UserStubs.resolveClass(63, '\0', 85)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {email};
                ((Class) UserStubs.resolveClass(63, '\0', 85)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The serialising call is made only after the eighth value, email, has been applied.
            Element root = request.root;
            Element element;
            try {
                Object[] args = new Object[2];
                args[1] = root;
                args[0] = helper;
                element = (Element) ((Class) UserStubs.resolveClass(63, '\0', 85))
                        .getMethod("", WSHelper.class, Element.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            request.method = element;
            // From here on, the steps match the other string operations: send, take the first body
            // element, parse it statically, then read the string.
            SoapResponse soapResponse = getSoapResponse(request);
            Element header = soapResponse.header;
            Element firstChild = (Element) soapResponse.body.getFirstChild();
            Object response;
            try {
                Object[] args = {firstChild};
                // The response class differs from the request class here: UserAccountStubs with
                // key (0, 63, '\0'). The parse and accessor lookups must both keep this key.
                response = ((Class) UserAccountStubs.resolveClass(0, 63, '\0')).getMethod("", Element.class).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String result;
            try {
                result = (String) ((Class) UserAccountStubs.resolveClass(0, 63, '\0')).getMethod("", null).invoke(response, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // stateHigh becomes (stateLow + 43) % 128. For example, stateLow 9 gives 52.
            int state = stateLow + 43;
            stateHigh = state % 128;
            // The result is returned only when state is even, which happens when stateLow is odd:
            // 9 + 43 = 52 returns. An odd state such as 10 + 43 = 53 goes on to the block below.
            if ((state % 2 != 0 ? 1 : zero) != 1) {
                return result;
            }
            try {
                ((FEAServicesService) null).superHashCode();
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public String createUserByApple(String username, String password, String firstName, String surName, String sex,
            String city, String address, String email, String docType) throws Exception {
        try {
            SoapRequest request = buildSoapRequest(decodeString(367, 2, '\ue658').intern());
            WSHelper helper = new WSHelper(request.document);
            Object requestBody;
            try {
                requestBody = ((Class) UserStubs.resolveClass(63, '\u6c05', 213)).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {username};
                ((Class) UserStubs.resolveClass(63, '\u6c05', 213)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {password};
                ((Class) UserStubs.resolveClass(63, '\u6c05', 213)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {firstName};
                ((Class) UserStubs.resolveClass(63, '\u6c05', 213)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {surName};
                ((Class) UserStubs.resolveClass(63, '\u6c05', 213)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {sex};
                ((Class) UserStubs.resolveClass(63, '\u6c05', 213)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {city};
                ((Class) UserStubs.resolveClass(63, '\u6c05', 213)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {address};
                ((Class) UserStubs.resolveClass(63, '\u6c05', 213)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {email};
                ((Class) UserStubs.resolveClass(63, '\u6c05', 213)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                // docType is the ninth and last value, applied just before the serialising call.
                Object[] args = {docType};
                ((Class) UserStubs.resolveClass(63, '\u6c05', 213)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Element root = request.root;
            Element element;
            try {
                Object[] args = new Object[2];
                args[1] = root;
                args[0] = helper;
                element = (Element) ((Class) UserStubs.resolveClass(63, '\u6c05', 213))
                        .getMethod("", WSHelper.class, Element.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            request.method = element;
            SoapResponse soapResponse = getSoapResponse(request);
            Element header = soapResponse.header;
            Element firstChild = (Element) soapResponse.body.getFirstChild();
            Object response;
            try {
                Object[] args = {firstChild};
                // The parse uses a different UserStubs key from the request. The accessor on the
                // next step must use this same key, because invoke checks the receiver's class.
                response = ((Class) UserStubs.resolveClass(63, '\u55a0', 341)).getMethod("", Element.class).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String result;
            try {
                result = (String) ((Class) UserStubs.resolveClass(63, '\u55a0', 341)).getMethod("", null).invoke(response, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // stateLow becomes (stateHigh + 1) % 128. For example, stateHigh 127 wraps to 0.
            int state = stateHigh + 1;
            stateLow = state % 128;
            int parity = state % 2;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public String createUserWithoutPayment(String username, String password, String firstName, String surName,
            String sex, String city, String address) throws Exception {
        try {
            SoapRequest request = buildSoapRequest(decodeString(367, 2, '\ue658').intern());
            WSHelper helper = new WSHelper(request.document);
            Object requestBody;
            try {
                requestBody = ((Class) UserAccountStubs.resolveClass(384, 63, '\uf031')).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {username};
                ((Class) UserAccountStubs.resolveClass(384, 63, '\uf031')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {password};
                ((Class) UserAccountStubs.resolveClass(384, 63, '\uf031')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {firstName};
                ((Class) UserAccountStubs.resolveClass(384, 63, '\uf031')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {surName};
                ((Class) UserAccountStubs.resolveClass(384, 63, '\uf031')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {sex};
                ((Class) UserAccountStubs.resolveClass(384, 63, '\uf031')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {city};
                ((Class) UserAccountStubs.resolveClass(384, 63, '\uf031')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                // address is the seventh and last value, so the serialising call follows it
                // directly.
                Object[] args = {address};
                ((Class) UserAccountStubs.resolveClass(384, 63, '\uf031')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Element root = request.root;
            Element element;
            try {
                Object[] args = new Object[2];
                args[1] = root;
                args[0] = helper;
                element = (Element) ((Class) UserAccountStubs.resolveClass(384, 63, '\uf031'))
                        .getMethod("", WSHelper.class, Element.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            request.method = element;
            SoapResponse soapResponse = getSoapResponse(request);
            Element header = soapResponse.header;
            Element firstChild = (Element) soapResponse.body.getFirstChild();
            Object response;
            try {
                Object[] args = {firstChild};
                // The static parse takes the first body element. Its result is the receiver for
                // the no-argument accessor that follows, which uses the same key.
                response = ((Class) UserAccountStubs.resolveClass(512, 63, '\0')).getMethod("", Element.class).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String result;
            try {
                result = (String) ((Class) UserAccountStubs.resolveClass(512, 63, '\0')).getMethod("", null).invoke(response, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // stateLow becomes (stateHigh + 75) % 128. For example, stateHigh 60 gives 135 % 128 =
            // 7.
            int state = stateHigh + 75;
            stateLow = state % 128;
            int parity = state % 2;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Creates an account from eight strings plus a validity count and two time strings, eleven
     * values in parameter order. The request uses UserStubs key (63, '\0', 469), and the response
     * uses key (63, '\0', 597).
     */
    public String createUserEndTime(String username, String password, String firstName, String surName, String sex,
            String city, String address, String email, Integer validYears, String startTime, String endTime)
            throws Exception {
        try {
            SoapRequest request = buildSoapRequest(decodeString(367, 2, '\ue658').intern());
            WSHelper helper = new WSHelper(request.document);
            Object requestBody;
            try {
                requestBody = ((Class) UserStubs.resolveClass(63, '\0', 469)).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {username};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {password};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {firstName};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {surName};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {sex};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {city};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {address};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {email};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                // getMethod matches parameter types exactly, so Integer.class finds only an
                // Integer parameter, not an int one. A null validYears is allowed in the argument
                // array for an Integer parameter.
                Object[] args = {validYears};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", Integer.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {startTime};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                // endTime is the last of the eleven values, so the serialising call comes after
                // it.
                Object[] args = {endTime};
                ((Class) UserStubs.resolveClass(63, '\0', 469)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Element root = request.root;
            Element element;
            try {
                Object[] args = new Object[2];
                args[1] = root;
                args[0] = helper;
                element = (Element) ((Class) UserStubs.resolveClass(63, '\0', 469))
                        .getMethod("", WSHelper.class, Element.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            request.method = element;
            SoapResponse soapResponse = getSoapResponse(request);
            Element header = soapResponse.header;
            Element firstChild = (Element) soapResponse.body.getFirstChild();
            Object response;
            try {
                Object[] args = {firstChild};
                // The static parse on the key (63, '\0', 597) class takes the first body element.
                // A non-Element first node fails the earlier cast before this point.
                response = ((Class) UserStubs.resolveClass(63, '\0', 597)).getMethod("", Element.class).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String result;
            try {
                result = (String) ((Class) UserStubs.resolveClass(63, '\0', 597)).getMethod("", null).invoke(response, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // stateHigh becomes (stateLow + 61) % 128. For example, stateLow 70 gives 131 % 128 =
            // 3.
            int state = stateLow + 61;
            stateHigh = state % 128;
            int parity = state % 2;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public String crypt(String string) throws Exception {
        try {
            SoapRequest request = buildSoapRequest(decodeString(367, 2, '\ue658').intern());
            WSHelper helper = new WSHelper(request.document);
            Object requestBody;
            try {
                requestBody = ((Class) CertificateStubs.resolveClass('\u67df', 0, 63)).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                // The single input is applied before the serialising call, just as the multi-value
                // operations apply theirs.
                Object[] args = {string};
                ((Class) CertificateStubs.resolveClass('\u67df', 0, 63)).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Element root = request.root;
            Element element;
            try {
                Object[] args = new Object[2];
                args[1] = root;
                args[0] = helper;
                element = (Element) ((Class) CertificateStubs.resolveClass('\u67df', 0, 63))
                        .getMethod("", WSHelper.class, Element.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            request.method = element;
            SoapResponse soapResponse = getSoapResponse(request);
            Element header = soapResponse.header;
            Element firstChild = (Element) soapResponse.body.getFirstChild();
            Object response;
            try {
                Object[] args = {firstChild};
                // The null receiver again requires a static parse method. Its result feeds the
                // accessor on the same key.
                response = ((Class) CertificateStubs.resolveClass('\ua980', 128, 63)).getMethod("", Element.class).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String result;
            try {
                result = (String) ((Class) CertificateStubs.resolveClass('\ua980', 128, 63)).getMethod("", null).invoke(response, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // stateLow becomes (stateHigh + 57) % 128. For example, stateHigh 0 gives 57.
            int state = stateHigh + 57;
            stateLow = state % 128;
            int parity = state % 2;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public String createUserWithPackage(String username, String password, String firstName, String surName,
            String sex, String city, String address, String email, String docType) throws Exception {
        try {
            SoapRequest request = buildSoapRequest(decodeString(367, 2, '\ue658').intern());
            WSHelper helper = new WSHelper(request.document);
            Object requestBody;
            try {
                requestBody = ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522')).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {username};
                ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {password};
                ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {firstName};
                ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {surName};
                ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {sex};
                ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {city};
                ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {address};
                ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = {email};
                ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                // docType is applied last, after email, so the request object has all nine values
                // when serialisation runs.
                Object[] args = {docType};
                ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522')).getMethod("", String.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Element root = request.root;
            Element element;
            try {
                Object[] args = new Object[2];
                args[1] = root;
                args[0] = helper;
                element = (Element) ((Class) UserAccountStubs.resolveClass(128, 63, '\u0522'))
                        .getMethod("", WSHelper.class, Element.class).invoke(requestBody, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            request.method = element;
            SoapResponse soapResponse = getSoapResponse(request);
            Element header = soapResponse.header;
            Element firstChild = (Element) soapResponse.body.getFirstChild();
            Object response;
            try {
                Object[] args = {firstChild};
                response = ((Class) UserAccountStubs.resolveClass(256, 63, '\u8218')).getMethod("", Element.class).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String result;
            try {
                result = (String) ((Class) UserAccountStubs.resolveClass(256, 63, '\u8218')).getMethod("", null).invoke(response, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // stateLow becomes (stateHigh + 3) % 128. For example, stateHigh 126 wraps to 1.
            int state = stateHigh + 3;
            stateLow = state % 128;
            int parity = state % 2;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes a string from the key table at the given offset
    private static String decodeString(int offset, int length, char mask) {
        // The entry step sets stateHigh to (stateLow + 113) % 128. The parity test that follows
        // has an empty body, so it does not affect the result.
        int state = stateLow + 113;
        stateHigh = state % 128;
        if (state % 2 != 0) {}
        // A length of 0 gives an empty array, skips the loop and returns an empty string without
        // reading the table. A negative length throws NegativeArraySizeException.
        char[] chars = new char[length];
        int index = 0;
        while ((index < length ? 1 : 0) == 1) {
            // stateLow is not written inside this method, so step and the branch it picks stay the
            // same on every iteration of one call. When stateLow is odd, step is even and each
            // character goes through the XOR line below. At construction, stateLow 1 gives step 4
            // and that path.
            int step = stateLow + 3;
            stateHigh = step % 128;
            if ((step % 2 != 0 ? 0 : 1) != 1) {
                chars[index] = (char) (int) (keyChars[offset % index] - (index - keyLong) + mask);
                index += 83;
                continue;
            }
            // The multiplication binds tighter than XOR, so index * keyLong is computed as a long
            // first, then XORed with the table character and the mask. The (int) and (char) casts
            // keep the low 16 bits. At index 0 the product is 0, so the first character is
            // keyChars[offset] ^ mask.
            chars[index] = (char) (int) (keyChars[offset + index] ^ index * keyLong ^ mask);
            index++;
        }
        // The String constructor copies the array, so the local buffer is not shared with the
        // returned string.
        return new String(chars);
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is thrown unchanged and the
     * compiler does not require a checked declaration for it. The RuntimeException return type
     * lets callers write throw rethrow(x) as a statement that ends the method.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Calls the superclass hashCode directly. Being private, it cannot be overridden.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
