/*
 * Puts a Google map inside the panel by adding a map fragment, with default options, into the
 * llMapFragment container of the inflated layout. The camera is moved to a fixed coordinate once
 * the map is ready. The panel contributes no answer data: the value is empty, the extended and
 * summary lists are empty, and validation and activity results always return true.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.util.ArrayList;

public class PanelQuestionMapPeople extends PanelQuestion {
    private static final String TAG = "PANEL_QUESTION_MAP_PEOPLE";
    private GoogleMap mGoogleMap;
    /**
     * Fixed position the camera is centered on when the map loads.
     */
    private final static LatLng LAT_LNG = new LatLng(45.52838856436124, 10.189374759793283);
    private SupportMapFragment mMapFragment;

    public PanelQuestionMapPeople(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question currentQuest) {
        super(frmMdcApp, inflater, currentQuest);
    }

    @Override
    public PanelQuestionComponent onAddComponents() {
        LayoutInflater inflater = mInflater;
        LinearLayout layoutContainer = (LinearLayout) inflater.inflate(R.layout.panel_question_map_people, null);
        setupView();
        // The layout goes in as fixed panel content and the main component is null, so the map
        // container is hosted outside the regular content slot.
        PanelQuestionComponent panelQuestionComponent = new PanelQuestionComponent(null, false, false);
        panelQuestionComponent.setFixedPanelConent(layoutContainer);
        return panelQuestionComponent;
    }

    @Override
    public ArrayList<AnswerExt> getCurrentAnswerExtValue(String idgr) {
        ArrayList<AnswerExt> listOfAnswerExt = new ArrayList<>();
        return listOfAnswerExt;
    }

    @Override
    public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
        ArrayList<AppDataCollectionSummary.SummaryRow> listOfSummaryRow = new ArrayList<>();
        return listOfSummaryRow;
    }

    private void setupView() {
        GoogleMapOptions options = new GoogleMapOptions();
        // The fragment is created with default map options and a fresh instance each time
        // components are added.
        mMapFragment = SupportMapFragment.newInstance(options);

        FragmentManager fragmentManager = mFrmMdcApp.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.llMapFragment, mMapFragment, "map_people_fragment");
        // commit schedules the transaction instead of running it at once, so the llMapFragment
        // view must be attached to the activity by the time it runs.
        fragmentTransaction.commit();
        Logger.d(TAG, "Created fragment");
        // The callback runs once the map is ready, after the fragment view exists, so camera moves
        // are only safe here.
        mMapFragment.getMapAsync(googleMap -> {
            mGoogleMap = googleMap;
            // Zoom level 20 is a very close, street-level view.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LAT_LNG, 20f));
            setupQuadaRix();
        });
    }

    private void setupQuadaRix() {
        // Runs only when the host screen, the fragment and its view all exist; otherwise nothing
        // is logged.
        if (mFrmMdcApp != null && mMapFragment != null && mMapFragment.getView() != null) {
            Logger.d(TAG, "setupQuadaRix");
            mMapFragment.getView();
        }
    }

    private void queryLocation() {
    }

    @Override
    public String getCurrentAnswerValue() {
        return "";
    }

    @Override
    public boolean onValidate() {
        return true;
    }

    @Override
    public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }
}
