package com.belsaro.mdc.android.gui.frmmodel.callback;

import java.io.File;
import java.util.ArrayList;

/**
 * A single pick and a multiple selection are reported through separate methods.
 */
public interface FrmModelFilePickCallback {

        /**
         * Called when user picks a file.
         */
        void onFilePicked(File pickedFile);


        /**
         * Called when user picks files as a multiselection.
         */
        void onFilesPicked(ArrayList<File> listFiles);

}
