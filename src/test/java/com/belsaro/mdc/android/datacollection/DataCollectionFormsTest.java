/*
 * Opens two data collection forms directly with Robolectric, giving them the intent extras their
 * callers would put, after setUp has reset the data collection's singletons and opened the
 * database. The sort test passes two CLIENTI rows, saves without reordering, and checks the
 * returned list, the result code and the sort order rows written for questionnaire 1, question 1.
 * The signature test calls save once before anything is drawn, to show the form stays open, then
 * sends a touch stroke and checks that the returned path names a non-empty image file.
 */
package com.belsaro.mdc.android.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmDrawAndSignatureCapture;
import com.belsaro.mdc.android.gui.FrmLookupDragSort;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenLocalSortOrder;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.google.android.gms.common.ShadowGoogleApiAvailability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The data collection forms a panel or a dialog opens, each with the extras its caller gives: the manual sort of a
 * lookup (FrmLookupDragSort, request 28590) and the signature/drawing capture (FrmDrawAndSignatureCapture, request 434).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowGoogleApiAvailability.class)
public class DataCollectionFormsTest {

    @Before
    public void setUp() throws Exception {
        // With no class names, only the data collection's singletons start again; AppDb is opened
        // here so the DAO reads in the tests find a database.
        DcTestSupport.freshApp();
        AppDb.getInstance();
    }

    /**
     * A minimal record whose key and val01 are both the key, e.g. customer("C001") gives val02
     * "Cliente C001"; both segments are LIST records of table CLIENTI with every other field empty
     * or 0.
     */
    private static TabGen customer(String key) {
        TabGen tg = new TabGen();
        tg.setTabName("CLIENTI");
        tg.setKey(key);
        tg.setVal01(key);
        tg.setVal02("Cliente " + key);
        String list = TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST);
        tg.setTabGenFirstSegment(new TabGenSegment(key, list, "CLIENTI", 0, "", "", "", "", "", "", "", "", "", "", 0));
        tg.setTabGenSecondSegment(new TabGenSegment(key, list, "CLIENTI", 0, "", "", "", "", "", "", "", "", "", "", 0));
        return tg;
    }

    @Test
    public void lookupSortStoresTheOrderAndReturnsTheRows() throws Exception {
        ArrayList<TabGen> rows = new ArrayList<>();
        // Given out of key order, C003 before C001: since save() below does no drag, the returned
        // list and the stored order follow the given order, not the keys.
        rows.add(customer("C003"));
        rows.add(customer("C001"));
        Intent intent = new Intent(App.getInstance(), FrmLookupDragSort.class)
                .putExtra("keyidq", 1).putExtra("keyidd", 1).putExtra("keytabgenarraydata", rows).putExtra("keytitle", "Ordina");
        FrmLookupDragSort frm = Robolectric.buildActivity(FrmLookupDragSort.class, intent).setup().get();
        assertEquals("Ordina", frm.getTitle().toString());

        frm.save();

        Intent result = shadowOf((Activity) frm).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf((Activity) frm).getResultCode());
        @SuppressWarnings("unchecked")
        List<TabGen> returned = (List<TabGen>) result.getSerializableExtra("keyreturndata");
        assertEquals("C003", returned.get(0).getKey());
        // Read with a default of 0, so the -1 proves the form put this extra in its result.
        assertEquals(-1, result.getIntExtra("keyrequestnextidd", 0));
        // C003, the first row given, is stored with sort order 1 for questionnaire 1, question 1.
        TabGenLocalSortOrder first = AppDb.getInstance().getDAOFactory().getDAOTabGenLocalSortOrder().getRecord("C003", "CLIENTI", 1, 1);
        assertEquals(1, first.getLs_sortorder());
        // One sort order row for each of the two records passed.
        assertEquals(2, DcTestSupport.count("tabgen_local_sortorder", "ls_idq = 1 AND ls_idd = 1"));
    }

    @Test
    public void signatureIsRefusedUntilDrawn_thenItsImageIsReturned() throws Exception {
        Intent intent = new Intent(App.getInstance(), FrmDrawAndSignatureCapture.class)
                .putExtra("signatureImageNamePrefix", "1-11-7").putExtra("signatureImagFilePath", "")
                .putExtra("drawType", 2).putExtra("txtBackground", "Firma qui");
        FrmDrawAndSignatureCapture frm = Robolectric.buildActivity(FrmDrawAndSignatureCapture.class, intent).setup().get();
        assertEquals("Firma qui", ((TextView) frm.findViewById(R.id.txtSignatureBackground)).getText().toString());

        // With nothing drawn, save() refuses and the form does not finish.
        frm.save();
        assertTrue(!frm.isFinishing());

        View area = frm.findViewById(R.id.signatureCapure);
        // the area is as high as its sheet (half the display's width), so a stroke near its top is on the image saved
        assertTrue(area.getHeight() > 0 && area.getHeight() == area.getWidth() / 2);
        // Down, move and up events make one stroke; their y values (20 to 60) stay near the top of
        // the area, within the height checked above.
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 40, 0));
        frm.save();

        assertTrue(frm.isFinishing());
        String path = shadowOf((Activity) frm).getResultIntent().getStringExtra("signatureImagFilePath");
        assertNotNull(path);
        // The image file's path carries the name prefix passed in, and the file has content.
        assertTrue(path.contains("1-11-7") && new File(path).length() > 0);
    }
}
