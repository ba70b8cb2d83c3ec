package com.dalnedor.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dalnedor.android.connection.standin.RefusingLicenseServer;
import com.dalnedor.android.namirialfea.license.multilicense.LicenseData;
import com.dalnedor.android.namirialfea.license.multilicense.LicenseTaskEndStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

/**
 * The licence check stays in force: the licence server refuses, and a licence request ends in an
 * error status, so signing stays locked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DalnedorLicenceRefusalTest {

    @After
    public void resetEndpoint() {
        SoapWebService.setEndpointOverride(null);
    }

    /** The SOAP client as the licence services use it. */
    private static class LicenceCall extends SoapWebService {
        @Override
        protected String getNamespaces() {
            return "";
        }

        @Override
        protected void appendNamespaces(Element method) {
            method.setAttribute("xmlns", "urn:licence");
        }

        void isOnLine() throws Exception {
            SoapRequest request = buildSoapRequest("IsOnLine");
            request.method = new WSHelper(request.document).createElement("IsOnLine");
            getSoapResponse(request);
        }
    }

    @Test
    public void licenceServerRefusalReachesTheCaller() throws Exception {
        try (RefusingLicenseServer server = new RefusingLicenseServer(0)) {
            SoapWebService.setEndpointOverride(server.getUrl());
            LicenceCall call = new LicenceCall();
            call.setUrl("https://licence.invalid/ws");
            try {
                call.isOnLine();
                fail("the licence server refuses");
            } catch (SoapWebService.SoapFault fault) {
                assertEquals(RefusingLicenseServer.REFUSAL, fault.getReason());
            }
            assertEquals(1, server.getRequestCount());
        }
    }

    @Test
    public void licenceRequestEndsInAnErrorStatus() {
        Context context = RuntimeEnvironment.getApplication();
        LicenseData data = new LicenseData();
        data.setUserName("Mario Rossi");
        assertEquals(LicenseData.PromoCodeFromLicenseResult.OK, data.setPromoCodeFromLicenseString(" ABC-123456 "));
        assertEquals("ABC", data.getBrand());

        assertEquals(LicenseTaskEndStatus.ERROR_SERVER, data.require(context, data));
    }
}
