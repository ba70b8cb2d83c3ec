/*
 * Holds a media attachment's local path and extra data for scripts, copied from and back to an
 * AnswerExtraMedia; the JavaScript constructor takes the path and starts additionalData empty.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.AnswerExtraMedia;

public class JSFormValueExtraMedia extends AJSModel {

    public String localPath = "";
    public String additionalData = "";

    public JSFormValueExtraMedia() {
    }

    /**
     * A null from either getter replaces the empty-string default.
     */
    public JSFormValueExtraMedia(AnswerExtraMedia aExtraMedia) {
        localPath = aExtraMedia.getLocalPath();
        additionalData = aExtraMedia.getAdditionalData();
    }

    public AnswerExtraMedia getAnswerExtraMedia() {
        return new AnswerExtraMedia(localPath, additionalData);
    }

    public String getScript() {
        return "function JSFormValueExtraMedia(localPath) {\n" +
                "     this.localPath = localPath;\n" +
                "     this.additionalData = \"\";\n" +
                "}\n\n";
    }

}
