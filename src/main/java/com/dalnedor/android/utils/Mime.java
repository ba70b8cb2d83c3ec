package com.dalnedor.android.utils;

/**
 * MIME types the share and pick-file helpers of {@link Android} ask for.
 */
public class Mime {

    public enum TYPE {
        /**
         * ALL and IMAGE are wildcards: any type, or any image subtype, matches them.
         */
        ALL("*/*"),
        PDF("application/pdf"),
        IMAGE("image/*"),
        PNG("image/png"),
        JPEG("image/jpeg"),
        TEXT("text/plain"),
        JSON("application/json"),
        XML("text/xml"),
        ZIP("application/zip"),
        P12("application/x-pkcs12");

        private final String mimeType;

        TYPE(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}
