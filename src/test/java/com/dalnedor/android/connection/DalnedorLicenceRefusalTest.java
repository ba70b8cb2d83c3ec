/*
 * Builds licence data from a user name and a padded promo code, and checks that the code is
 * accepted and the brand is read from it. It then asserts that requiring the licence from the
 * Robolectric application ends in ERROR_SERVER.
 */
package com.dalnedor.android.connection;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dalnedor.android.namirialfea.license.multilicense.LicenseData;
import com.dalnedor.android.namirialfea.license.multilicense.LicenseTaskEndStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The licence check stays in force: a licence request ends in an error status, so signing stays
 * locked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DalnedorLicenceRefusalTest {

    @Test
    public void licenceRequestEndsInAnErrorStatus() {
        Context context = RuntimeEnvironment.getApplication();
        LicenseData data = new LicenseData();
        data.setUserName("Mario Rossi");
        // The surrounding spaces do not stop the code from being accepted, and the brand comes
        // back as "ABC".
        assertEquals(LicenseData.PromoCodeFromLicenseResult.OK, data.setPromoCodeFromLicenseString(" ABC-123456 "));
        assertEquals("ABC", data.getBrand());

        // The same data object is both the receiver and the argument of require.
        assertEquals(LicenseTaskEndStatus.ERROR_SERVER, data.require(context, data));
    }
}
