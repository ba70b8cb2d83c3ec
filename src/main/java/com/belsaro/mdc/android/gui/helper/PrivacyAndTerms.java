package com.belsaro.mdc.android.gui.helper;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.FrmWebView;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;

/**
 * The privacy and terms of use panel of the login, activation and about screens.
 * Login and activation: a check box the user ticks to accept the privacy policy and the terms of use
 * (remembered in the config, key "privacyandtermsaccepted"); no login or activation starts before it
 * is ticked (checkPrivacyAndTerms). All types: a link that opens the privacy and terms page (config
 * key "privacyandtermsurl") in FrmWebView, shown only when that page is configured.
 */
public final class PrivacyAndTerms {

    public enum Type {ABOUT, B2B_LOGIN, B2B_ACTIVATION}

    private static final String CONFIG_ACCEPTED = "privacyandtermsaccepted";
    private static final String CONFIG_URL = "privacyandtermsurl";
    /**
     * 0 means "keep the theme's color". Because of that, a fully transparent black (0) cannot be
     * requested as a color.
     */
    private static final int NO_COLOR = 0;

    private PrivacyAndTerms() {
    }

    public static void setPrivacyAndTermsPanel(FrmModel frmModel, View container, Type type,
                                               CompoundButton.OnCheckedChangeListener listener) {
        setPrivacyAndTermsPanel(frmModel, container, type, NO_COLOR, listener);
    }

    /**
     * Adds the panel at the end of the container (once).
     * @param color text color of the panel (0: the theme's)
     * @param listener told when the user ticks or unticks the check box (may be null)
     */
    public static void setPrivacyAndTermsPanel(final FrmModel frmModel, View container, Type type, int color,
                                               final CompoundButton.OnCheckedChangeListener listener) {
        // Only a ViewGroup can hold the panel; any other view gets nothing.
        if (!(container instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) container;
        // The panel's id marks it as added, so a second call on the same container adds no
        // duplicate views or listeners.
        if (group.findViewById(R.id.llPrivacyAndTerms) != null) return;

        final AppConfig appConfig = AppConfig.getInstance();
        LinearLayout panel = new LinearLayout(frmModel);
        panel.setId(R.id.llPrivacyAndTerms);
        panel.setOrientation(LinearLayout.VERTICAL);

        // ABOUT gets no check box, so checkPrivacyAndTerms always passes on that screen.
        if (type != Type.ABOUT) {
            CheckBox chk = new CheckBox(frmModel);
            chk.setId(R.id.chkPrivacyAndTerms);
            chk.setText(R.string.lblPrivacyAndTermsAccept);
            if (color != NO_COLOR) chk.setTextColor(color);
            // The box is set before its listener is attached. Restoring the stored state therefore
            // neither rewrites the config nor notifies the caller.
            chk.setChecked(appConfig.getBooleanValue(CONFIG_ACCEPTED));
            chk.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Unticking also clears the stored acceptance, so later logins are blocked again.
                appConfig.setValue(CONFIG_ACCEPTED, isChecked);
                if (listener != null) listener.onCheckedChanged(buttonView, isChecked);
            });
            panel.addView(chk, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        final String url = StringUtils.trim(appConfig.getStringValue(CONFIG_URL));
        // With no URL there is no link. For ABOUT this leaves the panel empty, and it is not
        // added.
        if (!url.isEmpty()) {
            final TextView link = new TextView(frmModel);
            link.setId(R.id.lblPrivacyAndTerms);
            link.setText(R.string.lblPrivacyAndTerms);
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            if (color != NO_COLOR) link.setTextColor(color);
            link.setOnClickListener(v -> {
                Bundle params = new Bundle();
                params.putSerializable(FrmWebView.EXTRA_URL, url);
                params.putSerializable(FrmWebView.EXTRA_TITLE, link.getText().toString());
                params.putSerializable(FrmWebView.EXTRA_BUILTIN_ZOOM, false);
                frmModel.showForm(FrmWebView.class, params);
            });
            panel.addView(link, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (panel.getChildCount() > 0) group.addView(panel);
    }

    /** @return true if the screen's panel has been accepted (or it has none); else tells the user */
    public static boolean checkPrivacyAndTerms(FrmModel frmModel) {
        // Searches the whole window, wherever the panel was placed.
        return checkPrivacyAndTerms(frmModel, frmModel.getWindow().getDecorView());
    }

    /** @return true if the panel inside the view has been accepted (or there is none); else tells the user */
    public static boolean checkPrivacyAndTerms(FrmModel frmModel, View view) {
        View chk = view != null ? view.findViewById(R.id.chkPrivacyAndTerms) : null;
        // No check box found (ABOUT, no panel, or a null view) counts as accepted.
        if (!(chk instanceof CheckBox) || ((CheckBox) chk).isChecked()) return true;
        frmModel.showToast(frmModel.getString(R.string.msgPrivacyAndTermsRequired));
        return false;
    }
}
