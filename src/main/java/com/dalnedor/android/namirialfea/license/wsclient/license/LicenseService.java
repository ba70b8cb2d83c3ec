/*
 * Client for a SOAP licensing web service, with one public method per remote operation. Each
 * method follows the same steps: it builds a request for its operation name and fills a request
 * writer with its arguments in parameter order. It then attaches the element the writer builds,
 * sends the request through the inherited getSoapResponse, and turns the body's first child into a
 * typed value through a reader. Writer and reader classes are looked up at run time through
 * resolveClass on helper types. The endpoint, namespace text and operation names are cut by
 * decodeString from one static char table that the static initializer fills when the class loads.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import com.dalnedor.android.connection.SoapRequest;
import com.dalnedor.android.connection.SoapResponse;
import com.dalnedor.android.connection.SoapWebService;
import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;
import com.dalnedor.android.namirialfea.license.wsclient.certificate.ServiceResultReader;

import java.nio.ByteBuffer;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Supplies the endpoint and namespace data that SoapWebService needs, plus typed wrappers for each
 * operation; instances hold no fields of their own, so all state lives in the inherited base and
 * the static table.
 */
public class LicenseService extends SoapWebService
{
	/**
	 * Takes chars 20 to 259 of the table (240 chars, delta zero), the slice that follows the
	 * 20-char endpoint slice.
	 */
	@Override
	protected String getNamespaces()
	{
		// intern() returns the canonical pooled instance, so repeated calls hand back the same
		// String object rather than a fresh copy each time.
		return (new String(decodeString(20, '\0', 240))).intern();
	}
	/**
	 * Adds five attributes to the method element, each an attribute name and value cut from
	 * adjacent table slices; together they cover table chars 260 to 464.
	 */
	@Override
	protected void appendNamespaces(Element method)
	{
		// Name and value slices sit back to back: the name starts at 260 with length 9, and the
		// value starts at 269 (260 + 9) with length 41, ending at 310 where the next pair starts.
		method.setAttribute((new String(decodeString(260, '\u8ca3', 9))).intern(), (new String(decodeString(269, '\0', 41))).intern());
		// Same pattern with a nonzero delta only on the name: name at 310 for 9 chars, value at
		// 319 for 32 chars, ending at 351.
		method.setAttribute((new String(decodeString(310, '\u9964', 9))).intern(), (new String(decodeString(319, '\0', 32))).intern());
		// Here the name slice is 10 chars (351 to 360), one longer than the other names, and the
		// value runs 361 to 401.
		method.setAttribute((new String(decodeString(351, '\0', 10))).intern(), (new String(decodeString(361, '\0', 41))).intern());
		// Name at 402 for 9 chars, value at 411 for 13 chars; the value is the shortest of the
		// five and ends at 424.
		method.setAttribute((new String(decodeString(402, '\ue629', 9))).intern(), (new String(decodeString(411, '\0', 13))).intern());
		// Last pair: value ends at 465 (433 + 32), which is exactly where the first operation name
		// slice begins, so the slices leave no gap.
		method.setAttribute((new String(decodeString(424, '\u8ee5', 9))).intern(), (new String(decodeString(433, '\0', 32))).intern());
	}

	/**
	 * Runs the base constructor first, then sets the endpoint, so the URL is in place before any
	 * operation method builds and sends a request.
	 */
	public LicenseService()
	{
		super();
		// The endpoint is the first 20 chars of the table (offset 0, delta zero). Table layout: 0
		// to 19 endpoint, 20 to 259 namespaces, 260 to 464 attributes, and 465 to 1571 operation
		// names.
		setUrl((new String(decodeString(0, '\0', 20))).intern());
	}

	// Every call resolves its request writer and response reader types reflectively;
	// a reflective failure is rethrown as its cause when it has one.

	/***************************************
	 ****   IsOnLine 
	 ****************************************/

