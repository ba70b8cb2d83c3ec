/*
 * Shows a lookup question whose answer is one or more record keys of a lookup table, either as a
 * searchable list of radio buttons, checkboxes or text rows, or as a map with a marker per record.
 * The selection lives in mListOfAnswerTgKey: refresh seeds it from the stored answer or from table
 * defaults, the click handlers and the external select calls edit it, and getCurrentAnswerValue
 * joins it with "|". addRecord is the shared loader, filling listOfData from the database or from
 * the selected keys, dropping reused keys, then drawing through addRecordList or addRecordMap.
 * search runs addRecord behind a waiting dialog after a 300 ms handler delay. On the map path
 * fillMap clears the map, places a green position marker and starts a FillMapThread that posts
 * record markers to the UI thread, stopping and restarting any fill still running.
 */
package com.belsaro.mdc.android.gui.panel;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belsaro.android.lib.location.LocationTracker;
import com.belsaro.android.lib.location.TrackerSettings;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.keyboardbarcode.KeyboardBarcodeManager;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppImage;
import com.belsaro.mdc.android.app.AppStatus;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.callback.PanelLookupButtonCallback;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenExt;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.model.TabGenSegment.RecType;
import com.belsaro.mdc.android.model.specs.QLookupListButton;
import com.belsaro.mdc.android.model.specs.QUiTheme;
import com.belsaro.mdc.android.model.specs.QUiTheme.UiThemeName;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.util.JSUtils;
import com.belsaro.mdc.android.store.dao.DAOTabGen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own listener for the search buttons, the row radio buttons and checkboxes, and the
 * map's info window, map click, marker click and camera idle events. The map listeners are
 * attached in addRecordMap once onMapReady delivers the map, and the camera idle listener only
 * after the first location fix.
 */
