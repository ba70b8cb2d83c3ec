package com.belsaro.mdc.android.gui.frmmodel;

import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelResultCallback;
import com.belsaro.mdc.android.log.Logger;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
class FrmModelController {

    private static final String TAG = "FRM_MODEL_SUPPORT";

    // Collection of frame descriptors, used to help FrmModel manage the frames
    // in case of a need for the removal of this frm and its replacement with a child frm
    private final static HashMap<String, FrmModelDescriptor> fFrmDescriptorList = new HashMap<>();

    // List of callback results
    private static HashMap<String, FrmModelResultCallback> fFormIdResultCallbackList;

    private static FrmModel fLastShownForm = null;
    private static String fMainFormId = "";

    private FrmModel mFrmModel;
    private HashMap<Integer, FrmModelRequestPermissionCallback> mPermissionCallbackList;


    /**
     * The result callback map is created lazily by the first controller and then reused, so a
     * callback registered by one form stays visible to the others.
     */
    FrmModelController(FrmModel frm) {

        // Init callback list
        if (fFormIdResultCallbackList == null)
            fFormIdResultCallbackList = new HashMap<>();

        // Init permission callback list
        mFrmModel = frm;
        // A fresh map per controller, so a permission request code only needs to be unique within
        // one form.
        mPermissionCallbackList = new HashMap<>();

    }



    // ########################################
    // #### OPERATIONS ON MAIN FORM ###########
    // ########################################

    void setMainFormId(String id) {
        fMainFormId = id;
    }

    String getMainFormId() {
        return fMainFormId;
    }



    // ########################################
    // #### OPERATIONS ON RESULT CALLBACKS  ###
    // ########################################

    void addResultCallback(int requestCode, FrmModelResultCallback callback) {
        // The prefix keeps integer request codes apart from form ids in the same map. For example,
        // request code 5 is stored under "ACTIVITY_REQUEST_CODE:5".
        fFormIdResultCallbackList.put("ACTIVITY_REQUEST_CODE:" + requestCode, callback);
    }

    /**
     * The key is a form id, which is the simple class name. A second put with the same id replaces
     * the earlier callback.
     */
    void addResultCallback(String formId, FrmModelResultCallback callback) {
        fFormIdResultCallbackList.put(formId, callback);
    }

    FrmModelResultCallback getResultCallback(int requestcode) {
        return fFormIdResultCallbackList.get("ACTIVITY_REQUEST_CODE:" + requestcode);
    }

    FrmModelResultCallback getResultCallback(String formId) {
        return fFormIdResultCallbackList.get(formId);
    }

    void removeResultCallback(int requestCode) {
        fFormIdResultCallbackList.remove("ACTIVITY_REQUEST_CODE:" + requestCode);
    }

    void removeResultCallback(String formId) {
        fFormIdResultCallbackList.remove(formId);
    }



    // ########################################
    // #### OPERATIONS ON PERMISSION CALLBACKS
    // ########################################

    void addPermissionCallback(int requestCode, FrmModelRequestPermissionCallback callback) {
        mPermissionCallbackList.put(requestCode, callback);
    }

    FrmModelRequestPermissionCallback getPermissionCallback(int requestcode) {
        return mPermissionCallbackList.get(requestcode);
    }

    void removePermissionCallback(int requestCode) {
        mPermissionCallbackList.remove(requestCode);
    }



    // ########################################
    // #### OPERATIONS ON SHOWED FORMS   ###
    // ########################################

    void setLastShownForm(FrmModel frmmodel) {
        // Only one form is tracked; each call overwrites the previous reference.
        fLastShownForm = frmmodel;
    }

    static FrmModel getLastShownForm() {
        return fLastShownForm;
    }


    // ########################################
    // #### OPERATIONS ON DESCRIPTORS ###
    // ########################################

    String getFormId(Object obj) {
        // Null in gives null out. Otherwise the id is the simple class name of the object.
        return obj != null ? getFormId(obj.getClass()) : null;
    }

    /**
     * Two form classes with the same simple name in different packages get the same id.
     */
    String getFormId(Class clazz) {
        return clazz != null ? clazz.getSimpleName() : null;
    }

    /**
     * Notify a form OnCreate.
     * <p>
     * Tests if the identifier of the form is among the descriptors list (at creation of a form an existing descriptor
     * is present if another form requested to show it)
     * In this case attaches the created form to the descriptor
     *
     */
    @SuppressWarnings("ConstantConditions")
    void frmDescriptorOnCreate() {

        // Create descriptor
        FrmModelDescriptor descriptor = new FrmModelDescriptor(getFormId(mFrmModel));

        // If frame is related to a future child frm
        if (fFrmDescriptorList.containsValue(descriptor)) {
            // Equality compares identifiers only, so the first entry whose child identifier
            // matches gets the created form attached.
            for (Map.Entry<String, FrmModelDescriptor> entry : fFrmDescriptorList.entrySet()) {
                if (descriptor.equals(entry.getValue())) {
                    // Update "future child" frm reference
                    entry.getValue().setFrm(mFrmModel);
                    // Stop at the first match; any other parents waiting on the same child keep a
                    // null frm.
                    break;
                }
            }
        }

    }

    /**
     * Notification report a form OnFinish.
     * <p>
     * Test if the form OnFinish has been called by ShowForm
     * (when opening a form closes the current form and opens one with the parameter title passed)
     * In this case eliminates its descriptor from the list and closes the related "child" frm,
     * otherwise closes the form normally
     *
     */
    @SuppressWarnings("ConstantConditions")
    void frmDescriptorOnFinish() {

        // The finish runs in two steps. First this form is removed where it is listed as a child.
        // Then, if this form registered a child, that child is closed too.
        String identifier = getFormId(mFrmModel);
        Logger.d(TAG, "FrmModel.finish " + identifier + " ( main form is : " + fMainFormId + ")");
        FrmModelDescriptor descriptor = new FrmModelDescriptor(identifier);

        if (fFrmDescriptorList.containsValue(descriptor)) {
            for (Map.Entry<String, FrmModelDescriptor> entry : fFrmDescriptorList.entrySet()) {
                if (descriptor.equals(entry.getValue())) {
                    // Removing while iterating is safe only because the loop breaks right after
                    // the removal.
                    fFrmDescriptorList.remove(entry.getKey());
                    break;
                }
            }
        }

        // The key is this form's id, so the entry describes the child this form opened through
        // frmDescriptorShow.
        if (fFrmDescriptorList.containsKey(identifier)) {
            FrmModelDescriptor childFrmDescriptor = fFrmDescriptorList.get(identifier);
            // The child is closed only if it has already been created and attached in
            // frmDescriptorOnCreate. Otherwise the entry stays in the list.
            if (childFrmDescriptor.getFrm() != null) {
                // The entry is removed before finish() is called, so when the child's own finish
                // runs it no longer finds itself as a pending child here.
                fFrmDescriptorList.remove(identifier);
                Logger.d(TAG, "FrmModel.finish Closing child (" + childFrmDescriptor.getIdentifier() + ")");
                childFrmDescriptor.getFrm().finish();
            }
        }

    }

    /**
     * Notify for show another form.
     * <p>
     * Add a new descriptor in the list, keyed by the identifier of the current form
     * and describing the child form to be opened.
     *
     * @param child  an {@link Class} of the child form to be opened.
     */
    void frmDescriptorShow(Class child) {
        // Each parent keeps at most one pending child; showing another child replaces the earlier
        // descriptor.
        fFrmDescriptorList.put(getFormId(mFrmModel), new FrmModelDescriptor(getFormId(child)));
    }

}