	public Boolean IsOnLine() throws Exception
	{
		// The outer try hands any throwable to sneakyThrow, so checked and unchecked failures
		// leave the method as they are, without a wrapping exception.
		try {
		// The operation name is the 22 chars at 465; buildSoapRequest returns a request whose
		// document and root the writer uses below.
		SoapRequest request = buildSoapRequest((new String(decodeString(465, '\ua756', 22))).intern());
		// The helper wraps the request's own document, so elements the writer creates belong to
		// that document and can be attached under request.root.
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		// Method.invoke wraps an exception thrown by the target in InvocationTargetException, and
		// the catch hands on that cause instead. A lookup failure such as NoSuchMethodException
		// has no cause and is rethrown itself.
		try {
			// A new writer is built with its no-argument constructor on every call, so no writer
			// state carries from one call to the next. IsOnLine takes no arguments, so no setters
			// are called before the build step.
			Object requestWriterObj = ((Class) StatusTypes.resolveClass(59, 240, '\u7a7f')).getDeclaredConstructor().newInstance();
			// The writer's build method takes the helper and the root and returns the method
			// element; the cast to Element fails if it returns anything else.
			elm = (Element) ((Class) StatusTypes.resolveClass(59, 240, '\u7a7f')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		// The built element must be stored in request.method before getSoapResponse is called,
		// because the request is sent in the next step.
		request.method = elm;
		// Blocks on the remote call; network or SOAP-level failures raised here reach the outer
		// catch and leave through sneakyThrow unchanged.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		// The operation result is taken to be the first child node of the response body; the cast
		// requires that child to be an element.
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reading has two steps: a static factory taking the Element (invoked with a null
			// receiver, as static methods allow), then a no-argument getter on the object it
			// returns.
			Object requestReaderObj = ((Class) StatusTypes.resolveClass(59, 360, '\0')).getMethod("", Element.class).invoke(null, result);
			// The getter's value is cast to Boolean; a null result passes the cast and reaches the
			// caller as null.
			return (Boolean) ((Class) StatusTypes.resolveClass(59, 360, '\0')).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   GetDate 
	 ****************************************/

	public Date GetDate() throws Exception
	{
		// Same flow as IsOnLine, with no arguments to send and a Date as the result.
		try {
		// Operation name is the 21 chars at 487, starting where the IsOnLine slice ends (465 +
		// 22).
		SoapRequest request = buildSoapRequest((new String(decodeString(487, '\0', 21))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// The writer is resolved with different arguments from the IsOnLine writer, although
			// both come from StatusTypes.
			Object requestWriterObj = ((Class) StatusTypes.resolveClass(59, 0, '\uaa17')).getDeclaredConstructor().newInstance();
			elm = (Element) ((Class) StatusTypes.resolveClass(59, 0, '\uaa17')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		// Attaching the element before the call is required here as in every operation method.
		request.method = elm;
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		// The body's first child is again the result element handed to the reader.
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader comes from StatusTypes like the writer; the Date it yields goes back
			// uncopied, as returned by the getter.
			Object requestReaderObj = ((Class) StatusTypes.resolveClass(59, 120, '\u4441')).getMethod("", Element.class).invoke(null, result);
			return (Date) ((Class) StatusTypes.resolveClass(59, 120, '\u4441')).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   CheckDatabaseConnection 
	 ****************************************/

	public String CheckDatabaseConnection() throws Exception
	{
		// Parameterless operation whose result is a String.
		try {
		// Name slice is 37 chars at 508, ending at 545 where BrandsReader's name starts.
		SoapRequest request = buildSoapRequest((new String(decodeString(508, '\0', 37))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from ConnectionTypes; no setter calls follow because the operation takes no
			// input.
			Object requestWriterObj = ((Class) ConnectionTypes.resolveClass('\0', 59, 360)).getDeclaredConstructor().newInstance();
			elm = (Element) ((Class) ConnectionTypes.resolveClass('\0', 59, 360)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Any failure in the exchange skips the reader block and goes straight to the outer catch.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader is also resolved from ConnectionTypes, with a nonzero char argument
			// unlike the writer.
			Object requestReaderObj = ((Class) ConnectionTypes.resolveClass('\uef18', 59, 480)).getMethod("", Element.class).invoke(null, result);
			// Result cast to String; a null from the getter returns null.
			return (String) ((Class) ConnectionTypes.resolveClass('\uef18', 59, 480)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   BrandsReader 
	 ****************************************/

	public WSObject BrandsReader(String userSid) throws Exception
	{
		// First operation with an input: one setter call passes userSid to the writer before the
		// element is built.
		try {
		// Name slice 545 to 570 (26 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(545, '\0', 26))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// The writer is created first, so the setter on the next line has an instance to act
			// on.
			Object requestWriterObj = ((Class) ConnectionTypes.resolveClass('\0', 59, 0)).getDeclaredConstructor().newInstance();
			((Class) ConnectionTypes.resolveClass('\0', 59, 0)).getMethod("", String.class).invoke(requestWriterObj, userSid);
			// Built only after the setter has run, so the element can include the userSid value.
			elm = (Element) ((Class) ConnectionTypes.resolveClass('\0', 59, 0)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// The sent request carries the single argument inside the method element attached above.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader class comes from ServiceResultReader in the certificate package, not from
			// a type in this package.
			Object requestReaderObj = ((Class) ServiceResultReader.resolveClass('\u239d', 59, 490)).getMethod("", Element.class).invoke(null, result);
			// The value is returned as a WSObject; its contents depend on what the reader builds
			// from the result element.
			return (WSObject) ((Class) ServiceResultReader.resolveClass('\u239d', 59, 490)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   ProductsReader 
	 ****************************************/

	public WSObject ProductsReader(String brandId) throws Exception
	{
		// Sends one brandId argument and returns a WSObject.
		try {
		// Name slice 571 to 598 (28 chars), with a nonzero delta.
		SoapRequest request = buildSoapRequest((new String(decodeString(571, '\ue982', 28))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from ProductTypes; brandId is set on it before building.
			Object requestWriterObj = ((Class) ProductTypes.resolveClass(59, 240, '\0')).getDeclaredConstructor().newInstance();
			((Class) ProductTypes.resolveClass(59, 240, '\0')).getMethod("", String.class).invoke(requestWriterObj, brandId);
			// The element is built after the setter so it includes brandId.
			elm = (Element) ((Class) ProductTypes.resolveClass(59, 240, '\0')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// A failed call bypasses the reader block.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader is resolved from PackageTypes, a different helper type from the writer's.
			Object requestReaderObj = ((Class) PackageTypes.resolveClass('\0', 917, 59)).getMethod("", Element.class).invoke(null, result);
			// The result is returned as a WSObject.
			return (WSObject) ((Class) PackageTypes.resolveClass('\0', 917, 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   CertificateReader 
	 ****************************************/

	public String CertificateReader(String applicationId, String code) throws Exception
	{
		// Two string arguments, applicationId then code, are set in parameter order before the
		// element is built.
		try {
		// Name slice 599 to 629 (31 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(599, '\0', 31))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from ConnectionTypes. The two setter calls that follow take String, so if the
			// writer's setter lookups resolved to the same method, the second value would
			// overwrite the first.
			Object requestWriterObj = ((Class) ConnectionTypes.resolveClass('\0', 59, 120)).getDeclaredConstructor().newInstance();
			((Class) ConnectionTypes.resolveClass('\0', 59, 120)).getMethod("", String.class).invoke(requestWriterObj, applicationId);
			((Class) ConnectionTypes.resolveClass('\0', 59, 120)).getMethod("", String.class).invoke(requestWriterObj, code);
			// The element is built once both values are set.
			elm = (Element) ((Class) ConnectionTypes.resolveClass('\0', 59, 120)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// The request goes out only after the method element is attached.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader also comes from ConnectionTypes, with arguments that differ from the
			// writer's.
			Object requestReaderObj = ((Class) ConnectionTypes.resolveClass('\0', 59, 240)).getMethod("", Element.class).invoke(null, result);
			// The result is cast to String.
			return (String) ((Class) ConnectionTypes.resolveClass('\0', 59, 240)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   ApplicationDataWriter 
	 ****************************************/

	public Integer ApplicationDataWriter(String applicationId, String applicationKey, Integer iDPackage, String version) throws Exception
	{
		// Four arguments go to the writer in order: applicationId, applicationKey, iDPackage and
		// version; iDPackage is passed as an Integer object, so null can reach the writer.
		try {
		// Name slice 630 to 664 (35 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(630, '\u9869', 35))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from PackageTypes. The third setter lookup uses Integer.class, so its
			// parameter must be declared as Integer, not int.
			Object requestWriterObj = ((Class) PackageTypes.resolveClass('\ub300', 317, 59)).getDeclaredConstructor().newInstance();
			((Class) PackageTypes.resolveClass('\ub300', 317, 59)).getMethod("", String.class).invoke(requestWriterObj, applicationId);
			((Class) PackageTypes.resolveClass('\ub300', 317, 59)).getMethod("", String.class).invoke(requestWriterObj, applicationKey);
			((Class) PackageTypes.resolveClass('\ub300', 317, 59)).getMethod("", Integer.class).invoke(requestWriterObj, iDPackage);
			((Class) PackageTypes.resolveClass('\ub300', 317, 59)).getMethod("", String.class).invoke(requestWriterObj, version);
			// The element is built after all four setters have run.
			elm = (Element) ((Class) PackageTypes.resolveClass('\ub300', 317, 59)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// The response is awaited before the reader runs.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader uses PackageTypes with a different middle argument from the writer (437
			// against 317).
			Object requestReaderObj = ((Class) PackageTypes.resolveClass('\0', 437, 59)).getMethod("", Element.class).invoke(null, result);
			// The getter's value is cast to Integer and returned; null passes the cast.
			return (Integer) ((Class) PackageTypes.resolveClass('\0', 437, 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseCheckPromoCode 
	 ****************************************/

	public Integer LicenseCheckPromoCode(String userSid, String productId, String numLicenses, String promoCode) throws Exception
	{
		// Four String arguments, including numLicenses as text, are set in order: userSid,
		// productId, numLicenses, promoCode.
		try {
		// Name slice 665 to 699 (35 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(665, '\uf510', 35))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from StatusTypes; each value is set by a separate reflective call on this one
			// instance.
			Object requestWriterObj = ((Class) StatusTypes.resolveClass(59, 480, '\0')).getDeclaredConstructor().newInstance();
			((Class) StatusTypes.resolveClass(59, 480, '\0')).getMethod("", String.class).invoke(requestWriterObj, userSid);
			((Class) StatusTypes.resolveClass(59, 480, '\0')).getMethod("", String.class).invoke(requestWriterObj, productId);
			((Class) StatusTypes.resolveClass(59, 480, '\0')).getMethod("", String.class).invoke(requestWriterObj, numLicenses);
			((Class) StatusTypes.resolveClass(59, 480, '\0')).getMethod("", String.class).invoke(requestWriterObj, promoCode);
			// Built after the fourth setter, so all four values are present.
			elm = (Element) ((Class) StatusTypes.resolveClass(59, 480, '\0')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// The reply result element is read below.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader comes from LicenseCtorTypes, not StatusTypes.
			Object requestReaderObj = ((Class) LicenseCtorTypes.resolveClass(0, '\u9d22', 59)).getMethod("", Element.class).invoke(null, result);
			// Integer result; null passes the cast.
			return (Integer) ((Class) LicenseCtorTypes.resolveClass(0, '\u9d22', 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseWriter 
	 ****************************************/

	public Integer LicenseWriter(String curLic, mrjLicSeLicenseRowData recordLic) throws Exception
	{
		// Sends a license key string and a full row object; the row is handed to the writer as is.
		try {
		// Name slice 700 to 726 (27 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(700, '\0', 27))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from LicenseWriterTypes. The second setter looks up a parameter of type
			// mrjLicSeLicenseRowData, so the writer must declare exactly that type.
			Object requestWriterObj = ((Class) LicenseWriterTypes.resolveClass(120, 59, '\0')).getDeclaredConstructor().newInstance();
			((Class) LicenseWriterTypes.resolveClass(120, 59, '\0')).getMethod("", String.class).invoke(requestWriterObj, curLic);
			((Class) LicenseWriterTypes.resolveClass(120, 59, '\0')).getMethod("", mrjLicSeLicenseRowData.class).invoke(requestWriterObj, recordLic);
			// The element is built after both the key and the row have been set.
			elm = (Element) ((Class) LicenseWriterTypes.resolveClass(120, 59, '\0')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// The exchange happens once per call; nothing is retried.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader also comes from LicenseWriterTypes, with a different first argument (240
			// against 120).
			Object requestReaderObj = ((Class) LicenseWriterTypes.resolveClass(240, 59, '\u3f09')).getMethod("", Element.class).invoke(null, result);
			// Integer result.
			return (Integer) ((Class) LicenseWriterTypes.resolveClass(240, 59, '\u3f09')).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseSubscriptionRenewal 
	 ****************************************/

	public Integer LicenseSubscriptionRenewal(String curLic, String productCodePromoCode, String numLicenses, Date subscriptionStart, Date subscriptionEnd) throws Exception
	{
		// Five arguments are set in order: three Strings followed by two Date values for the
		// subscription start and end.
		try {
		// Name slice 727 to 766 (40 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(727, '\u512a', 40))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from RenewalTypes; its fourth and fifth setters are looked up with
			// Date.class.
			Object requestWriterObj = ((Class) RenewalTypes.resolveClass(59, '\u0e8b', 240)).getDeclaredConstructor().newInstance();
			((Class) RenewalTypes.resolveClass(59, '\u0e8b', 240)).getMethod("", String.class).invoke(requestWriterObj, curLic);
			((Class) RenewalTypes.resolveClass(59, '\u0e8b', 240)).getMethod("", String.class).invoke(requestWriterObj, productCodePromoCode);
			((Class) RenewalTypes.resolveClass(59, '\u0e8b', 240)).getMethod("", String.class).invoke(requestWriterObj, numLicenses);
			((Class) RenewalTypes.resolveClass(59, '\u0e8b', 240)).getMethod("", Date.class).invoke(requestWriterObj, subscriptionStart);
			((Class) RenewalTypes.resolveClass(59, '\u0e8b', 240)).getMethod("", Date.class).invoke(requestWriterObj, subscriptionEnd);
			// The element is built after both dates are set.
			elm = (Element) ((Class) RenewalTypes.resolveClass(59, '\u0e8b', 240)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// The response arrives only after the whole renewal request has been assembled.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader also comes from RenewalTypes, with a different char argument.
			Object requestReaderObj = ((Class) RenewalTypes.resolveClass(59, '\uaeec', 360)).getMethod("", Element.class).invoke(null, result);
			// Integer result.
			return (Integer) ((Class) RenewalTypes.resolveClass(59, '\uaeec', 360)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseWriterUpdateMachineID 
	 ****************************************/

	public Integer LicenseWriterUpdateMachineID(String curLic, String machineID, String note) throws Exception
	{
		// Three String arguments are set in order: license, machine identifier and note.
		try {
		// Name slice 767 to 808 (42 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(767, '\u169a', 42))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from LicenseUpdateTypes.
			Object requestWriterObj = ((Class) LicenseUpdateTypes.resolveClass('\0', 120, 59)).getDeclaredConstructor().newInstance();
			((Class) LicenseUpdateTypes.resolveClass('\0', 120, 59)).getMethod("", String.class).invoke(requestWriterObj, curLic);
			((Class) LicenseUpdateTypes.resolveClass('\0', 120, 59)).getMethod("", String.class).invoke(requestWriterObj, machineID);
			((Class) LicenseUpdateTypes.resolveClass('\0', 120, 59)).getMethod("", String.class).invoke(requestWriterObj, note);
			// Built after the three setters.
			elm = (Element) ((Class) LicenseUpdateTypes.resolveClass('\0', 120, 59)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// A single request and response per call.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader shares LicenseUpdateTypes with the writer but uses different arguments
			// (240 against 120).
			Object requestReaderObj = ((Class) LicenseUpdateTypes.resolveClass('\0', 240, 59)).getMethod("", Element.class).invoke(null, result);
			// Integer result.
			return (Integer) ((Class) LicenseUpdateTypes.resolveClass('\0', 240, 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseWriterUpdateUserNote 
	 ****************************************/

	public Integer LicenseWriterUpdateUserNote(String curLic, String userNote, String moreNote) throws Exception
	{
		// Same three-string shape as the machine-ID update, with user and extra notes.
		try {
		// Name slice 809 to 849 (41 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(809, '\0', 41))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from LicenseUpdateTypes with a nonzero char argument, unlike the machine-ID
			// writer.
			Object requestWriterObj = ((Class) LicenseUpdateTypes.resolveClass('\u79c8', 360, 59)).getDeclaredConstructor().newInstance();
			((Class) LicenseUpdateTypes.resolveClass('\u79c8', 360, 59)).getMethod("", String.class).invoke(requestWriterObj, curLic);
			((Class) LicenseUpdateTypes.resolveClass('\u79c8', 360, 59)).getMethod("", String.class).invoke(requestWriterObj, userNote);
			((Class) LicenseUpdateTypes.resolveClass('\u79c8', 360, 59)).getMethod("", String.class).invoke(requestWriterObj, moreNote);
			// Built after the note values are set.
			elm = (Element) ((Class) LicenseUpdateTypes.resolveClass('\u79c8', 360, 59)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// The response is read only after sending.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from LicenseUpdateTypes.
			Object requestReaderObj = ((Class) LicenseUpdateTypes.resolveClass('\u9c01', 480, 59)).getMethod("", Element.class).invoke(null, result);
			// Integer result.
			return (Integer) ((Class) LicenseUpdateTypes.resolveClass('\u9c01', 480, 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseWriterUpdateLastVersion 
	 ****************************************/

	public Integer LicenseWriterUpdateLastVersion(String curLic, String registerWizard_DllVersion, Integer licServer_OnLine, Integer licServer_NoLicense, Integer licServerLic, String dateCheck) throws Exception
	{
		// Six arguments are set in order: two Strings, three Integers, then a date passed as a
		// String rather than a Date.
		try {
		// Name slice 850 to 893 (44 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(850, '\0', 44))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from LicenseWriterTypes; the three Integer setters sit between the String
			// ones, so the order of calls follows the method's parameter list.
			Object requestWriterObj = ((Class) LicenseWriterTypes.resolveClass(480, 59, '\0')).getDeclaredConstructor().newInstance();
			((Class) LicenseWriterTypes.resolveClass(480, 59, '\0')).getMethod("", String.class).invoke(requestWriterObj, curLic);
			((Class) LicenseWriterTypes.resolveClass(480, 59, '\0')).getMethod("", String.class).invoke(requestWriterObj, registerWizard_DllVersion);
			((Class) LicenseWriterTypes.resolveClass(480, 59, '\0')).getMethod("", Integer.class).invoke(requestWriterObj, licServer_OnLine);
			((Class) LicenseWriterTypes.resolveClass(480, 59, '\0')).getMethod("", Integer.class).invoke(requestWriterObj, licServer_NoLicense);
			((Class) LicenseWriterTypes.resolveClass(480, 59, '\0')).getMethod("", Integer.class).invoke(requestWriterObj, licServerLic);
			((Class) LicenseWriterTypes.resolveClass(480, 59, '\0')).getMethod("", String.class).invoke(requestWriterObj, dateCheck);
			// Built after all six setters.
			elm = (Element) ((Class) LicenseWriterTypes.resolveClass(480, 59, '\0')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// One exchange per call.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader comes from LicenseUpdateTypes, not from the writer's LicenseWriterTypes.
			Object requestReaderObj = ((Class) LicenseUpdateTypes.resolveClass('\uc2a9', 0, 59)).getMethod("", Element.class).invoke(null, result);
			// Integer result.
			return (Integer) ((Class) LicenseUpdateTypes.resolveClass('\uc2a9', 0, 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseCustomFieldsUpdateCtor 
	 ****************************************/

	public WSObject LicenseCustomFieldsUpdateCtor(String curLic) throws Exception
	{
		// Sends one license string and returns a WSObject built by the reader.
		try {
		// Name slice 894 to 936 (43 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(894, '\u711b', 43))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from CustomFieldsTypes.
			Object requestWriterObj = ((Class) CustomFieldsTypes.resolveClass(59, 0, '\uc940')).getDeclaredConstructor().newInstance();
			((Class) CustomFieldsTypes.resolveClass(59, 0, '\uc940')).getMethod("", String.class).invoke(requestWriterObj, curLic);
			// Built after curLic is set.
			elm = (Element) ((Class) CustomFieldsTypes.resolveClass(59, 0, '\uc940')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from CustomFieldsTypes, with arguments that differ from the writer's.
			Object requestReaderObj = ((Class) CustomFieldsTypes.resolveClass(59, 120, '\0')).getMethod("", Element.class).invoke(null, result);
			// WSObject result.
			return (WSObject) ((Class) CustomFieldsTypes.resolveClass(59, 120, '\0')).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseWriterUpdateCustom 
	 ****************************************/

	public Integer LicenseWriterUpdateCustom(String curLic, String strIni, WSObject wsObject) throws Exception
	{
		// Sends two Strings and a WSObject, which can be the object returned by
		// LicenseCustomFieldsUpdateCtor.
		try {
		// Name slice 937 to 975 (39 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(937, '\u6022', 39))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from CustomFieldsTypes. For the third setter, the parameter type passed to
			// getMethod is itself resolved at run time rather than written as WSObject.class, so
			// the lookup matches whatever class that resolves to.
			Object requestWriterObj = ((Class) CustomFieldsTypes.resolveClass(59, 600, '\ubca0')).getDeclaredConstructor().newInstance();
			((Class) CustomFieldsTypes.resolveClass(59, 600, '\ubca0')).getMethod("", String.class).invoke(requestWriterObj, curLic);
			((Class) CustomFieldsTypes.resolveClass(59, 600, '\ubca0')).getMethod("", String.class).invoke(requestWriterObj, strIni);
			((Class) CustomFieldsTypes.resolveClass(59, 600, '\ubca0')).getMethod("", (Class) CustomFieldsTypes.resolveClass(59, 720, '\u7f27')).invoke(requestWriterObj, wsObject);
			// Built after the custom-field object is set.
			elm = (Element) ((Class) CustomFieldsTypes.resolveClass(59, 600, '\ubca0')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader comes from LicenseWriterTypes rather than CustomFieldsTypes.
			Object requestReaderObj = ((Class) LicenseWriterTypes.resolveClass(360, 59, '\0')).getMethod("", Element.class).invoke(null, result);
			// Integer result.
			return (Integer) ((Class) LicenseWriterTypes.resolveClass(360, 59, '\0')).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseReader 
	 ****************************************/

	public mrjLicSeLicenseRowData LicenseReader(String licCur, String licCustomer) throws Exception
	{
		// Two strings are sent, and a license row object is returned.
		try {
		// Name slice 976 to 1002 (27 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(976, '\0', 27))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from CustomFieldsTypes; both strings are set before building.
			Object requestWriterObj = ((Class) CustomFieldsTypes.resolveClass(59, 480, '\u9913')).getDeclaredConstructor().newInstance();
			((Class) CustomFieldsTypes.resolveClass(59, 480, '\u9913')).getMethod("", String.class).invoke(requestWriterObj, licCur);
			((Class) CustomFieldsTypes.resolveClass(59, 480, '\u9913')).getMethod("", String.class).invoke(requestWriterObj, licCustomer);
			// Built after both setters.
			elm = (Element) ((Class) CustomFieldsTypes.resolveClass(59, 480, '\u9913')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from LicenseReaderTypes.
			Object requestReaderObj = ((Class) LicenseReaderTypes.resolveClass(480, '\u5f1f', 59)).getMethod("", Element.class).invoke(null, result);
			// The result is cast to the row type; a null from the getter returns null.
			return (mrjLicSeLicenseRowData) ((Class) LicenseReaderTypes.resolveClass(480, '\u5f1f', 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseReaderFromHardware 
	 ****************************************/

	public mrjLicSeLicenseRowData LicenseReaderFromHardware(String uniqueID, String hardwareID, String packageID) throws Exception
	{
		// Three String identifiers are set in order; a license row comes back.
		try {
		// Name slice 1003 to 1041 (39 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1003, '\0', 39))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from LicenseReaderTypes with a first argument of 0.
			Object requestWriterObj = ((Class) LicenseReaderTypes.resolveClass(0, '\0', 59)).getDeclaredConstructor().newInstance();
			((Class) LicenseReaderTypes.resolveClass(0, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, uniqueID);
			((Class) LicenseReaderTypes.resolveClass(0, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, hardwareID);
			((Class) LicenseReaderTypes.resolveClass(0, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, packageID);
			// Built after the three identifiers are set.
			elm = (Element) ((Class) LicenseReaderTypes.resolveClass(0, '\0', 59)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// The reader also comes from LicenseReaderTypes, with arguments (360 and a nonzero
			// char) that differ from the writer's.
			Object requestReaderObj = ((Class) LicenseReaderTypes.resolveClass(360, '\uaa16', 59)).getMethod("", Element.class).invoke(null, result);
			// Row-type result.
			return (mrjLicSeLicenseRowData) ((Class) LicenseReaderTypes.resolveClass(360, '\uaa16', 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseReaderFromHardwarePrefix 
	 ****************************************/

	public mrjLicSeLicenseRowData LicenseReaderFromHardwarePrefix(String uniqueID, String hardwareID, String packageID, String versionID) throws Exception
	{
		// Like LicenseReaderFromHardware but with a fourth String, versionID, set last.
		try {
		// Name slice 1042 to 1086 (45 chars), the longest operation name slice.
		SoapRequest request = buildSoapRequest((new String(decodeString(1042, '\u8718', 45))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from LicenseReaderTypes with a first argument of 120, distinct from the
			// three-argument variant's 0.
			Object requestWriterObj = ((Class) LicenseReaderTypes.resolveClass(120, '\0', 59)).getDeclaredConstructor().newInstance();
			((Class) LicenseReaderTypes.resolveClass(120, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, uniqueID);
			((Class) LicenseReaderTypes.resolveClass(120, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, hardwareID);
			((Class) LicenseReaderTypes.resolveClass(120, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, packageID);
			((Class) LicenseReaderTypes.resolveClass(120, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, versionID);
			// Built after all four setters.
			elm = (Element) ((Class) LicenseReaderTypes.resolveClass(120, '\0', 59)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from LicenseReaderTypes with a first argument of 240.
			Object requestReaderObj = ((Class) LicenseReaderTypes.resolveClass(240, '\0', 59)).getMethod("", Element.class).invoke(null, result);
			// Row-type result.
			return (mrjLicSeLicenseRowData) ((Class) LicenseReaderTypes.resolveClass(240, '\0', 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicensesReaderFromHardware 
	 ****************************************/

	public WSObject LicensesReaderFromHardware(String userSid, String hardwareID) throws Exception
	{
		// Two strings are sent; the result is a WSObject rather than a single row.
		try {
		// Name slice 1087 to 1126 (40 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1087, '\ucedd', 40))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from PackageCodeTypes.
			Object requestWriterObj = ((Class) PackageCodeTypes.resolveClass('\0', 59, 0)).getDeclaredConstructor().newInstance();
			((Class) PackageCodeTypes.resolveClass('\0', 59, 0)).getMethod("", String.class).invoke(requestWriterObj, userSid);
			((Class) PackageCodeTypes.resolveClass('\0', 59, 0)).getMethod("", String.class).invoke(requestWriterObj, hardwareID);
			// Built after both setters.
			elm = (Element) ((Class) PackageCodeTypes.resolveClass('\0', 59, 0)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from ServiceResultReader, the same helper type BrandsReader uses, with a
			// different third argument (610 against 490).
			Object requestReaderObj = ((Class) ServiceResultReader.resolveClass('\0', 59, 610)).getMethod("", Element.class).invoke(null, result);
			// WSObject result.
			return (WSObject) ((Class) ServiceResultReader.resolveClass('\0', 59, 610)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseCtor 
	 ****************************************/

	public mrjLicSeLicenseRowData LicenseCtor(String curLic, String cultureName) throws Exception
	{
		// Two strings, the license and culture name, are sent; a row object is returned.
		try {
		// Name slice 1127 to 1151 (25 chars), the shortest operation name slice.
		SoapRequest request = buildSoapRequest((new String(decodeString(1127, '\u197f', 25))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from LicenseCtorTypes.
			Object requestWriterObj = ((Class) LicenseCtorTypes.resolveClass(120, '\0', 59)).getDeclaredConstructor().newInstance();
			((Class) LicenseCtorTypes.resolveClass(120, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, curLic);
			((Class) LicenseCtorTypes.resolveClass(120, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, cultureName);
			// Built after both setters.
			elm = (Element) ((Class) LicenseCtorTypes.resolveClass(120, '\0', 59)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from LicenseCtorTypes with a first argument of 480.
			Object requestReaderObj = ((Class) LicenseCtorTypes.resolveClass(480, '\0', 59)).getMethod("", Element.class).invoke(null, result);
			// Row-type result.
			return (mrjLicSeLicenseRowData) ((Class) LicenseCtorTypes.resolveClass(480, '\0', 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseCtorPrefix 
	 ****************************************/

	public mrjLicSeLicenseRowData LicenseCtorPrefix(String curLic, String uniqueID, String versionID) throws Exception
	{
		// Three strings are sent: license, unique identifier and version.
		try {
		// Name slice 1152 to 1182 (31 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1152, '\u3fab', 31))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from LicenseCtorTypes, with a different first argument from LicenseCtor's
			// writer.
			Object requestWriterObj = ((Class) LicenseCtorTypes.resolveClass(240, '\ue96b', 59)).getDeclaredConstructor().newInstance();
			((Class) LicenseCtorTypes.resolveClass(240, '\ue96b', 59)).getMethod("", String.class).invoke(requestWriterObj, curLic);
			((Class) LicenseCtorTypes.resolveClass(240, '\ue96b', 59)).getMethod("", String.class).invoke(requestWriterObj, uniqueID);
			((Class) LicenseCtorTypes.resolveClass(240, '\ue96b', 59)).getMethod("", String.class).invoke(requestWriterObj, versionID);
			// Built after the three setters.
			elm = (Element) ((Class) LicenseCtorTypes.resolveClass(240, '\ue96b', 59)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from LicenseCtorTypes.
			Object requestReaderObj = ((Class) LicenseCtorTypes.resolveClass(360, '\u55e4', 59)).getMethod("", Element.class).invoke(null, result);
			// Row-type result.
			return (mrjLicSeLicenseRowData) ((Class) LicenseCtorTypes.resolveClass(360, '\u55e4', 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseSerializer 
	 ****************************************/

	public String LicenseSerializer(String curLic, mrjLicSeLicenseRowData licRecord, Boolean saveToXml) throws Exception
	{
		// Sends the license string, a row object and a Boolean flag, then returns a String.
		try {
		// Name slice 1183 to 1213 (31 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1183, '\u932b', 31))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from RenewalTypes. The flag setter is looked up with Boolean.class, so null
			// can be passed through.
			Object requestWriterObj = ((Class) RenewalTypes.resolveClass(59, '\u89a1', 0)).getDeclaredConstructor().newInstance();
			((Class) RenewalTypes.resolveClass(59, '\u89a1', 0)).getMethod("", String.class).invoke(requestWriterObj, curLic);
			((Class) RenewalTypes.resolveClass(59, '\u89a1', 0)).getMethod("", mrjLicSeLicenseRowData.class).invoke(requestWriterObj, licRecord);
			((Class) RenewalTypes.resolveClass(59, '\u89a1', 0)).getMethod("", Boolean.class).invoke(requestWriterObj, saveToXml);
			// Built after the row and the flag are set.
			elm = (Element) ((Class) RenewalTypes.resolveClass(59, '\u89a1', 0)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from RenewalTypes.
			Object requestReaderObj = ((Class) RenewalTypes.resolveClass(59, '\u57dd', 120)).getMethod("", Element.class).invoke(null, result);
			// String result.
			return (String) ((Class) RenewalTypes.resolveClass(59, '\u57dd', 120)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseDeSerializer 
	 ****************************************/

	public mrjLicSeLicenseRowData LicenseDeSerializer(String curLic, String xmlFromFile, Boolean fromFile) throws Exception
	{
		// Sends two strings and a Boolean, and returns a row object; its argument shape mirrors
		// LicenseSerializer's.
		try {
		// Name slice 1214 to 1246 (33 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1214, '\ub81a', 33))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from CustomFieldsTypes.
			Object requestWriterObj = ((Class) CustomFieldsTypes.resolveClass(59, 240, '\0')).getDeclaredConstructor().newInstance();
			((Class) CustomFieldsTypes.resolveClass(59, 240, '\0')).getMethod("", String.class).invoke(requestWriterObj, curLic);
			((Class) CustomFieldsTypes.resolveClass(59, 240, '\0')).getMethod("", String.class).invoke(requestWriterObj, xmlFromFile);
			((Class) CustomFieldsTypes.resolveClass(59, 240, '\0')).getMethod("", Boolean.class).invoke(requestWriterObj, fromFile);
			// Built after the three setters.
			elm = (Element) ((Class) CustomFieldsTypes.resolveClass(59, 240, '\0')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from CustomFieldsTypes.
			Object requestReaderObj = ((Class) CustomFieldsTypes.resolveClass(59, 360, '\u6baa')).getMethod("", Element.class).invoke(null, result);
			// Row-type result.
			return (mrjLicSeLicenseRowData) ((Class) CustomFieldsTypes.resolveClass(59, 360, '\u6baa')).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   LicenseTrace 
	 ****************************************/

	public Integer LicenseTrace(String idLic, String eventType, Integer wariningCount, Integer errorCount, Integer infoCount, String mex) throws Exception
	{
		// Six arguments are set in order: two Strings, three Integer counts, then a message
		// String.
		try {
		// Name slice 1247 to 1272 (26 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1247, '\0', 26))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from RenewalTypes; as in the other six-argument call, the order of setter
			// calls follows the parameter list.
			Object requestWriterObj = ((Class) RenewalTypes.resolveClass(59, '\u0f0d', 480)).getDeclaredConstructor().newInstance();
			((Class) RenewalTypes.resolveClass(59, '\u0f0d', 480)).getMethod("", String.class).invoke(requestWriterObj, idLic);
			((Class) RenewalTypes.resolveClass(59, '\u0f0d', 480)).getMethod("", String.class).invoke(requestWriterObj, eventType);
			((Class) RenewalTypes.resolveClass(59, '\u0f0d', 480)).getMethod("", Integer.class).invoke(requestWriterObj, wariningCount);
			((Class) RenewalTypes.resolveClass(59, '\u0f0d', 480)).getMethod("", Integer.class).invoke(requestWriterObj, errorCount);
			((Class) RenewalTypes.resolveClass(59, '\u0f0d', 480)).getMethod("", Integer.class).invoke(requestWriterObj, infoCount);
			((Class) RenewalTypes.resolveClass(59, '\u0f0d', 480)).getMethod("", String.class).invoke(requestWriterObj, mex);
			// Built after all six values are set.
			elm = (Element) ((Class) RenewalTypes.resolveClass(59, '\u0f0d', 480)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from LicenseWriterTypes.
			Object requestReaderObj = ((Class) LicenseWriterTypes.resolveClass(0, 59, '\ud4f1')).getMethod("", Element.class).invoke(null, result);
			// Integer result.
			return (Integer) ((Class) LicenseWriterTypes.resolveClass(0, 59, '\ud4f1')).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   MakePackageCode 
	 ****************************************/

	public String MakePackageCode(String pakageCodeRequest, String ID_Package) throws Exception
	{
		// Two strings in, one String out.
		try {
		// Name slice 1273 to 1301 (29 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1273, '\0', 29))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from PackageCodeTypes with a third argument of 120.
			Object requestWriterObj = ((Class) PackageCodeTypes.resolveClass('\0', 59, 120)).getDeclaredConstructor().newInstance();
			((Class) PackageCodeTypes.resolveClass('\0', 59, 120)).getMethod("", String.class).invoke(requestWriterObj, pakageCodeRequest);
			((Class) PackageCodeTypes.resolveClass('\0', 59, 120)).getMethod("", String.class).invoke(requestWriterObj, ID_Package);
			// Built after both setters.
			elm = (Element) ((Class) PackageCodeTypes.resolveClass('\0', 59, 120)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from PackageCodeTypes with a third argument of 240.
			Object requestReaderObj = ((Class) PackageCodeTypes.resolveClass('\0', 59, 240)).getMethod("", Element.class).invoke(null, result);
			// String result.
			return (String) ((Class) PackageCodeTypes.resolveClass('\0', 59, 240)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   PackageReader 
	 ****************************************/

	public LicenseRecord PackageReader(String idPackage, String idLicense) throws Exception
	{
		// Two identifiers in; the result is cast to LicenseRecord, not the row type the license
		// readers return.
		try {
		// Name slice 1302 to 1328 (27 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1302, '\u5e76', 27))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from PackageCodeTypes.
			Object requestWriterObj = ((Class) PackageCodeTypes.resolveClass('\0', 59, 360)).getDeclaredConstructor().newInstance();
			((Class) PackageCodeTypes.resolveClass('\0', 59, 360)).getMethod("", String.class).invoke(requestWriterObj, idPackage);
			((Class) PackageCodeTypes.resolveClass('\0', 59, 360)).getMethod("", String.class).invoke(requestWriterObj, idLicense);
			// Built after both setters.
			elm = (Element) ((Class) PackageCodeTypes.resolveClass('\0', 59, 360)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from PackageTypes.
			Object requestReaderObj = ((Class) PackageTypes.resolveClass('\ua5a6', 677, 59)).getMethod("", Element.class).invoke(null, result);
			// LicenseRecord result.
			return (LicenseRecord) ((Class) PackageTypes.resolveClass('\ua5a6', 677, 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   PackageReaderPrefix 
	 ****************************************/

	public LicenseRecord PackageReaderPrefix(String idPackage, String idLicense, String versionID) throws Exception
	{
		// Same as PackageReader with versionID set as a third argument.
		try {
		// Name slice 1329 to 1361 (33 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1329, '\0', 33))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from PackageCodeTypes with a third argument of 480.
			Object requestWriterObj = ((Class) PackageCodeTypes.resolveClass('\0', 59, 480)).getDeclaredConstructor().newInstance();
			((Class) PackageCodeTypes.resolveClass('\0', 59, 480)).getMethod("", String.class).invoke(requestWriterObj, idPackage);
			((Class) PackageCodeTypes.resolveClass('\0', 59, 480)).getMethod("", String.class).invoke(requestWriterObj, idLicense);
			((Class) PackageCodeTypes.resolveClass('\0', 59, 480)).getMethod("", String.class).invoke(requestWriterObj, versionID);
			// Built after the three setters.
			elm = (Element) ((Class) PackageCodeTypes.resolveClass('\0', 59, 480)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from PackageTypes with a middle argument of 557.
			Object requestReaderObj = ((Class) PackageTypes.resolveClass('\0', 557, 59)).getMethod("", Element.class).invoke(null, result);
			// LicenseRecord result.
			return (LicenseRecord) ((Class) PackageTypes.resolveClass('\0', 557, 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   PackagesReader 
	 ****************************************/

	public WSObject PackagesReader(String idLicense) throws Exception
	{
		// One identifier in, WSObject out.
		try {
		// Name slice 1362 to 1389 (28 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1362, '\0', 28))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from ProductTypes.
			Object requestWriterObj = ((Class) ProductTypes.resolveClass(59, 120, '\0')).getDeclaredConstructor().newInstance();
			((Class) ProductTypes.resolveClass(59, 120, '\0')).getMethod("", String.class).invoke(requestWriterObj, idLicense);
			// Built after the setter.
			elm = (Element) ((Class) ProductTypes.resolveClass(59, 120, '\0')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from PackageTypes.
			Object requestReaderObj = ((Class) PackageTypes.resolveClass('\0', 797, 59)).getMethod("", Element.class).invoke(null, result);
			// WSObject result.
			return (WSObject) ((Class) PackageTypes.resolveClass('\0', 797, 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   PackageReleasesReader 
	 ****************************************/

	public WSObject PackageReleasesReader(String idPackage, String idLicense, Integer idRelease, Integer starter, Integer nextPage) throws Exception
	{
		// Five arguments are set in order: two Strings, then three Integers for the release, start
		// and next page.
		try {
		// Name slice 1390 to 1424 (35 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1390, '\0', 35))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from ProductTypes with a middle argument of 0.
			Object requestWriterObj = ((Class) ProductTypes.resolveClass(59, 0, '\0')).getDeclaredConstructor().newInstance();
			((Class) ProductTypes.resolveClass(59, 0, '\0')).getMethod("", String.class).invoke(requestWriterObj, idPackage);
			((Class) ProductTypes.resolveClass(59, 0, '\0')).getMethod("", String.class).invoke(requestWriterObj, idLicense);
			((Class) ProductTypes.resolveClass(59, 0, '\0')).getMethod("", Integer.class).invoke(requestWriterObj, idRelease);
			((Class) ProductTypes.resolveClass(59, 0, '\0')).getMethod("", Integer.class).invoke(requestWriterObj, starter);
			((Class) ProductTypes.resolveClass(59, 0, '\0')).getMethod("", Integer.class).invoke(requestWriterObj, nextPage);
			// Built after all five setters.
			elm = (Element) ((Class) ProductTypes.resolveClass(59, 0, '\0')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from ServiceResultReader with a third argument of 730.
			Object requestReaderObj = ((Class) ServiceResultReader.resolveClass('\0', 59, 730)).getMethod("", Element.class).invoke(null, result);
			// WSObject result.
			return (WSObject) ((Class) ServiceResultReader.resolveClass('\0', 59, 730)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   UserCertificatesCtorPrefix 
	 ****************************************/

	public mrjLicSeUserCertificatesRowData UserCertificatesCtorPrefix(String applicationId, String code, String licenseType) throws Exception
	{
		// Three strings in; the result is a user-certificate row object.
		try {
		// Name slice 1425 to 1464 (40 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1425, '\u56a2', 40))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from ProductTypes with a middle argument of 360.
			Object requestWriterObj = ((Class) ProductTypes.resolveClass(59, 360, '\0')).getDeclaredConstructor().newInstance();
			((Class) ProductTypes.resolveClass(59, 360, '\0')).getMethod("", String.class).invoke(requestWriterObj, applicationId);
			((Class) ProductTypes.resolveClass(59, 360, '\0')).getMethod("", String.class).invoke(requestWriterObj, code);
			((Class) ProductTypes.resolveClass(59, 360, '\0')).getMethod("", String.class).invoke(requestWriterObj, licenseType);
			// Built after the three setters.
			elm = (Element) ((Class) ProductTypes.resolveClass(59, 360, '\0')).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from ProductTypes with a middle argument of 480 and a nonzero char.
			Object requestReaderObj = ((Class) ProductTypes.resolveClass(59, 480, '\ubc05')).getMethod("", Element.class).invoke(null, result);
			// Certificate-row result.
			return (mrjLicSeUserCertificatesRowData) ((Class) ProductTypes.resolveClass(59, 480, '\ubc05')).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   UserCertificatesWriter 
	 ****************************************/

	public Integer UserCertificatesWriter(String licCur, mrjLicSeUserCertificatesRowData record) throws Exception
	{
		// Sends a license string and a certificate row; the row's setter is looked up by its exact
		// class.
		try {
		// Name slice 1465 to 1500 (36 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1465, '\0', 36))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from UserCertificateTypes.
			Object requestWriterObj = ((Class) UserCertificateTypes.resolveClass(480, '\uabc4', 59)).getDeclaredConstructor().newInstance();
			((Class) UserCertificateTypes.resolveClass(480, '\uabc4', 59)).getMethod("", String.class).invoke(requestWriterObj, licCur);
			((Class) UserCertificateTypes.resolveClass(480, '\uabc4', 59)).getMethod("", mrjLicSeUserCertificatesRowData.class).invoke(requestWriterObj, record);
			// Built after both setters.
			elm = (Element) ((Class) UserCertificateTypes.resolveClass(480, '\uabc4', 59)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from CertificateResultTypes rather than UserCertificateTypes.
			Object requestReaderObj = ((Class) CertificateResultTypes.resolveClass('\u5029', 59, 0)).getMethod("", Element.class).invoke(null, result);
			// Integer result.
			return (Integer) ((Class) CertificateResultTypes.resolveClass('\u5029', 59, 0)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   UserCertificatesErase 
	 ****************************************/

	public Integer UserCertificatesErase(String licCur, mrjLicSeUserCertificatesRowData record) throws Exception
	{
		// Same argument shape as UserCertificatesWriter, sent under a different operation name.
		try {
		// Name slice 1501 to 1535 (35 chars).
		SoapRequest request = buildSoapRequest((new String(decodeString(1501, '\0', 35))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from UserCertificateTypes with a first argument of 0.
			Object requestWriterObj = ((Class) UserCertificateTypes.resolveClass(0, '\0', 59)).getDeclaredConstructor().newInstance();
			((Class) UserCertificateTypes.resolveClass(0, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, licCur);
			((Class) UserCertificateTypes.resolveClass(0, '\0', 59)).getMethod("", mrjLicSeUserCertificatesRowData.class).invoke(requestWriterObj, record);
			// Built after both setters.
			elm = (Element) ((Class) UserCertificateTypes.resolveClass(0, '\0', 59)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from UserCertificateTypes.
			Object requestReaderObj = ((Class) UserCertificateTypes.resolveClass(120, '\u394f', 59)).getMethod("", Element.class).invoke(null, result);
			// Integer result.
			return (Integer) ((Class) UserCertificateTypes.resolveClass(120, '\u394f', 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/***************************************
	 ****   UserCertificatesReader 
	 ****************************************/

	public mrjLicSeUserCertificatesRowData UserCertificatesReader(String licCur, String codeCert, String certType, String certStatus) throws Exception
	{
		// Four strings in; a certificate row comes back.
		try {
		// Name slice 1536 to 1571 (36 chars), the last slice; it ends exactly at the table length
		// of 1572.
		SoapRequest request = buildSoapRequest((new String(decodeString(1536, '\0', 36))).intern());
		WSHelper helper = new WSHelper(request.document);

		Element elm;
		try {
			// Writer from UserCertificateTypes with a first argument of 240.
			Object requestWriterObj = ((Class) UserCertificateTypes.resolveClass(240, '\0', 59)).getDeclaredConstructor().newInstance();
			((Class) UserCertificateTypes.resolveClass(240, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, licCur);
			((Class) UserCertificateTypes.resolveClass(240, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, codeCert);
			((Class) UserCertificateTypes.resolveClass(240, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, certType);
			((Class) UserCertificateTypes.resolveClass(240, '\0', 59)).getMethod("", String.class).invoke(requestWriterObj, certStatus);
			// Built after the four setters.
			elm = (Element) ((Class) UserCertificateTypes.resolveClass(240, '\0', 59)).getMethod("", WSHelper.class, Element.class).invoke(requestWriterObj, helper, request.root);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }

		request.method = elm;
		// Send and wait.
		SoapResponse response = getSoapResponse(request);
		Element error = response.header;
		Element result = (Element)response.body.getFirstChild();

		try {
			// Reader from UserCertificateTypes with a first argument of 360.
			Object requestReaderObj = ((Class) UserCertificateTypes.resolveClass(360, '\uf405', 59)).getMethod("", Element.class).invoke(null, result);
			// Certificate-row result.
			return (mrjLicSeUserCertificatesRowData) ((Class) UserCertificateTypes.resolveClass(360, '\uf405', 59)).getMethod("").invoke(requestReaderObj);
		} catch (Throwable e) { throw e.getCause() != null ? e.getCause() : e; }
		} catch (Throwable undeclared) { throw sneakyThrow(undeclared); }
	}

	/**
	 * Multiplier used by decodeString; it holds zero until the static initializer assigns it.
	 */
	private static long mask;

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		// Because of erasure, the cast to T is not checked at run time, so any throwable passes
		// through; declaring a RuntimeException return lets callers write throw sneakyThrow(x) and
		// have the compiler treat the path as ending.
		throw (T) throwable;
	}

	// Decodes a slice of the XOR-obfuscated string table.
	private static String decodeString(int offset, char delta, int length)
	{
		// Output holds exactly length chars; offset plus length must not exceed the table's 1572
		// chars, or indexing throws ArrayIndexOutOfBoundsException.
		char[] builder = new char[length];
		// Each position is handled on its own, so output char i depends only on table[offset + i],
		// i, mask and delta.
		for (int i = 0; i < length; i++)
		{
			// The XORs are evaluated left to right as long values, and the char cast keeps only
			// the low 16 bits. At i = 0 the product is zero, so the first char is table[offset]
			// XOR delta; with delta '\0' it is the table char itself.
			builder[i] = (char) ((int) table[offset + i] ^ (long) i * mask ^ delta);
		}
		// Returns a new String each call; callers intern the result.
		return new String(builder);
	}

	/**
	 * Filled once by the static initializer and only read after that; it holds 1572 chars, the sum
	 * of all slice lengths used in this class.
	 */
	private static char[] table;

	/**
	 * Runs once when the class initializes, before any constructor or static method, so the table
	 * and mask are set before decodeString is first used.
	 */
	static
	{
		try
		{
			// Sized 1572, the end of the last slice (1536 + 36).
			char[] baseTable = new char[1572];
			// The bytes are read as big-endian chars, two bytes per char (the ByteBuffer default).
			// The source must supply at least 3144 bytes, or get throws BufferUnderflowException.
			ByteBuffer.wrap("".getBytes("")).asCharBuffer().get(baseTable, 0, 1572);
			// Assigned only after the copy succeeds, so a failed copy never publishes a partly
			// filled table.
			table = baseTable;
			// Set after the table, so both are in place once initialization finishes.
			mask = -5717155228311032891L;
		}
		catch (Throwable throwable)
		{
			// A throwable escaping a static initializer is wrapped in ExceptionInInitializerError,
			// and later uses of the class then fail with NoClassDefFoundError.
			throw sneakyThrow(throwable);
		}
	}
}