public class PanelQuestionAnswerLookupClosedSearch extends PanelQuestion implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

    // Constants
    private static final int DUMMY_CUSTOM_MARKER_SIZE = 10;
    /**
     * Cap on record markers when fillMap runs without a search point (null LatLng); with a point
     * the distance limit applies instead and there is no cap. The count is per record visited, so
     * with 60 records and no point the first 50 get markers and the other 10 are skipped.
     */
    private static final int MAX_MARKER_ON_MAP = 50;

    // Controls
    private LinearLayout panelContentSearchBar = null, panelContentSearchResultList = null, panelContentSearchResultMaps = null, listLayoutResult = null;
    /**
     * Both buttons exist only when the search panel is shown; btnSearch is also the target that
     * the Enter key handler passes to onClick.
     */
    private ImageButton btnSearch = null, btnSearchBarcode = null;
    private ImageButton btnSearchKdc = null;
    private EditText txtSearch = null;
    /**
     * The radio button currently checked in a single-select list. clickRadioButton compares a tap
     * against it to turn a second tap on the same button into a deselect, and restores it when a
     * tap arrives while the app is busy. uncheckAllCb and search reset it to null.
     */
    private RadioButton lastCheckedRadioButton = null;

    /**
     * Assigned only in onMapReady and null until then, so the address search click does nothing
     * before the map exists, and addRecordMap creates the map fragment instead of asking for the
     * location.
     */
    private GoogleMap mMapView = null;
    private LinearLayout llSelectedRecord = null;
    private TextView txtSelectedRecord = null, txtInfo = null;
    private EditText txtAddress = null;
    private ImageView btnSearchAddress = null;

    // Vars
    private ArrayList<String> mListOfAnswerTgKey = null;
    /**
     * Row layouts in the order addRecordList built them, each tagged with a ViewTag; getRowPanel
     * searches them by key so a single row can be redrawn or removed without rebuilding the list.
     */
    private ArrayList<LinearLayout> mListOfRowPanel = null;
    /**
     * Radio buttons or checkboxes of the rows now shown; the MESSAGE types add none. Select-all,
     * unselect-all and select-by-key calls walk this list, so it must match the rows on screen,
     * which is why addRecordList and search empty it before rebuilding.
     */
    private ArrayList<CompoundButton> mListOfCb = null;
    /**
     * Definition of the lookup table, loaded in refresh and replaced by the alternative table's
     * definition when addRecord falls back to that table and finds rows. The reuse filter, row
     * buttons, summaries and info window detail button read it.
     */
    private TabGenDef mTgDef = null;
    private Geocoder mGeoCoder = null;
    private boolean mIsMap = false, mShowSearchPanel = false, mCanUseBarcode = false;
    /**
     * Records of the last addRecord call. addRecord may replace the list object itself with the
     * DAO result, so holders of an older reference do not see new results; FillMapThread copies it
     * at construction for that reason.
     */
    private ArrayList<TabGen> listOfData = null;
    /**
     * The latest map fill thread; fillMap checks it to stop a running fill before starting
     * another, and onRemoved stops it.
     */
    private FillMapThread mFillMapThread = null;
    /**
     * Static, so the camera target and zoom per question id (getIdd) outlive this panel and are
     * reused when the same question is shown again; the first map panel creates it.
     */
    private static StoreMapCamera mStoreMapCamera = null;
    /**
     * Zero means info window thumbnails are not resized; otherwise it holds the
     * guicustomlookupthumbsize config value converted from dip to pixels.
     */
    private int mThumbSizeMapsInfoWindowInPixel = 0;
    /**
     * The green position marker; placeImHereMarker removes the previous one first so at most one
     * is tracked.
     */
    private Marker mImHereMarker = null;

    /**
     * Read-only questions never show the search panel, whatever the caller passes. Map mode also
     * builds the Geocoder and reads the thumbnail size; a failure reading the config is logged and
     * leaves the size at zero, which disables resizing.
     */
    public PanelQuestionAnswerLookupClosedSearch(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question question, boolean showSearchPanel) {
        super(frmMdcApp, inflater, question);
        this.mIsMap = question.isSingleLookupMapsPresentation();
        this.mShowSearchPanel = showSearchPanel;
        if (question.isReadOnly()) this.mShowSearchPanel = false;

        // Initialization of internal vars
        listOfData = new ArrayList<TabGen>();
        mListOfAnswerTgKey = new ArrayList<String>();
        mListOfRowPanel = new ArrayList<LinearLayout>();
        mListOfCb = new ArrayList<CompoundButton>();

        // Maps only
        if (mIsMap) {
            mGeoCoder = new Geocoder(mFrmMdcApp);
            try {
                int thumbSize = AppConfig.getInstance().getIntValue("guicustomlookupthumbsize");
                if (thumbSize > 0) mThumbSizeMapsInfoWindowInPixel = UiUtils.dipToPixel(frmMdcApp, thumbSize);
            } catch (Exception e) {
                Logger.e(e);
            }
            // Only the first map panel creates the shared camera store; later panels keep the
            // values stored so far.
            if (mStoreMapCamera == null) {
                mStoreMapCamera = new StoreMapCamera();
            }
        }
    }

    /**
     * Builds either the map layout or the result list with an optional search bar, then calls
     * refresh to load the selection and records, and wraps the views in a PanelQuestionComponent.
     * The search bar setup decides the keyboard, which barcode buttons show, whether the field
     * accepts touches and whether pushed barcode data is accepted, and may open the camera scanner
     * at once.
     */
    @Override
    public PanelQuestionComponent onAddComponents() {
        if (mIsMap) {
            // Maps
            panelContentSearchResultMaps = (LinearLayout) mInflater.inflate(R.layout.panel_question_lookup_search_maps_result, null);
            // Maps - Selected record
            llSelectedRecord = (LinearLayout) panelContentSearchResultMaps.findViewById(R.id.llSelectedRecord);
            txtSelectedRecord = (TextView) panelContentSearchResultMaps.findViewById(R.id.txtSelectedRecord);
            txtSelectedRecord.setText(mFrmMdcApp.getResources().getString(R.string.noSelected));
            // The selected-record bar stays hidden until a marker click or an existing answer in
            // addRecordMap calls showSelectedRecord.
            hideSelectedRecord();
            // Maps - Info
            txtInfo = (TextView) panelContentSearchResultMaps.findViewById(R.id.txtPositionInfo);
            // Maps - Search
            txtAddress = (EditText) panelContentSearchResultMaps.findViewById(R.id.txtAddress);
            btnSearchAddress = (ImageButton) panelContentSearchResultMaps.findViewById(R.id.btnSearchAddress);
            btnSearchAddress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Get and clear answer
                    String addressToSearch = StringUtils.trim(txtAddress.getText().toString());
                    // Search an record or position
                    if (mMapView != null && !addressToSearch.isEmpty()) {
                        // do not change following calls position
                        clearTgAnswer();
                        // An address search drops the current selection: the key list is emptied
                        // and the bar hidden before the map is moved, so no record picked in the
                        // old area stays selected.
                        hideSelectedRecord();
                        // Get location by address
                        try {
                            // Only the first geocoder match is used. An empty result leaves the
                            // map as it was, and geocoder exceptions are swallowed, so a failed
                            // lookup ends with no selection while the old markers remain.
                            ArrayList<Address> listOfAddress = (ArrayList<Address>) mGeoCoder.getFromLocationName(addressToSearch, 1);
                            if (!listOfAddress.isEmpty()) {
                                Address address = listOfAddress.get(0);
                                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                                fillMap(latLng);
                                setCameraPosition(latLng);
                            }
                        } catch (Exception e) {
                            // No Address found
                        }
                    }
                }
            });
        } else {
            // List
            // Init Record list
            panelContentSearchResultList = (LinearLayout) mInflater.inflate(R.layout.panel_question_lookup_search_list_result, null);
            // Rows are added to listLayoutResult, while panelContentSearchResultList is the
            // container whose visibility refresh and search toggle.
            listLayoutResult = (LinearLayout) panelContentSearchResultList.findViewById(R.id.listLayoutResult);
            // Apply ui theme
            if (mCurrentQuestion.getUiTheme().getUiThemeName() == UiThemeName.STANDARD) {
                // Only the STANDARD theme puts a card background on the whole list; themes A, B
                // and C style each row inside addRecordList instead.
                listLayoutResult.setBackgroundResource(R.drawable.bg_card);
            }

            // Init Search panel
            if (mShowSearchPanel) {

                // Init controls of the Search Bar
                panelContentSearchBar = (LinearLayout) mInflater.inflate(R.layout.panel_question_lookup_search_bar, null);
                txtSearch = (EditText) panelContentSearchBar.findViewById(R.id.txtSearch);
                // Focus goes to the search field so the user can type at once, and Enter triggers
                // the same search as the search button.
                txtSearch.requestFocus();
                txtSearch.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key release of Enter searches, so one press does not run the
                        // search twice; returning false still lets the EditText handle the key.
                        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            onClick(btnSearch);
                        }
                        return false;
                    }
                });
                // Set Filters and Input type
                InputFilter[] FilterArray = new InputFilter[1];
                // setFilters replaces any filters from the layout, so the emoji filter is the only
                // one on the field.
                FilterArray[0] = UiUtils.getEmojiFilter();
                // Calculate input type
                int inputType;
                // The numeric keyboard is used only when the question asks for numbers and an
                // integrated barcode is not mandatory. Example: a numeric lookup with optional
                // camera barcode gets TYPE_CLASS_NUMBER with the signed flag, while the same
                // lookup with a mandatory integrated scanner keeps the text keyboard.
                if (mCurrentQuestion.isLookupNumberInputType() && !mCurrentQuestion.isIntegratedBarcodeAcquireMandatory()) {
                    inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                } else {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
                }
                // Apply Filters and Input type
                txtSearch.setFilters(FilterArray);
                txtSearch.setInputType(inputType);

                // Init button of the Search Bar
                btnSearch = (ImageButton) panelContentSearchBar.findViewById(R.id.btnSearch);
                btnSearch.setOnClickListener(this);

                // Init button Search with camera barcode
                btnSearchBarcode = (ImageButton) panelContentSearchBar.findViewById(R.id.btnSearchBarcode);
                // The camera barcode button starts hidden and is shown below only for mandatory or
                // optional camera acquisition.
                btnSearchBarcode.setOnClickListener(this);
                btnSearchBarcode.setVisibility(View.GONE);

                // Setup buttons for Camera Barcode
                if (mCurrentQuestion.isCameraBarcodeAcquireMandatory()) {
                    // With mandatory camera acquisition the text search button is hidden and the
                    // field locked, so its text comes from the capture form that btnSearchBarcode
                    // opens.
                    btnSearch.setVisibility(View.GONE);
                    btnSearchBarcode.setVisibility(View.VISIBLE);
                    // Lock Search field
                    setSearchFieldEditable(false);
                } else if (mCurrentQuestion.isCameraBarcodeAcquireOptional()) {
                    btnSearch.setVisibility(View.VISIBLE);
                    btnSearchBarcode.setVisibility(View.VISIBLE);
                }

                // Init button Search with KDC
                btnSearchKdc = (ImageButton) panelContentSearchBar.findViewById(R.id.btnSearchKdc);
                btnSearchKdc.setOnClickListener(this);
                btnSearchKdc.setVisibility(View.GONE);
                // Setup buttons for KDC SW barcode
                if (mCurrentQuestion.isKdcBarcodeAcquireMandatory()) {
                    // These branches run after the camera setup and set btnSearch visibility
                    // again, so for btnSearch a KDC or integrated barcode setting overrides the
                    // camera one.
                    btnSearch.setVisibility(View.GONE);
                    btnSearchKdc.setVisibility(View.VISIBLE);
                    // mCanUseBarcode gates onBarcodeData: the two KDC modes and the integrated IP
                    // mode accept pushed barcode strings, while the emulated keyboard mode leaves
                    // it false and searches from its own callback.
                    mCanUseBarcode = true;
                    setSearchFieldEditable(false);
                } else if (mCurrentQuestion.isKdcBarcodeAcquireOptional()) {
                    btnSearch.setVisibility(View.VISIBLE);
                    btnSearchKdc.setVisibility(View.VISIBLE);
                    mCanUseBarcode = true;
                } else if (mCurrentQuestion.isIntegratedBarcodeAcquireMandatory()) {
                    btnSearch.setVisibility(View.GONE);
                    btnSearchKdc.setVisibility(View.VISIBLE);
                    setSearchFieldEditable(false);
                    // With emulated keyboard mode the KeyboardBarcodeManager starts the search when barcode data arrives
                    if(BarcodeManager.isIntegratedBarcodeEmulatedKeyboardEnabled()){
                        // The manager is given txtSearch; the callback ignores its data argument
                        // and searches with whatever text the field holds, with autoClick so a
                        // single radio result is selected.
                        KeyboardBarcodeManager keyboardBarcodeManager = new KeyboardBarcodeManager(mFrmMdcApp, mCurrentQuestion, txtSearch);
                        keyboardBarcodeManager.setBarcodeCallback(new KeyboardBarcodeManager.IntegratedBarcodeCallback() {
                            @Override
                            public void onBarcodeData(String data) {
                                search(null,true);
                            }
                        });
                    } else if(BarcodeManager.isIntegratedBarcodeIPEnabled()){
                        // Barcode data is received through onBarcodeData
                        mCanUseBarcode = true;
                    }
                }

                // Masked questions hide the typed or scanned value like a password field.
                if (mCurrentQuestion.isMasked()) {
                    txtSearch.setTransformationMethod(new PasswordTransformationMethod());
                }

                // At Start Search with Camera Barcode if it's granted by configuration and the field has no text.
                if (mCurrentQuestion.isCameraBarcodeAcquireMandatory()
                        || mCurrentQuestion.isCameraBarcodeAcquireOptional()) {
                    // Autostart opens the camera capture at once only when the field is empty, so
                    // a panel rebuilt with text already in the field does not reopen the scanner.
                    if (mCurrentQuestion.isAcquireAutostart()
                            && txtSearch.getText().length() <= 0) {
                        onClick(btnSearchBarcode);
                    }
                }
            }
        }

        // Fill the component with data
        refresh();

        // Create component to return
        PanelQuestionComponent panelQuestionComponent = null;
        // Map mode has no scrolling content; the whole map layout goes into the fixed area of the
        // component.
        if (mIsMap) {
            panelQuestionComponent = new PanelQuestionComponent(null, false, false);
            panelQuestionComponent.setFixedPanelConent(panelContentSearchResultMaps);
        } else {
            // With a search panel the bar becomes fixed content next to the scrolling result list;
            // without it only the result list is returned.
            if (mShowSearchPanel) {
                panelQuestionComponent = new PanelQuestionComponent(panelContentSearchResultList, true, true);
                panelQuestionComponent.setFixedPanelConent(panelContentSearchBar, true);
            } else {
                panelQuestionComponent = new PanelQuestionComponent(panelContentSearchResultList, true, true);
            }
        }
        return panelQuestionComponent;
    }

    /**
     * Rebuilds the selection and the shown records. An answer whose value no longer starts with
     * the lookup's reference value is dropped first. A stored answer is split into keys that are
     * each read and added to the selection; with no answer the defaults from getDefault are added.
     * Records are then loaded: the selected keys when any exist, otherwise a full search only when
     * the question explodes on start or has no search bar. A search-bar question with nothing
     * selected loads nothing and its list stays hidden until the user searches.
     */
    @Override
    public void refresh() {

        // If currentanswer is not compatible with lookup parameters then reset the current answer
        if (mCurrentQuestion.getAnswer() != null && isCurrentAnswerOfLookupIsCompatibleWithReference(mCurrentQuestion) == false) {
            mCurrentQuestion.setAnswer(null);
        }

        // Prepare DAO and get all cards for selected table
        boolean hasRow = false;
        try {

            // If current answer exists, get tg key from answer (decompress question answer)
            if (mCurrentQuestion.getAnswer() != null) {
                // Get answer value
                String currentAnswer = AppDataCollection.replaceLookupSeparatorWithUtilSeparator(mCurrentQuestion.getAnswer().getVal());
                // Split current answer, create tg, then set to the panel the current tg list
                StringTokenizerUtils st = new StringTokenizerUtils(currentAnswer, "|");
                // The answer value is converted with replaceLookupSeparatorWithUtilSeparator
                // before splitting on "|", and each piece is converted back with the inverse call
                // before it is used as a table key.
                while (st.hasMoreElements()) {
                    String tabgenKey = AppDataCollection.replaceUtilSeparatorWithLookupSeparator(st.nextString());
                    // A key that fails to load is logged and skipped so the other keys are still
                    // restored; a null record is ignored by addTgToAnswer.
                    try {
                        // Get TG
                        TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(mCurrentQuestion.getLookupTableName(), tabgenKey);
                        // Add tg to the current answer
                        addTgToAnswer(tg);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
                // If current answer not exists, get list of cards setted as default and automatic set to current answer
            } else {
                try {
                    // Defaults apply only when there is no answer; for single-select types
                    // getDefault returns at most one record.
                    ArrayList<TabGen> arrayCfgL04 = getDefault();
                    for (TabGen tg : arrayCfgL04) {
                        addTgToAnswer(tg);
                    }
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }

            // Get tg definition
            mTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(mCurrentQuestion.getLookupTableName());

            // Fill the lookup
            // Fill panel
            if (mListOfAnswerTgKey.size() > 0) {
                // Selected keys take priority: addRecord receives them, and with a search bar and
                // no explode-on-start it shows only those records instead of querying. mTgDef was
                // loaded just above, before addRecord, which reads it for the reuse filter and may
                // swap it for the alternative table's definition.
                hasRow = addRecord(mListOfAnswerTgKey, false);
            } else if (mCurrentQuestion.isLookupExplodeOnStart() || mShowSearchPanel == false) {
                hasRow = addRecord(null, false);
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        // Show or hide the result list
        if (!mIsMap) {
            // Map mode has no result list to toggle and panelContentSearchResultList is null
            // there, so visibility is managed only for lists.
            if (hasRow) {
                panelContentSearchResultList.setVisibility(View.VISIBLE);
            } else {
                panelContentSearchResultList.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Stops a running map fill so no more markers are posted after the panel is removed; the null
     * callback means the fill is not restarted.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        if (mFillMapThread != null) {
            mFillMapThread.stopFill(null);
        }
    }

    /**
     * Locks or unlocks the search field by hiding the cursor and consuming touches when not
     * editable. Text set from code, such as a barcode result, still lands in the field. Each call
     * replaces the previous touch listener, so the last call decides.
     */
    private void setSearchFieldEditable(final boolean editable) {
        txtSearch.setCursorVisible(editable);
        txtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touch events when the field is not editable
                return !editable;
            }
        });

    }

    /**
     * Lets the user reorder the current records through showLookupDragSort, then reloads the panel
     * with refresh before passing the ordered list and the changed flag to the caller.
     */
    @Override
    public void onSortButtonClick(final OnSortCallback callback) {
        showLookupDragSort(listOfData, (orderedListOfTg, sortIsChanged) -> {
            refresh();
            callback.onSort(orderedListOfTg, sortIsChanged);
        });
    }

    private void clearTgAnswer() {
        mListOfAnswerTgKey.clear();
    }

    /**
     * Returns the record for the last key in the selection, read with RecType.LIST, or null when
     * nothing is selected or the read fails. In single-select use the selection holds one key, so
     * this is the selected record.
     */
    private TabGen getLastSelectedTg() {
        TabGen lastTg = null;
        // Get last tg selected
        if (mListOfAnswerTgKey.size() > 0) {
            try {
                String lastTgKey = mListOfAnswerTgKey.get(mListOfAnswerTgKey.size() - 1);
                lastTg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(mCurrentQuestion.getLookupTableName(), lastTgKey, RecType.LIST);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return lastTg;
    }

    /**
     * Makes newTg the only selected record and, for a simple click, returns the record selected
     * before the change, so item click scripts can receive both. The previous record is read
     * before the list is cleared; swapping these steps would always return the new record. A null
     * newTg leaves the selection as it was.
     */
    private TabGen replaceTgIntoAnswer(TabGen newTg, boolean isSimpleClick) {
        TabGen lastSelectedTg = null;
        if (isSimpleClick) {
            lastSelectedTg = getLastSelectedTg();
        }
        if (newTg != null) {
            // Get key and replace tg into current answer
            String newTgKey = newTg.getKey();
            mListOfAnswerTgKey.clear();
            mListOfAnswerTgKey.add(newTgKey);
        }
        return lastSelectedTg;
    }

    /**
     * Appends a key once, so the selection never holds duplicates and a repeated add keeps the
     * first position. Example: adding A, B, A leaves [A, B]. Every add in this class goes through
     * here or through replaceTgIntoAnswer, which clears first.
     */
    private void addTgToAnswer(TabGen tg) {
        if (tg != null) {
            // Get key and add tg to the current answer list (avoid duplicate key)
            String tgKey = tg.getKey();
            if (!mListOfAnswerTgKey.contains(tgKey)) {
                mListOfAnswerTgKey.add(tgKey);
            }
        }
    }

    /**
     * Removes the record's key by value; since keys are never duplicated one removal clears it.
     * Null or unselected records are ignored.
     */
    private void removeTgFromAnswer(TabGen tg) {
        if (tg != null) {
            // Get key and remove tg from the current answer list
            String tgKey = tg.getKey();
            if (mListOfAnswerTgKey.contains(tgKey)) {
                mListOfAnswerTgKey.remove(tgKey);
            }
        }
    }

    /**
     * Resolves the selected keys into records in selection order. Keys with no record or a failed
     * read are skipped, so the result can be shorter than the selection. The list feeds the answer
     * ext values, the summary and the preselected display in addRecord.
     */
    private ArrayList<TabGen> getListOfTgFromListOfTgKey() {
        // Prepare result list and get all cards for selected table
        ArrayList<TabGen> listOfTgObj = new ArrayList<TabGen>();
        // Recupero i tabgen di tipo LIST delle chiavi memorizzate nella risposta. Notare, in particolare, il tipo di RecType.LIST !!
        for (String tgKey : mListOfAnswerTgKey) {
            try {
                TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(mCurrentQuestion.getLookupTableName(), tgKey, RecType.LIST);
                if (tg != null) listOfTgObj.add(tg);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return listOfTgObj;
    }

    /**
     * Only request code 15270 is handled: when the search field holds text after the activity
     * returns, a search runs with autoClick so a single radio result is selected. Errors are
     * logged at debug level, and the method returns false in every case.
     */
    @Override
    public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 15270:
                    if (txtSearch.getText().toString().length() > 0) search(null, true);
                    break;
            }
        } catch (Exception e) {
            Logger.d("Warning setDataFromActivityResult: " + e.getMessage());
        }
        return false;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------- O V E R R I D E S ---------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public String getCurrentAnswerValue() {
        // Search compatible values and insert into cuestion answer
        StringBuilder sb = new StringBuilder();
        // Joins the selected keys with "|" in selection order. Example: keys A and B give "A|B",
        // and no keys give an empty string. The two MESSAGE types always return an empty value,
        // even though addRecordList puts every shown record into their selection.
        if (mCurrentQuestion.getTipo() != QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE && mCurrentQuestion.getTipo() != QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MESSAGE) {
            int counter = 0;
            for (String mTgKey : mListOfAnswerTgKey) {
                if (counter == 0) {
                    sb.append(mTgKey);
                } else {
                    sb.append("|" + mTgKey);
                }
                counter++;
            }
        }
        return sb.toString();
    }

    /**
     * Produces one AnswerExt per selected record that still resolves, numbered from 1 in selection
     * order, with an idv built as "|table|-|key|". Example: table T and key K give "|T|-|K|". The
     * MESSAGE types return an empty list.
     */
    @Override
    public ArrayList<AnswerExt> getCurrentAnswerExtValue(String answerValue) {
        // Search compatible values and insert into cuestion answer
        ArrayList<AnswerExt> listOfAnswerExtResult = new ArrayList<AnswerExt>();
        if (mCurrentQuestion.getTipo() != QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE && mCurrentQuestion.getTipo() != QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MESSAGE) {
            int counter = 1;
            for (TabGen tg : getListOfTgFromListOfTgKey()) {
                String fakeIdv = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|";
                listOfAnswerExtResult.add(new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0, counter, fakeIdv, "", "", "", "", "", "", "", "", "", "", tg));
                counter++;
            }
        }
        return listOfAnswerExtResult;
    }

    @Override
    public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
        // Feeds each resolved record to the generator as a summary line with its first value and,
        // when mTgDef is known, its table fields. The generator's accumulated row is returned only
        // when at least one record was present, so an empty selection yields an empty list. A
        // failure on one record is logged and the rest still go in.
        ArrayList<AppDataCollectionSummary.SummaryRow> listOfSummaryRows = new ArrayList<AppDataCollectionSummary.SummaryRow>();
        // Search compatible values and insert into cuestion answer
        AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
        boolean hasData = false;
        for (TabGen tg : getListOfTgFromListOfTgKey()) {
            if (tg != null) {
                hasData = true;
                try {
                    if (mTgDef != null) summaryRowGenerator.setValTable(mTgDef, tg);
                    summaryRowGenerator.setVal1(tg.getVal01());
                    summaryRowGenerator.addRow();
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
        if (hasData) {
            listOfSummaryRows.add(summaryRowGenerator.getSummaryRow());
        }
        return listOfSummaryRows;
    }

    // ---------------------------------------------------------- List and cb management
    private void uncheckAllCb() {
        // Unchecks every row control and forgets the last radio button, so the next radio tap
        // counts as a new selection rather than a deselect. setChecked does not fire the click
        // listener, so only the views change; callers clear the answer keys themselves.
        for (CompoundButton cb : mListOfCb) {
            cb.setChecked(false);
        }
        lastCheckedRadioButton = null;
    }

    /**
     * Checks every control without touching the selection; onSelectAllCheckBox follows it with
     * setCheckedCbTgToAnswer to copy the state into the answer.
     */
    private void checkAllCb() {
        for (CompoundButton cb : mListOfCb) {
            cb.setChecked(true);
        }
    }

    /**
     * Rebuilds the selection from the checked controls in list order, so keys of records not shown
     * in the list are dropped.
     */
    private void setCheckedCbTgToAnswer() {
        clearTgAnswer();
        for (CompoundButton cb : mListOfCb) {
            if (cb.isChecked()) {
                addTgToAnswer(((ViewTag) cb.getTag()).getTg());
            }
        }
    }

    /**
     * Handles a radio tap in single-select lists. While the app is busy the tap is undone and the
     * previously checked button restored. A tap on the checked button deselects it and removes its
     * key; any other tap makes its record the only selection and advances to the next question
     * when autoNext is on and fromClick is set. Either way the item click script then receives the
     * new record, null on deselect, and the previous one.
     */
    private void clickRadioButton(RadioButton radioButton, boolean fromClick) {
        // If App is busy then fail the radiobutton click
        if (AppStatus.isBusy("PanelQuestionAnswerLookupClosedSearch.clickRadioButton")) {
            // If I am clicking on an already selected radiobutton then exit.
            if (radioButton == lastCheckedRadioButton) return;
            // If I am trying to modify an already selected radiobutton, I reset to the previous state.
            radioButton.setChecked(false);
            if (lastCheckedRadioButton != null) lastCheckedRadioButton.setChecked(true);
            return;
        }
        // Get tg
        TabGen tg;
        TabGen lastSelectedTg = null;
        // rb without check = uncheck
        if (radioButton == lastCheckedRadioButton) {
            // A RadioButton does not uncheck itself when tapped again, so it is unchecked here in
            // code; this gives single-select lists a way to clear their answer.
            lastSelectedTg = ((ViewTag) radioButton.getTag()).getTg();
            radioButton.setChecked(false);
            // DeSelect tg into questions list
            removeTgFromAnswer(lastSelectedTg);
            tg = null;
            // Clear last cb
            lastCheckedRadioButton = null;
        } else {
            tg = ((ViewTag) radioButton.getTag()).getTg();
            // replaceTgIntoAnswer returns the previously selected record before the selection
            // changes, and uncheckAllCb also resets lastCheckedRadioButton, so the new button is
            // stored only after both calls.
            lastSelectedTg = replaceTgIntoAnswer(tg, true);
            uncheckAllCb();
            radioButton.setChecked(true);
            // Store last cb
            lastCheckedRadioButton = radioButton;
            // addRecordList also passes true for its single-row auto-click, so that path can
            // advance as well.
            if (fromClick && mCurrentQuestion.isAutoNext()) {
                mFrmMdcApp.asyncNextUI();
            }
        }

        // Execute on item click script
        AppDataCollectionScript.getInstance().recordItemClick(mCurrentQuestion.getIdd(), tg, lastSelectedTg, new JSReturnCallBack() {
            @Override
            public void onError(String msgError) {
                JSUtils.catchJsError(mFrmMdcApp, msgError);
            }

            @Override
            public void onReturn(int code, boolean executed) {
            }
        });

    }

    /**
     * Syncs the checkbox to the wanted state and the selection to the checkbox. A check sends the
     * record as the new item and null as the previous to the item click script; an uncheck sends
     * null as new and the record as previous. addRecordList calls it for preselected rows, so the
     * script also runs for each of them while the list is built.
     */
    private void clickCheckBox(CheckBox checkBox, boolean checked) {
        // Set check
        if (checkBox.isChecked() != checked) checkBox.setChecked(checked);
        // Get tg
        TabGen selectedTg = ((ViewTag) checkBox.getTag()).getTg();
        TabGen lastSelectedTg = null;
        // on check
        if (checkBox.isChecked()) {
            // Select tg into questions list
            addTgToAnswer(selectedTg);
        } else {
            // DeSelect tg into questions list
            removeTgFromAnswer(selectedTg);
            lastSelectedTg = selectedTg;
            selectedTg = null;
        }

        // Execute on item click script
        AppDataCollectionScript.getInstance().recordItemClick(mCurrentQuestion.getIdd(), selectedTg, lastSelectedTg, new JSReturnCallBack() {
            @Override
            public void onError(String msgError) {
                JSUtils.catchJsError(mFrmMdcApp, msgError);
            }

            @Override
            public void onReturn(int code, boolean executed) {
            }
        });

    }

    // ---------------------------------------------------------- Click management
    @Override
    public void onClick(View v) {
        // Search with text
        if (v == btnSearch) {
            // A manual search passes autoClick false, so even a single result is not selected
            // automatically; barcode-driven searches pass true.
            search(null, false);
        }
        // Search with camera
        else if (v == btnSearchBarcode) {
            // The capture form receives txtSearch as the field to fill with the scanned value.
            mFrmMdcApp.showBarcodeCaptureForm(txtSearch);
        }
        // Search with KDC
        else if (v == btnSearchKdc) {
            // The KDC decoder form opens only when the question allows KDC and the software
            // decoder is enabled and activated. Otherwise, when the question allows a camera
            // fallback, the camera form opens only while no KDC device is connected.
            if ((mCurrentQuestion.isKdcBarcodeAcquireMandatory() || mCurrentQuestion.isKdcBarcodeAcquireOptional())
                    && BarcodeManager.isKdcBarcodeSwEnabledAndActivated()) {
				showKdcSwDecoderForm(txtSearch);
            } else if (mCurrentQuestion.useCameraIfKdcIsNotAvailable()) {
                if (!KdcBarcodeManager.INSTANCE.isConnected()) {
					mFrmMdcApp.showBarcodeCaptureForm(txtSearch);
                }
            }
        }
        // List - RadioButton
        else if (v instanceof RadioButton) {
            // Row radio buttons and checkboxes use this panel as their click listener.
            clickRadioButton((RadioButton) v, true);
        }
        // List - CheckBox
        else if (v instanceof CheckBox) {
            // When the click listener runs the checkbox already shows its new state, which
            // clickCheckBox then takes as the wanted state.
            CheckBox box = (CheckBox) v;
            clickCheckBox(box, box.isChecked());
        }
    }

    /************************************************************************************************************************
     * Barcode callbacks
     ************************************************************************************************************************/

    @Override
    public void onBarcodeData(String stringBarcode) {
        // Pushed barcode strings are used only in modes that set mCanUseBarcode; the value
        // replaces the field text and a search runs with autoClick.
        if (mCanUseBarcode) {
            txtSearch.setText(stringBarcode);
            search(null,true);
        }
    }

    /**
     * Sets the inherited isKdcSwDecoderShownFirstTime flag when the KDC decoder reports that it is
     * ready.
     */
    @Override
    public void onKdcSwDecoderReady() {
        isKdcSwDecoderShownFirstTime = true;
    }

    /**
     * Only the two MULTI types respond: every shown row is checked, then the selection is rebuilt
     * from the rows, so keys of records not in the list are dropped.
     */
    @Override
    public void onSelectAllCheckBox() {
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MULTI) {
            checkAllCb();
            setCheckedCbTgToAnswer();
        }
    }

    /**
     * The MULTI and SINGOLA branches clear the views and the selection in the same way; the
     * MESSAGE types keep their selection.
     */
    @Override
    public void onUnselectAllCheckBoxOrRadioButton() {
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MULTI) {
            uncheckAllCb();
            clearTgAnswer();
        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA) {
            uncheckAllCb();
            clearTgAnswer();
        }
    }

    /**
     * Selects the first shown row whose key matches keyRecord, ignoring case. Multi types add it
     * to the selection; single types uncheck all, clear the selection and select only that record.
     * A key with no shown row changes nothing, and no item click script runs here.
     */
    @Override
    public void onSelectCheckBoxOrRadioButton(String keyRecord) {
        // ChecBox
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MULTI) {
            for (CompoundButton cb : mListOfCb) {
                TabGen tg = ((ViewTag) cb.getTag()).getTg();
                if (tg.getKey().equalsIgnoreCase(keyRecord)) {
                    // Select checkbox
                    cb.setChecked(true);
                    // Select tg into questions list
                    addTgToAnswer(tg);
                    break;
                }
            }
            // RadioButton
        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA) {
            for (CompoundButton cb : mListOfCb) {
                TabGen tg = ((ViewTag) cb.getTag()).getTg();
                if (tg.getKey().equalsIgnoreCase(keyRecord)) {
                    // Select radiobutton
                    uncheckAllCb();
                    cb.setChecked(true);
                    // Select tg into questions list
                    clearTgAnswer();
                    addTgToAnswer(tg);
                    break;
                }
            }
        }
    }

    /**
     * Unchecks the first shown row whose key matches keyRecord, ignoring case, and removes that
     * row's record key from the selection; a key with no shown row changes nothing.
     */
    @Override
    public void onUnselectCheckBoxOrRadioButton(String keyRecord) {
        // ChecBox
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MULTI) {
            for (CompoundButton cb : mListOfCb) {
                TabGen tg = ((ViewTag) cb.getTag()).getTg();
                if (tg.getKey().equalsIgnoreCase(keyRecord)) {
                    // Unselect checkbox
                    cb.setChecked(false);
                    // DeSelect tg into questions list
                    removeTgFromAnswer(tg);
                    break;
                }
            }
            // RadioButton
        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA) {
            for (CompoundButton cb : mListOfCb) {
                TabGen tg = ((ViewTag) cb.getTag()).getTg();
                if (tg.getKey().equalsIgnoreCase(keyRecord)) {
                    // Unselect radio button
                    cb.setChecked(false);
                    // DeSelect tg into questions list
                    removeTgFromAnswer(tg);
                    break;
                }
            }
        }
    }

    /**
     * For map presentation only
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        // A double-click guard drops rapid repeats. A tap on a record's info window opens its
        // detail through mapsBtnDetailClick, while the position marker, which carries no tag, is
        // ignored.
        if (!PreventDblClick.canClick("PanelQuestionAnswerLookupClosedSearch.onInfoWindowClick")) return;

        try {
            ViewTag viewTag = (ViewTag) marker.getTag();
            if (viewTag != null) {
                TabGen tg = viewTag.getTg();
                if (tg != null) {
                    mapsBtnDetailClick(tg, 0);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * For map presentation only
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        // If App is busy then exit
        if (AppStatus.isBusy("PanelQuestionAnswerLookupClosedSearch.onMarkerClick")) {
            // While the app is busy the click is consumed and nothing changes, not even the stored
            // camera location.
            return true;
        }

        // Returns true for record markers, which stops the map's default centering and info
        // window; showInfoWindow opens the window itself. Position markers and errors return
        // false, so the map runs its default handling. For editable questions the tapped record
        // becomes the only selection and is shown in the bar before the item click script runs.
        boolean result = false;
        try {
            ViewTag viewTag = (ViewTag) marker.getTag();
            if (viewTag != null) {
                TabGen tg = viewTag.getTg();
                if (tg != null) {
                    result = true;
                    // Read-only questions keep their selection and show no info window, but the
                    // item click script still runs.
                    if (!mCurrentQuestion.isReadOnly()) {
                        replaceTgIntoAnswer(tg, true);
                        showSelectedRecord(tg);
                        showInfoWindow(tg, marker);
                    }
                    AppDataCollectionScript.getInstance().recordItemClick(mCurrentQuestion.getIdd(), tg, null, new JSReturnCallBack() {
                        @Override
                        public void onError(String msgError) {
                            JSUtils.catchJsError(mFrmMdcApp, msgError);
                        }

                        @Override
                        public void onReturn(int code, boolean executed) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }

        try {
            // The tapped marker's position, including the position marker's, is stored as this
            // question's camera target; an error above returns early and skips this.
            mStoreMapCamera.storeLocation(mCurrentQuestion.getIdd(), marker.getPosition());
        } catch (Exception e) {
            Logger.e(e);
        }

        return result;
    }

    /**
     * For map presentation only
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map moves the search point there: markers within range of the tapped point
        // are redrawn, the camera moves with the stored zoom and the point is stored. Unlike an
        // address search, the selection is kept.
        fillMap(latLng);
        setCameraPosition(latLng);
        // Store position
        mStoreMapCamera.storeLocation(mCurrentQuestion.getIdd(), latLng);
    }

    /**
     * For map presentation only
     */
    @Override
    public void onCameraIdle() {
        // Store current zoom
        mStoreMapCamera.storeZoom(mCurrentQuestion.getIdd(), mMapView.getCameraPosition().zoom);
    }

    /**
     * For map presentation only
     */
    private void showInfoWindow(final TabGen tg, final Marker marker) {
        // When the record has a list image, the info window opens only after the image reaches the
        // cache, through a message to a handler that opens it, so getInfoContents finds the image
        // ready; a failed load never opens the window. Records without an image open it at once.
        // Exceptions are swallowed.
        if (tg != null) {
            try {
                final TabGenSegment tabGenSegment = tg.getTabGenSegment(RecType.LIST);
                if (tabGenSegment != null && tabGenSegment.getImageNameForList().length() > 0) {
                    final MHandler handlerShowInfo = new MHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            marker.showInfoWindow();
                        }
                    };
                    // The image path is built the same way as in loadAndShowImage, from the
                    // segment rectype and first value, so both refer to the same image.
                    String imagePath = tabGenSegment.getRectype() + "/" + tabGenSegment.getVal01();
                    AppImage appImage = AppImage.with(mFrmMdcApp);
                    appImage.loadDefault(imagePath);
                    if(mThumbSizeMapsInfoWindowInPixel > 0) appImage.resize(mThumbSizeMapsInfoWindowInPixel);
                    appImage.intoCache(new AppImage.Callback() {
                        @Override
                        public void onSuccess(AppImage.ResourceDataSource source) {
                            handlerShowInfo.sendEmptyMessage(0);
                        }

                        @Override
                        public void onError() { }
                    });
                } else {
                    marker.showInfoWindow();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * For map presentation only
     */
    private BitmapDescriptor getMarkerIcon(String color) {
        // Uses the mdc_maps_marker drawable scaled to custom_maps_marker_size when its bitmap is
        // taller than DUMMY_CUSTOM_MARKER_SIZE pixels, ignoring color. Otherwise it returns a
        // default marker tinted with the hue of color, or red when color is empty or fails to
        // parse. Example: "#0000FF" converts to HSV hue 240, giving a blue marker.
        boolean hasCustomIcon = false;
        BitmapDescriptor res = null;
        try {
            // Get square marker icon
            int markerSize = (int) mFrmMdcApp.getResources().getDimension(R.dimen.custom_maps_marker_size);
            Drawable iconDrawable = mFrmMdcApp.getResources().getDrawable(R.drawable.mdc_maps_marker);
            Bitmap iconBitmap = ((BitmapDrawable) iconDrawable).getBitmap();
            // Test if showld return custom marker icon
            if (iconBitmap.getHeight() > DUMMY_CUSTOM_MARKER_SIZE) {
                // Set marker icon to return
                iconBitmap = Bitmap.createScaledBitmap(iconBitmap, markerSize, markerSize, false);
                res = BitmapDescriptorFactory.fromBitmap(iconBitmap);
                hasCustomIcon = true;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        if (!hasCustomIcon) {
            try {
                res = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                if (color != null && color.length() > 0) {
                    try {
                        float[] cRGB = new float[3];
                        Color.colorToHSV(Color.parseColor(color), cRGB);
                        res = BitmapDescriptorFactory.defaultMarker(cRGB[0]);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return res;
    }

    /**
     * For map presentation only
     */
    private void setCameraPosition(LatLng latLng) {
        // Animates to latLng with the zoom stored for this question, falling back to
        // maps_default_zoom when none is stored, since the store reads 0 for an unknown id. The
        // stored zoom is updated by onCameraIdle after each camera move. Exceptions, such as a
        // null map, are logged.
        try {
            // Manage camera
            float currentZoom = mStoreMapCamera.getZoom(mCurrentQuestion.getIdd());
            if (currentZoom <= 0) {
                currentZoom = mFrmMdcApp.getResources().getInteger(R.integer.maps_default_zoom);
            }
            CameraPosition cp = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(currentZoom)
                    .build();
            // Apply camera position
            mMapView.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * The title is set to an empty string so the info window adapter recognizes this marker and
     * shows the imHere text for it.
     */
    private void placeImHereMarker(LatLng latLng) {
        try {
            if (mImHereMarker != null) {
                mImHereMarker.remove();
            }
            MarkerOptions markerOption = new MarkerOptions().position(latLng);
            markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            mImHereMarker = mMapView.addMarker(markerOption);
            mImHereMarker.setTitle("");
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Record markers carry a ViewTag so marker click and info window handlers can get back to
     * their record.
     */
    private void placeMarker(String title, LatLng latLng, String color, ViewTag viewTag) {
        // Disegno marker address
        try {
            MarkerOptions mo = new MarkerOptions().position(latLng);
            mo.title(title);
            mo.icon(this.getMarkerIcon(color));
            Marker marker = mMapView.addMarker(mo);
            marker.setTag(viewTag);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Reverse geocodes latLng and joins the first match's address lines with ", ", skipping lines
     * that contain "unnamed" in any case. Example: lines "Main St 1", "Unnamed Road" and "Town"
     * give "Main St 1, Town". A null latLng throws inside the try, so the result is an empty
     * string.
     */
    private String getAddressName(LatLng latLng) {
        String addressName = "";
        // Get address name
        try {
            List<Address> listOfAddress = mGeoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (listOfAddress != null && listOfAddress.size() > 0) {
                Address address = listOfAddress.get(0);
                // Get AddressName line by line
                int addressLineMaxIdx = address.getMaxAddressLineIndex();
                for (int idx = 0; idx <= addressLineMaxIdx; idx++) {
                    String line = StringUtils.trim(address.getAddressLine(idx));
                    if (!line.toLowerCase().contains("unnamed")) {
                        addressName += (addressName.length() > 0 ? ", " + line : line);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return addressName;
    }

    /**
     * Forward geocodes to the first match. With no match or an error the returned location stays
     * at latitude 0, longitude 0, and FillMapThread measures distance from it like any other
     * point.
     */
    private Location getLocationFromAddressName(String addressName) {
        Location location = new Location("");
        try {
            List<Address> listOfAddress = mGeoCoder.getFromLocationName(addressName, 1);
            if (listOfAddress != null && listOfAddress.size() > 0) {
                Address address = listOfAddress.get(0);
                location.setLatitude(address.getLatitude());
                location.setLongitude(address.getLongitude());
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return location;
    }

    /**
     * Removes every marker, record and position alike.
     */
    private void clearMap() {
        // Clear map before fill it
        mMapView.clear();
    }

    /**
     * Redraws the map around latLng on the UI thread: clears it, fills the address box, places the
     * position marker and starts a FillMapThread. If a fill is still running it is stopped, and
     * this method runs again from the stop callback on the UI thread, repeating the clear; marker
     * posts queued by the stopped thread check its stop flag and place nothing. A null latLng
     * leaves the address empty and draws at most MAX_MARKER_ON_MAP records with no distance
     * filter.
     */
    private synchronized void fillMap(LatLng latLng) {

        try {
            // Clear map before fill it
            clearMap();

            // Update address
            final String address = getAddressName(latLng);
            txtAddress.setText(address);

            // Place marker header
            placeImHereMarker(latLng);

            // Create and start the thread if necessary, otherwise stop it and start it later
            if (mFillMapThread != null) {
                // FillMapThread is currently working
                if (mFillMapThread.isWorking()) {
                    // Stop the thread and recall this method when it is stopped
                    mFillMapThread.stopFill(new FillMapThreadStopFillCallback() {
                        @Override
                        public void onStopped() {
                            mFrmMdcApp.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Recall this method with the last LatLng point
                                    fillMap(latLng);
                                }
                            });
                        }
                    });
                    // FillMapThread is not working
                } else {
                    mFillMapThread = new FillMapThread(latLng);
                    mFillMapThread.start();
                }
                // FillMapThread was never instantiated
            } else {
                mFillMapThread = new FillMapThread(latLng);
                mFillMapThread.start();
            }

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    // ---------------------------------------------------------- Record list management
    private void enableRecordListButton(boolean enabled) {
        // RadioButton or CheckBox
        if (mListOfCb != null) {
            // Enables or disables every row control; used to lock all rows of a read-only
            // question.
            for (CompoundButton cb : mListOfCb) {
                if (cb != null) (cb).setEnabled(enabled);
            }
        }
    }

    /**
     * For map presentation
     */
    private void addRecordMap() {

        // Sets up the map presentation. An existing answer's record is shown in the
        // selected-record bar. If the map exists the location request runs at once; otherwise a
        // SupportMapFragment is created and the request runs 500 ms after onMapReady. With fine
        // location granted one fix is taken and the map filled around it; when denied the map is
        // filled with no position.
        try {

            // Disable gestures
            setGestureDisabled(true);

            // Assign selected card if it is set for this question
            boolean haveCurrentAnswer = mCurrentQuestion.getAnswer() != null;
            if (haveCurrentAnswer) {
                // The whole answer value is used as one key of the lookup table; when no record
                // matches, the bar stays hidden.
                String myIdv = mCurrentQuestion.getAnswer().getVal();
                // Get answer from selected table
                TabGen tg = null;
                tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(mTgDef.getTabName(), myIdv);
                if (tg != null) {
                    showSelectedRecord(tg);
                }
            }

            // Handler per fill the map
            final MHandler handlerFillMap = new MHandler() {
                // Hides the updatePosition notice and fills the map around the LatLng carried in
                // msg.obj.
                @Override
                public void handleMessage(Message msg) {
                    // Hide info textview
                    txtInfo.setVisibility(View.GONE);

                    // Fill map with location
                    try {
                        LatLng latLng = (LatLng) msg.obj;
                        fillMap(latLng);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            };

            // Handler per ask permission and fill maps
            final MHandler handlerAskLocationPermissionAndFillMaps = new MHandler() {
                // Shows the info text and requests fine location; the permission result decides
                // whether the map is filled around a fix or with no position.
                @Override
                public void handleMessage(Message msg) {
                    txtInfo.setVisibility(View.VISIBLE);
                    // Get current position
                    mFrmMdcApp.getPermission(Manifest.permission.ACCESS_FINE_LOCATION, new FrmModelRequestPermissionCallback() {
                        // quickFix together with the stopListen call in onLocationFound means only
                        // the first fix is used.
                        @Override
                        public void onPermissionGranted(int code) {
                            try {
                                // Show info textview
                                txtInfo.setText(mFrmMdcApp.getResources().getString(R.string.updatePosition));
                                txtInfo.bringToFront();

                                // All three providers are enabled with one-unit distance and time
                                // steps, so the first available fix from any source is delivered.
                                TrackerSettings settings = new TrackerSettings();
                                settings.setUseGPS(true);
                                settings.setUseNetwork(true);
                                settings.setUsePassive(true);
                                settings.setMetersBetweenUpdates(1);
                                settings.setMinTimeBetweenUpdates(1);
                                settings.setMaxTimeBetweenUpdates(-1L);
                                LocationTracker locationTracker = new LocationTracker(mFrmMdcApp, settings) {
                                    @Override
                                    public void onLocationFound(LocationTracker tracker, final Location location, boolean attempLastPosition) {
                                        // Stop the localization
                                        stopListen();
                                        // Place marker position
                                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                        // The fix goes to fillMap through handlerFillMap, then the
                                        // camera moves to it. The camera idle listener is attached
                                        // only after this first fix, so zoom changes before it are
                                        // not stored.
                                        Message msg = handlerFillMap.obtainMessage();
                                        msg.obj = latLng;
                                        handlerFillMap.sendMessage(msg);
                                        // Zoom camera
                                        setCameraPosition(latLng);
                                        // Listener for camera
                                        mMapView.setOnCameraIdleListener(PanelQuestionAnswerLookupClosedSearch.this);
                                    }

                                    @Override
                                    public void onTimeout(LocationTracker tracker) {
                                        Logger.d("Location timeout reached");
                                    }
                                };
                                locationTracker.quickFix();
                            } catch (SecurityException se) {
                            }
                        }

                        // Without permission the map is filled with no search point, so up to
                        // MAX_MARKER_ON_MAP record markers still appear.
                        @Override
                        public void onPermissionDenied(int code) {
                            fillMap(null);
                        }
                    });

                }
            };

            // Create fragment and get the map
            if (mMapView != null) {
                // Show info textview
                handlerAskLocationPermissionAndFillMaps.sendEmptyMessage(0);
            } else {
                // The fragment is added into the mapsLayoutContainer view of the inflated map
                // layout; getMapAsync calls back once the map can be used.
                final SupportMapFragment mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions());
                final FragmentTransaction transaction = mFrmMdcApp.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.mapsLayoutContainer, mapFragment, "map_fragment");
                transaction.commit();
                mapFragment.getMapAsync(new OnMapReadyCallback() {

                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Apply map view
                        mMapView = googleMap;
                        // This panel handles info window, map and marker clicks, the toolbar is
                        // turned off and MyInfoWindowAdapter fills the info windows; the location
                        // request follows 500 ms later.
                        mMapView.setOnInfoWindowClickListener(PanelQuestionAnswerLookupClosedSearch.this);
                        mMapView.setOnMapClickListener(PanelQuestionAnswerLookupClosedSearch.this);
                        mMapView.setOnMarkerClickListener(PanelQuestionAnswerLookupClosedSearch.this);
                        mMapView.getUiSettings().setMapToolbarEnabled(false);
                        mMapView.setInfoWindowAdapter(new MyInfoWindowAdapter());
                        // Show info textview
                        handlerAskLocationPermissionAndFillMaps.sendEmptyMessageDelayed(0, 500);
                    }
                });
            }

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * For list presentation
     */
    private void addRecordList(boolean autoClick) {
        // Rebuilds all list rows from listOfData. The question type picks the row kind: radio rows
        // for the SINGOLA types, checkbox rows for the MULTI types, text rows for the MESSAGE
        // types; the theme picks the layout and how rows are placed. Rows in the selection come up
        // checked, and MESSAGE rows add every shown record to the selection. After the loop a
        // single-row radio list is auto-selected when autoClick or autoNext is set, and read-only
        // questions get every control disabled.
        try {
            // Clear
            mListOfCb.clear();
            mListOfRowPanel.clear();
            listLayoutResult.removeAllViews();

            // Add list of found record from search
            QUiTheme theme = mCurrentQuestion.getUiTheme();
            // createNewRow, ll_cells and cellNumber are used only by theme B to group rows into
            // lines of cells.
            boolean createNewRow = true;
            LinearLayout rowLayout = null;
            LinearLayout ll_cells = null;
            int cellNumber = 0;
            SetLookupRowResult setLookupRowResult = null;
            CompoundButton firstCompoundButton = null;
            int size = listOfData.size();
            for (int index = 0; index < size; index++) {
                TabGen tg = listOfData.get(index);
                TabGenSegment tabGenSegment = tg.getTabGenSegment(RecType.LIST);
                // Inizializza SetLookupRowResult a 0
                setLookupRowResult = new SetLookupRowResult();

                // Creo il layout del record in base al tipo di tabgendef
                switch (mCurrentQuestion.getTipo()) {
                    // Both SINGOLA types share this code; only the layout depends on whether theme
                    // A is in use.
                    case QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA: // RadioButton
                    case QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA: // RadioButton Bold
                        if (theme.getUiThemeName() == UiThemeName.A) {
                            rowLayout = (LinearLayout) mInflater.inflate(R.layout.row_question_radiobutton_theme_a, null);
                        } else {
                            rowLayout = (LinearLayout) mInflater.inflate(R.layout.row_question_radiobutton, null);
                        }
                        final RadioButton radioButton = (RadioButton) rowLayout.findViewById(R.id.itemValue);
                        radioButton.setTag(new ViewTag(tg));
                        radioButton.setText(Html.fromHtml(tg.getVal01()));
                        radioButton.setOnClickListener(PanelQuestionAnswerLookupClosedSearch.this);
                        radioButton.setEnabled(!mCurrentQuestion.isReadOnly());
                        // Check if record si present into current answer
                        if (mListOfAnswerTgKey != null && mListOfAnswerTgKey.contains(tg.getKey())) {
                            // A row in the selection is checked directly and remembered as
                            // lastCheckedRadioButton, without running the item click script.
                            radioButton.setChecked(true);
                            lastCheckedRadioButton = radioButton;
                        }
                        // Se il tabgen segment e' not selectable, allora nascondo l'item del radiobutton e visualizza il textview della descrizione
                        if (tabGenSegment != null && tabGenSegment.isNotSelectable()) {
                            // A not-selectable record shows its text in itemValueDescOnly instead
                            // of the radio button; the hidden control still stays in mListOfCb.
                            TextView tv = (TextView) rowLayout.findViewById(R.id.itemValueDescOnly);
                            tv.setText(Html.fromHtml(tg.getVal01()));
                            tv.setVisibility(View.VISIBLE);
                            radioButton.setVisibility(View.GONE);
                        }
                        // setLookupRow adds the row's lookup buttons; after any button action
                        // btnLookupClicked reloads that record and redraws or removes its row.
                        setLookupRowResult = setLookupRow(rowLayout, mTgDef, tg, new PanelLookupButtonCallback() {
                            @Override
                            public void onClick(TabGenDef mTgDef, TabGen tg, int resId) {
                                // Click
                                btnLookupClicked(tg);
                            }
                        });
                        // Store first cardview
                        if (firstCompoundButton == null) {
                            // Only radio rows set firstCompoundButton, so the auto-click after the
                            // loop applies only to single-select lists.
                            firstCompoundButton = radioButton;
                        }
                        // Store rb for onSelectCheckBoxOrRadioButton
                        mListOfCb.add(radioButton);
                        break;

                    case QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MULTI: // CheckBoxMultiselectClosed
                    case QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI: // CheckBoxMultiselectClosed Bold
                        if (theme.getUiThemeName() == UiThemeName.A) {
                            rowLayout = (LinearLayout) mInflater.inflate(R.layout.row_question_check_theme_a, null);
                        } else {
                            rowLayout = (LinearLayout) mInflater.inflate(R.layout.row_question_check, null);
                        }
                        final CheckBox chkBox = (CheckBox) rowLayout.findViewById(R.id.itemValue);
                        chkBox.setTag(new ViewTag(tg));
                        chkBox.setText(Html.fromHtml(tg.getVal01()));
                        chkBox.setOnClickListener(PanelQuestionAnswerLookupClosedSearch.this);
                        chkBox.setEnabled(!mCurrentQuestion.isReadOnly());
                        // Check if record si present into current answer
                        if (mListOfAnswerTgKey != null && mListOfAnswerTgKey.contains(tg.getKey())) {
                            // clickCheckBox is used here rather than setChecked alone, so
                            // preselected checkboxes also go through the selection update and the
                            // item click script.
                            clickCheckBox(chkBox, true);
                        }
                        // Se il tabgen segment e' not selectable, allora nascondo l'item del checkbox e visualizza il textview della descrizione
                        if (tabGenSegment != null && tabGenSegment.isNotSelectable()) {
                            TextView tv = (TextView) rowLayout.findViewById(R.id.itemValueDescOnly);
                            tv.setText(Html.fromHtml(tg.getVal01()));
                            tv.setVisibility(View.VISIBLE);
                            chkBox.setVisibility(View.GONE);
                        }
                        setLookupRowResult = setLookupRow(rowLayout, mTgDef, tg, new PanelLookupButtonCallback() {
                            @Override
                            public void onClick(TabGenDef mTgDef, TabGen tg, int resId) {
                                // Click
                                btnLookupClicked(tg);
                            }
                        });
                        // Store cb for onSelectCheckBoxOrRadioButton
                        mListOfCb.add(chkBox);
                        break;


                    // MESSAGE rows show text only, with no control, and each shown record is added
                    // to the selection.
                    case QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE: // ListBoxSelectClosed
                    case QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MESSAGE: // ListBoxSelectClosed Bold
                        if (theme.getUiThemeName() == UiThemeName.A) {
                            rowLayout = (LinearLayout) mInflater.inflate(R.layout.row_question_textview_theme_a, null);
                        } else if (theme.getUiThemeName() == UiThemeName.B) {
                            rowLayout = (LinearLayout) mInflater.inflate(R.layout.row_question_textview_theme_b, null);
                        } else if (theme.getUiThemeName() == UiThemeName.C) {
                            rowLayout = (LinearLayout) mInflater.inflate(R.layout.row_question_textview_theme_c, null);
                        } else {
                            rowLayout = (LinearLayout) mInflater.inflate(R.layout.row_question_textview, null);
                        }
                        String itemCardDescription = tg.getVal01();
                        TextView itemValue = ((TextView) rowLayout.findViewById(R.id.itemValue));
                        itemValue.setTag(new ViewTag(tg));
                        itemValue.setText(Html.fromHtml(itemCardDescription));
                        // Themes A and B hide the text view when the record's first value is
                        // empty; the other themes keep an empty view.
                        if (theme.getUiThemeName() == UiThemeName.A || theme.getUiThemeName() == UiThemeName.B) {
                            // Nascondo il row della descrizione se quest'ultima e' vuota
                            if (itemCardDescription.length() == 0) {
                                itemValue.setVisibility(View.GONE);
                            }
                        }
                        // This is the only place MESSAGE records enter the selection, so their
                        // answer follows whatever the last load showed.
                        addTgToAnswer(tg);
                        setLookupRowResult = setLookupRow(rowLayout, mTgDef, tg, new PanelLookupButtonCallback() {
                            @Override
                            public void onClick(TabGenDef mTgDef, TabGen tg, int resId) {
                                // Click
                                btnLookupClicked(tg);
                            }
                        });
                        break;

                    default:
                        rowLayout = null;
                        break;
                }

                // Aggiungo il layout del record
                if (theme.getUiThemeName() == UiThemeName.A) {
                    // Theme A uses full-width cards separated by cards_spacing, with no top margin
                    // on the first. Setting a background resource can reset a view's padding, so
                    // the padding is read before and restored after, and the row's own background
                    // color is put back over bg_card.
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    int marginTop = (index == 0 ? 0 : (int) mFrmMdcApp.getResources().getDimension(R.dimen.cards_spacing));
                    params.setMargins(0, marginTop, 0, 0);
                    int paddingLeft = rowLayout.getPaddingLeft();
                    int paddingTop = rowLayout.getPaddingTop();
                    int paddingRight = rowLayout.getPaddingRight();
                    int paddingBottom = rowLayout.getPaddingBottom();
                    final Integer backgroundColor = UiUtils.getBackgroundColor(rowLayout);
                    rowLayout.setBackgroundResource(R.drawable.bg_card);
                    if (backgroundColor != null) rowLayout.setBackgroundColor(backgroundColor);
                    rowLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    listLayoutResult.addView(rowLayout, params);
                } else if (theme.getUiThemeName() == UiThemeName.B) {
                    // Theme B lays rows out as a grid of equal-weight cells, getColCount per line.
                    // A line is added when it is full or when the last record is placed. Example:
                    // 5 records with 2 columns give lines of 2, 2 and 1 cells.
                    if (createNewRow) {
                        createNewRow = false;
                        ll_cells = new LinearLayout(mFrmMdcApp);
                        ll_cells.setOrientation(LinearLayout.HORIZONTAL);
                    }

                    QUiTheme.UiThemeBSpecs themeBSpecs = theme.getUiThemeBSpecs();
                    final int cellMargin = (int) mFrmMdcApp.getResources().getDimension(R.dimen.theme_b_cell_margin);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
                    params.weight = 1;
                    int paddingLeft = rowLayout.getPaddingLeft();
                    int paddingTop = rowLayout.getPaddingTop();
                    int paddingRight = rowLayout.getPaddingRight();
                    int paddingBottom = rowLayout.getPaddingBottom();
                    // Cells with an image keep their own background; the others get the card
                    // background with their color restored.
                    if (!setLookupRowResult.hasImage()) {
                        final Integer backgroundColor = UiUtils.getBackgroundColor(rowLayout);
                        rowLayout.setBackgroundResource(R.drawable.bg_card);
                        if (backgroundColor != null) rowLayout.setBackgroundColor(backgroundColor);
                    }
                    rowLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    ll_cells.addView(rowLayout, params);
                    cellNumber++;

                    // Se sono stati raggiunti il numero di colonne oppure sono arrivato all'ultimo tabgen da visualizzare
                    if (cellNumber % themeBSpecs.getColCount() == 0 || cellNumber == listOfData.size()) {
                        // Aggiungo la riga di celle al layout dei risultati
                        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        listLayoutResult.addView(ll_cells, params2);
                        createNewRow = true;
                    }
                } else if (theme.getUiThemeName() == UiThemeName.C) {
                    // Theme C uses full-width rows spaced like theme A, but rows with an image
                    // keep their own background.
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    int marginTop = (index == 0 ? 0 : (int) mFrmMdcApp.getResources().getDimension(R.dimen.cards_spacing));
                    params.setMargins(0, marginTop, 0, 0);
                    int paddingLeft = rowLayout.getPaddingLeft();
                    int paddingTop = rowLayout.getPaddingTop();
                    int paddingRight = rowLayout.getPaddingRight();
                    int paddingBottom = rowLayout.getPaddingBottom();
                    if (!setLookupRowResult.hasImage()) {
                        final Integer backgroundColor = UiUtils.getBackgroundColor(rowLayout);
                        rowLayout.setBackgroundResource(R.drawable.bg_card);
                        if (backgroundColor != null) rowLayout.setBackgroundColor(backgroundColor);
                    }
                    rowLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    listLayoutResult.addView(rowLayout, params);
                } else {
                    // Other themes add the row with its layout parameters unchanged.
                    listLayoutResult.addView(rowLayout);
                }

                // The row is tagged with its record so getRowPanel can find it by key.
                rowLayout.setTag(new ViewTag(tg));

                // Store row panel
                mListOfRowPanel.add(rowLayout);
            }

            // Se deve auto simulare il click oppure se e' attiva l'autonext e' presente una riga nel lookup
            boolean calculateFirstAutoClick = autoClick || mCurrentQuestion.isAutoNext();
            // Example: a search returning exactly one record in a single-select list with
            // autoClick selects it at once, and with autoNext also advances; two or more records
            // select nothing.
            if (firstCompoundButton != null && calculateFirstAutoClick && listOfData.size() == 1) {
                clickRadioButton((RadioButton) firstCompoundButton, true);
            }

            // Se in read only, assegna lock ad tutti i record
            if (mCurrentQuestion.isReadOnly()) {
                // Read-only questions show their rows, including the checked ones, but no control
                // accepts taps.
                enableRecordListButton(false);
            }

        } catch (Exception e) {
            Logger.e(e);
        }

        // Apply accent color to the list
        AppGuiCustomization.getInstance().applyAccentColor(listLayoutResult);
    }

    /**
     * For map presentation only
     */
    private void mapsBtnDetailClick(TabGen tg, int posOrArrow) {
        // Hands the record to the app's lookup record click handler along with the current table
        // definition; posOrArrow is passed through as given.
        mFrmMdcApp.onLoockupRecordClick(mTgDef, tg, posOrArrow, -1, 0, null);
    }

    /**
     * Returns the search text, or an empty string when the question has no search bar.
     */
    private String getFindValue() {
        String findValue = "";
        if (mShowSearchPanel) {
            findValue = txtSearch.getText().toString();
        }
        return findValue;
    }

    /**
     * Loads listOfData and draws it, returning whether any record remains after filtering. With
     * preselected keys, a search bar and no explode-on-start it shows only the selected records;
     * otherwise it queries the lookup table, narrowed by the reference value of previous answers
     * when there is one. An empty result falls back to the alternative table, first with the
     * reference and then without. Records already used elsewhere are removed when the table
     * forbids reuse.
     */
    private synchronized boolean addRecord(ArrayList<String> listOfPrelistOfTgKey, boolean autoClick) {
        boolean hasRow = false;
        try {

            // Prepare DAO and get all cards for selected table
            listOfData.clear();

            // If there is a list of pre-selected keys, then I use this list instead of reading the database.
            if (listOfPrelistOfTgKey != null && mShowSearchPanel && mCurrentQuestion.isLookupExplodeOnStart() == false) {
                // Example: refresh with two selected keys on a search-bar question shows exactly
                // those two records; the same keys on an explode-on-start question run a full
                // search in which the two rows come up checked.
                listOfData.addAll(getListOfTgFromListOfTgKey());
                // Standard read from database
            } else {
                // Get params to search into database
                String subSearchValue = getFindValue();
                String tableName = mCurrentQuestion.getLookupTableName();
                String tableNameAlt = mCurrentQuestion.getLookupAlternativeTableName();
                String hashPrevQuestionAnswers = AppDataCollection.getInstance().getReferenceValueOfLookup(mCurrentQuestion);
                int searchFieldIndex = mCurrentQuestion.getLookupSearchFieldIndex();
                int orderFieldIndex = mCurrentQuestion.getLookupOrderFieldIndex();
                // The order type maps the question's ASC to the DAO's ASC and anything else to
                // DESC.
                DAOTabGen.SearchOrderType searchOrderType = mCurrentQuestion.getLookupOrderType() == Question.LookupOrderType.ASC ? DAOTabGen.SearchOrderType.ASC : DAOTabGen.SearchOrderType.DESC;
                // Theme A lists read DETAIL records, and btnLookupClicked rereads with the same
                // choice; maps and other themes read LIST records.
                RecType recType = RecType.LIST;
                if (mCurrentQuestion.getUiTheme().getUiThemeName() == UiThemeName.A && !mIsMap) {
                    recType = RecType.DETAIL;
                }
                // Maps query with limit 0, while lists use LIMIT_SEARCH_RECORD.
                int limit = mIsMap ? 0 : AppGlobalConstant.LIMIT_SEARCH_RECORD;

                // A non-empty reference value selects the search variant that takes it, narrowing
                // the records to those matching the previous answers.
                if (hashPrevQuestionAnswers.length() > 0) {
                    listOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tableName, hashPrevQuestionAnswers, searchFieldIndex, subSearchValue, orderFieldIndex, searchOrderType, limit, recType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
                } else {
                    listOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tableName, searchFieldIndex, subSearchValue, orderFieldIndex, searchOrderType, limit, recType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
                }

                // If no result was found, search in Alternative lookup table (if it is set)
                if (listOfData.size() == 0 && tableNameAlt.length() > 0) {
                    // The alternative table is tried with the reference first; when that gives
                    // nothing, or there is no reference, it is searched without the reference.
                    if (hashPrevQuestionAnswers.length() > 0) {
                        listOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tableNameAlt, hashPrevQuestionAnswers, searchFieldIndex, subSearchValue, orderFieldIndex, searchOrderType, limit, recType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
                    }

                    // If hashPrevQuestionAnswers is not set or past search retrieve no row then I search the whole database
                    if (hashPrevQuestionAnswers.length() == 0 || listOfData.size() == 0) {
                        listOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tableNameAlt, searchFieldIndex, subSearchValue, orderFieldIndex, searchOrderType, limit, recType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
                    }

                    // Get definizione
                    if (listOfData.size() > 0) {
                        // The alternative table's definition replaces mTgDef only when that table
                        // produced rows, so row buttons, the reuse filter and summaries use the
                        // matching definition.
                        mTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tableNameAlt);
                    }
                }

            }

            // If "Do not accept the same value on more record during lookup" is set, then remove prev. select values from the list of data (listOfData)
            if (mTgDef != null && mTgDef.isNotAcceptMultiAnswerAtSameRecord()) {
                // Get list of tabgen key already present in the current or parent question answer
                ArrayList<String> listOfQuestionTabgenKey = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(mCurrentQuestion);
                // Create a listIterator for delete elements without obtaining ListConcurrentModification exception
                ListIterator<TabGen> listIterator = listOfData.listIterator();
                // The filter depends on mTgDef, which refresh loads before the first addRecord
                // call. The record count used for the return value is taken after this step, so
                // filtered records do not count.
                while (listIterator.hasNext()) {
                    TabGen tg = listIterator.next();
                    // If tabgen of this iteration is present into tabgen key list then remove it
                    if (listOfQuestionTabgenKey.contains(tg.getKey())) {
                        listIterator.remove();
                    }
                }
            }

            // Avviso, mediante la visualizzazione di un messaggio, che la ricerca ha restituito piu' di 300 elementi
            int numberOfRecordFound = listOfData.size();
            // The toast is shown only for lists and only when the count after filtering is exactly
            // 300.
            if (!mIsMap && numberOfRecordFound == 300) {
                mFrmMdcApp.showToast(String.format(mFrmMdcApp.getString(R.string.msgFoundMoreThan), numberOfRecordFound));
            }

            // If it is map presentation then execute the following code
            if (mIsMap) {
                // Both presentations read listOfData; the map copies it into its fill thread when
                // fillMap runs.
                addRecordMap();
            }
            // List presentation
            else {
                addRecordList(autoClick);
            }

            // If I found data then return true and show panelContentSearchResultList on the refresh method
            if (numberOfRecordFound > 0) {
                // A load that found nothing returns false, and refresh and search keep the result
                // list hidden.
                hasRow = true;
            }

        } catch (Exception e) {
            Logger.e(e);
        }
        return hasRow;
    }

    /**
     * Run search
     */
    private synchronized void search(final ArrayList<String> listOfPrelistOfTgKey, final boolean autoClick) {

        // Runs addRecord after a 300 ms delay behind a waiting dialog. Before that it resets the
        // radio tracking and the control list and hides the results. The results reappear only
        // when rows were found, and the dialog is dismissed in both cases because addRecord
        // catches its own errors.
        ProgressDialog.showWaitingDialogMessage(mFrmMdcApp);

        // Runnable task
        final MHandler searchHandler = new MHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (addRecord(listOfPrelistOfTgKey, autoClick)) {
                    panelContentSearchResultList.setVisibility(View.VISIBLE);
                }
                ProgressDialog.dismissWaitingDialog();
            }
        };

        int questionType = mCurrentQuestion.getTipo();
        // For single-select questions an autoClick search drops the current selection, so a
        // scanned value replaces the old choice; manual searches keep it.
        if (questionType == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA || questionType == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA) {
            // Clear current selection for single select
            if (autoClick) {
                clearTgAnswer();
            }
        }
        // The control list is emptied now, before the delayed rebuild, so select-by-key calls that
        // arrive in between find no controls.
        lastCheckedRadioButton = null;
        mListOfCb.clear();
        panelContentSearchResultList.setVisibility(View.GONE);

        // Show layout of lookup
        searchHandler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Builds the default selection from the TabGenExt entries for the lookup table and this
     * question. With a reference value only keys starting with it are read; without one every key
     * is read. Single-select types keep only the most recent record found. Example: reference "A1"
     * with entry keys "A1x" and "B2y" reads only "A1x".
     */
    private ArrayList<TabGen> getDefault() throws Exception {

        ArrayList<TabGen> listOfDef = new ArrayList<TabGen>();

        // Get list of tabgen ext of the current tabgen definition
        ArrayList<TabGenExt> lstTabGenExt = (ArrayList<TabGenExt>) AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(mCurrentQuestion.getLookupTableName(), mCurrentQuestion.getIdd());

        // No TabGenExt entries means no defaults and an empty list.
        if (lstTabGenExt.size() > 0) {
            String hashPrevQuestionAnswers = AppDataCollection.getInstance().getReferenceValueOfLookup(mCurrentQuestion);
            TabGen tg = null;
            for (TabGenExt tabgenExt : lstTabGenExt) {
                String tabgenKey = tabgenExt.getKey();
                // The reference value ties defaults to the earlier answers, so a default belonging
                // to another parent record is not read.
                if (hashPrevQuestionAnswers.length() > 0) {
                    // If "default" match previous answer
                    if (tabgenKey.startsWith(hashPrevQuestionAnswers)) {
                        tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(mCurrentQuestion.getLookupTableName(), tabgenKey);
                    }
                } else {
                    tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(mCurrentQuestion.getLookupTableName(), tabgenKey);
                }
                // Record tg found
                if (tg != null) {
                    // If is Multilookup single select then delete prev. card
                    if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA) {
                        listOfDef.clear();
                    }
                    listOfDef.add(tg);
                }
            }
        }

        return listOfDef;
    }

    /**
     * Compare reference of the current answer and lookup reference
     */
    private boolean isCurrentAnswerOfLookupIsCompatibleWithReference(Question question) {
        // Case-insensitive prefix test of the answer value against the lookup's reference value.
        // Unreferenced questions and questions without an answer always pass. Example: reference
        // "IT" with answer "it-042" passes, while answer "FR-001" fails and refresh then clears
        // the answer.
        boolean isCompatible = true;
        // Continue solo se la domanda e' referenziata, calcolo il valore di riferimento del lookup
        if (question.isReferenced()) {
            String refValue = AppDataCollection.getInstance().getReferenceValueOfLookup(question).toLowerCase();
            // Se la domanda ha una risposta, allora controllo che il valore di quest'ultima sia compatibile con il valore di reference
            Answer currentAnswer = question.getAnswer();
            if (currentAnswer != null) {
                // Both sides are lowercased, so a difference only in letter case never makes an
                // answer incompatible.
                if (!currentAnswer.getVal().toLowerCase().startsWith(refValue)) {
                    isCompatible = false;
                }
            }
        }
        return isCompatible;
    }

    /**
     * No check is done here, so any selection, including none, is accepted.
     */
    @Override
    public boolean onValidate() {
        return true;
    }

    /**
     * Linear search by exact key; returns null when no shown row holds the record.
     */
    private LinearLayout getRowPanel(TabGen tgToFind) {
        LinearLayout rowLayoutFound = null;
        for (LinearLayout rowLayout : mListOfRowPanel) {
            ViewTag tag = (ViewTag) rowLayout.getTag();
            if (tgToFind.getKey().equals(tag.getTg().getKey())) {
                rowLayoutFound = rowLayout;
                break;
            }
        }
        return rowLayoutFound;
    }

    /**
     * Linear search of the row controls by exact key; returns null when none matches, for example
     * for MESSAGE rows.
     */
    private CompoundButton getCb(TabGen tgToFind) {
        CompoundButton cbFound = null;
        for (CompoundButton cb : mListOfCb) {
            ViewTag tag = (ViewTag) cb.getTag();
            if (tgToFind.getKey().equals(tag.getTg().getKey())) {
                cbFound = cb;
                break;
            }
        }
        return cbFound;
    }

    /**
     * Detaches a view from its parent. A null view or one with no parent makes the cast or call
     * fail, and that failure is ignored.
     */
    private void selfRemoveView(View view) {
        try {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        } catch (Exception e) {
        }
    }

    /**
     * Removes a record from the selection, the control list and the row list, detaching its
     * control and row from the screen. The control step has its own catch so a missing control
     * does not stop the row from being removed.
     */
    private void removeDataAndUIElements(TabGen tgToRemove) {
        try {
            // Remove tg from the current answer
            removeTgFromAnswer(tgToRemove);
            // Remove cb
            try {
                CompoundButton cbToRemove = getCb(tgToRemove);
                selfRemoveView(cbToRemove);
                mListOfCb.remove(cbToRemove);
            } catch (Exception e) {
            }
            // Remove row layout
            LinearLayout rowLayoutToRemove = getRowPanel(tgToRemove);
            selfRemoveView(rowLayoutToRemove);
            mListOfRowPanel.remove(rowLayoutToRemove);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Redraws a row for a reloaded record: the text goes to itemDesc when the layout has one,
     * otherwise to itemValue, and setLookupRow rebuilds the row's buttons for the new record.
     */
    private void setMainTgRow(LinearLayout rowLayout, TabGen mainTg) {
        // Manage and setup row layout
        try {
            // Get text view and set text
            TextView textView = (TextView) rowLayout.findViewById(R.id.itemDesc);
            // Checkbox and radio layouts may lack itemDesc, and itemValue is the fallback that
            // every row layout in addRecordList uses.
            if (textView == null) {
                textView = (TextView) rowLayout.findViewById(R.id.itemValue);
            }
            textView.setText(Html.fromHtml(mainTg.getVal01()));
            // Setup row layout button and from
            setLookupRow(rowLayout, mTgDef, mainTg, new PanelLookupButtonCallback() {
                @Override
                public void onClick(TabGenDef mTgDef, TabGen tg, int resId) {
                    // Click
                    btnLookupClicked(tg);
                }
            });
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Runs after a lookup button action and rereads the record, as DETAIL for theme A and LIST
     * otherwise, matching how addRecord loaded it. If the record still exists its row is redrawn;
     * if it is gone it is dropped from the selection and from the screen.
     */
    private void btnLookupClicked(TabGen tg) {
        try {
            // Return, if configured, the RecType.DETAIL
            RecType ofsetRecType = RecType.LIST;
            if (mCurrentQuestion.getUiTheme().getUiThemeName() == UiThemeName.A) {
                ofsetRecType = RecType.DETAIL;
            }
            // Get row layout (contains the main TG)
            LinearLayout rowLayout = getRowPanel(tg);
            // Recuper tg per la chiave corrente
            TabGen updatedTg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tg.getTabName(), tg.getKey(), ofsetRecType);
            // Refresh layout
            if (updatedTg != null) {
                setMainTgRow(rowLayout, updatedTg);
            }
            // Remove elment from data and user interface if it is not exist anymore
            else {
                removeDataAndUIElements(tg);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * For map presentation only
     */
    private void hideSelectedRecord() {
        llSelectedRecord.setVisibility(View.GONE);
    }

    /**
     * For map presentation only
     */
    private void showSelectedRecord(TabGen selectedTg) {
        // Shows "selected: text - address" in the bar, with the first value passed through
        // Html.fromHtml and the address appended through its string form.
        String itemOfLv = selectedTg.getVal01();
        TabGen.TabGenAddress itemAddress = selectedTg.getAddress();
        String selectedRecordSentence = mFrmMdcApp.getString(R.string.selected) + ": " + Html.fromHtml(itemOfLv) + " - " + itemAddress;
        txtSelectedRecord.setText(selectedRecordSentence);
        llSelectedRecord.setVisibility(View.VISIBLE);
    }

	/**
	 * Opens the KDC decoder form for txtReceiver only when the software decoder is activated and a
	 * device is connected; otherwise a toast names the condition that failed.
	 */
	private void showKdcSwDecoderForm(TextView txtReceiver) {
		if (BarcodeManager.isKdcBarcodeSwActivated()) {
			if (KdcBarcodeManager.INSTANCE.isConnected()) {
				mFrmMdcApp.showKdcSwComponentDecoderForm(txtReceiver, 0);
			} else {
				Toast.makeText(mFrmMdcApp, mFrmMdcApp.getString(R.string.msgKdcSwComponentNotConnected), Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(mFrmMdcApp, mFrmMdcApp.getString(R.string.msgKdcSwComponentNotActivatedError), Toast.LENGTH_LONG).show();
		}
	}

    /** ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
     *  Class
     * ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------ */

    /**
     * For map presentation only
     */
    private interface FillMapThreadStopFillCallback {
        /**
         * Called from the fill thread after it leaves its loop because of a stop; fillMap uses it
         * to post a restart to the UI thread.
         */
        void onStopped();
    }

    /**
     * For map presentation only
     */
    private class FillMapThread extends Thread {

        /**
         * Background thread that places record markers for one fillMap call. It walks a copy of
         * listOfData, resolves each record's position from coordinates or by geocoding its
         * address, decides whether to draw it, and posts marker creation to the UI thread.
         * stopFill sets a flag that is checked before each record and again in each posted
         * runnable; when the loop ends after a stop, the stored callback runs on this thread.
         */
        private LatLng mLatLng = null;
        private FillMapThreadStopFillCallback mCallback = null;
        private ArrayList<TabGen> mData = null;
        /**
         * Set at the start of run and cleared at its end; fillMap reads it to choose between
         * stopping this thread and starting a new one.
         */
        private AtomicBoolean mWorking = new AtomicBoolean(false);
        private AtomicBoolean mForceStop = new AtomicBoolean(false);

        public FillMapThread(LatLng mLatLng) {
            this.mLatLng = mLatLng;
            this.mData = new ArrayList<TabGen>(listOfData);
        }

        /**
         * The callback is stored before the flag is set, so the thread finds it when it sees the
         * stop and exits.
         */
        public void stopFill(FillMapThreadStopFillCallback callback) {
            this.mCallback = callback;
            mForceStop.set(true);
        }

        public boolean isWorking() {
            return mWorking.get();
        }

        @Override
        public void run() {
            // counter counts every record visited, drawn or not, and only matters when there is no
            // search point.
            mWorking.set(true);
            // Place markers on map
            int counter = 0;
            // This loop reads a copy of listOfData taken when the thread was created. A new search
            // that replaces or clears listOfData while the loop is running does not affect it.
            for (TabGen tg : mData) {
                // Exit if a stop was requested
                if (mForceStop.get()) {
                    break;
                }
                counter++;

                try {
                    final TabGen.TabGenAddress address = tg.getAddress();
                    final Location tgLoc = new Location("");
                    String color = address.getPushpinColor();

                    // Latitude and longitude
                    if (address.getLatitude() != 0 && address.getLongitude() != 0) {
                        // Only records with both coordinates non-zero use them directly; a record
                        // with either coordinate at exactly 0 is geocoded from its address text on
                        // this background thread.
                        double latitude = address.getLatitude();
                        double longitude = address.getLongitude();
                        tgLoc.setLatitude(latitude);
                        tgLoc.setLongitude(longitude);
                        // Address
                    } else {
                        // A failed geocode leaves the position at 0, 0, which is then tested like
                        // any real position.
                        Location location = getLocationFromAddressName(address.getAddress());
                        tgLoc.setLatitude(location.getLatitude());
                        tgLoc.setLongitude(location.getLongitude());
                    }

                    // Test if has to fill the map
                    boolean mMustFillMap = false;
                    // With a search point a record is drawn when its distance in meters is within
                    // getMapsPresentationMaxDistanceMeters, with no count cap. Without one only
                    // the first MAX_MARKER_ON_MAP records visited are drawn. Example: with a 1000
                    // m limit a record 800 m away is drawn and one 1200 m away is skipped.
                    if (mLatLng != null) {
                        Location imHereLocation = new Location("");
                        imHereLocation.setLatitude(mLatLng.latitude);
                        imHereLocation.setLongitude(mLatLng.longitude);
                        mMustFillMap = tgLoc.distanceTo(imHereLocation) <= mCurrentQuestion.getMapsPresentationMaxDistanceMeters();
                    } else if (counter > MAX_MARKER_ON_MAP) {
                        mMustFillMap = false;
                    } else {
                        mMustFillMap = true;
                    }

                    // Draw marker on the map
                    if (mMustFillMap) {
                        // Markers must be added on the UI thread, so creation is posted there.
                        mFrmMdcApp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A runnable queued before a stop places nothing, so markers from
                                // an old fill never appear on the map cleared for the next one.
                                if (!mForceStop.get()) {
                                    LatLng latLng = new LatLng(tgLoc.getLatitude(), tgLoc.getLongitude());
                                    String title = Html.fromHtml(tg.getVal01()).toString();
                                    placeMarker(title, latLng, color, new ViewTag(tg));
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    Logger.e(e);
                }
            }
            // mWorking is cleared before the callback runs, so the fillMap call it triggers sees
            // an idle thread and starts a new one.
            mWorking.set(false);
            // Notify the stop
            if (mForceStop.get()) {
                if (mCallback != null) mCallback.onStopped();
            }
        }
    }

    /**
     * For map presentation only
     */
    private class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Supplies the inside of marker info windows from one view inflated once and reused.
         * Record markers show the record text, a detail button when the table has more than one
         * field, and the list image when there is one; the position marker shows its title or the
         * imHere text.
         */
        private View rootView = null;
        private ImageView img = null;
        private TextView txt = null;
        private LinearLayout llItemButtons = null;
        private ImageView btnDetailStd = null;
        private Marker mLastShowInfoMarker = null;

        public MyInfoWindowAdapter() {
            // The view is inflated once in the constructor, so every info window reuses it and
            // getInfoContents must reset what it changes.
            rootView = mInflater.inflate(R.layout.panel_question_lookup_search_maps_info_window, null);
            img = (ImageView) rootView.findViewById(R.id.itemImage);
            txt = (TextView) rootView.findViewById(R.id.itemValue);
            llItemButtons = (LinearLayout) rootView.findViewById(R.id.llItemButtons);
            // Detail button
            btnDetailStd = getLookupButton("\ue946", 0, 0, QLookupListButton.RowButtonStyle.ROUND, 0, true);
            llItemButtons.addView(btnDetailStd);
        }

        @Override
        public View getInfoContents(Marker marker) {

            // The image and button are hidden first because the view is reused; each marker turns
            // on only what it needs.
            img.setVisibility(View.GONE);
            btnDetailStd.setVisibility(View.GONE);

            final ViewTag viewTag = (ViewTag) marker.getTag();
            if (viewTag != null) {
                final TabGen tg = viewTag.getTg();
                if (tg != null) {
                    TabGenSegment tabGenSegment = tg.getTabGenSegment(RecType.LIST);
                    // Show button if the tgDef has more than one field
                    if (mTgDef.hasMoreOneFields()) {
                        btnDetailStd.setVisibility(View.VISIBLE);
                    }
                    // Set test
                    String itemOfLv = tg.getVal01();
                    txt.setText(Html.fromHtml(itemOfLv).toString());
                    // Set image
                    if (tabGenSegment != null && tabGenSegment.getImageNameForList().length() > 0) {
                        loadAndShowImage(tabGenSegment, img, marker);
                    }
                } else {
                    // A tagged marker with no record falls back to the position marker text.
                    setImHereMarker(marker);
                }
            } else {
                setImHereMarker(marker);
            }

            return rootView;
        }

        @Override
        public View getInfoWindow(Marker arg0) {
            // Returning null keeps the map's default window frame and uses getInfoContents for the
            // content.
            return null;
        }

        private void setImHereMarker(Marker marker) {
            String title = marker.getTitle();
            // The position marker is created with an empty title, so an empty title shows the
            // imHere string; an untagged marker with a title shows that title.
            if (title.isEmpty()) {
                title = mFrmMdcApp.getResources().getString(R.string.imHere);
            }
            txt.setText(Html.fromHtml(title));
        }

        private void loadAndShowImage(final TabGenSegment tabGenSegment, ImageView imageView, Marker marker) {
            Logger.d("PanelQuestionAnswerLookupClosedSearch - MyInfoWindowAdapter.loadAndShowImage");
            // The map draws an info window as a static image, so the image must already be in the
            // cache; showInfoWindow waits for that before opening the window. The image is resized
            // to the configured thumbnail size when one is set.
            if (tabGenSegment != null && tabGenSegment.getImageNameForList().length() > 0) {
                String imagePath = tabGenSegment.getRectype() + "/" + tabGenSegment.getVal01();
                AppImage appImage = AppImage.with(mFrmMdcApp);
                appImage.loadDefault(imagePath);
                if(mThumbSizeMapsInfoWindowInPixel > 0) appImage.resize(mThumbSizeMapsInfoWindowInPixel);
                appImage.into(imageView);
            }
        }
    }

    /**
     * For map presentation only
     */
    private class StoreMapCamera {

        /**
         * Remembers, per question id, the last camera target and zoom. Either value can be stored
         * first, and an id with nothing stored reads as a null location and zoom 0, which
         * setCameraPosition replaces with the default zoom.
         */
        private HashMap<Integer, CameraData> hsStoreMapCamera = new HashMap<Integer, CameraData>();

        public StoreMapCamera() {
        }

        /**
         * Updates the target of an existing entry or creates one with only the target set, leaving
         * its zoom at 0.
         */
        public void storeLocation(int idd, LatLng latlng) {
            try {
                if (hsStoreMapCamera.containsKey(idd)) {
                    hsStoreMapCamera.get(idd).latlng = latlng;
                } else {
                    CameraData cameraData = new CameraData();
                    cameraData.latlng = latlng;
                    hsStoreMapCamera.put(idd, cameraData);
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        public void storeZoom(int idd, float zoom) {
            try {
                if (hsStoreMapCamera.containsKey(idd)) {
                    hsStoreMapCamera.get(idd).zoom = zoom;
                } else {
                    CameraData cameraData = new CameraData();
                    cameraData.zoom = zoom;
                    hsStoreMapCamera.put(idd, cameraData);
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        public LatLng getLocation(int idd) {
            LatLng latLng = null;
            if (hsStoreMapCamera.containsKey(idd)) {
                latLng = hsStoreMapCamera.get(idd).latlng;
            }
            return latLng;
        }

        /**
         * Returns 0 for an id with no stored zoom, which callers take as not stored.
         */
        public float getZoom(int idd) {
            float zoom = 0f;
            if (hsStoreMapCamera.containsKey(idd)) {
                zoom = hsStoreMapCamera.get(idd).zoom;
            }
            return zoom;
        }

        private class CameraData {
            /**
             * Zero zoom and a null location mean the value has not been stored yet.
             */
            private float zoom = 0f;
            private LatLng latlng = null;
        }

    }

    /**
     * Wraps a record so controls, rows and markers can carry it as their tag; lookups compare
     * records by getKey, not by this wrapper.
     */
    private class ViewTag implements Serializable {
        private static final long serialVersionUID = 17381920L;
        private TabGen tg = null;

        public ViewTag(TabGen tg) {
            this.tg = tg;
        }

        public TabGen getTg() {
            return tg;
        }
    }

}
