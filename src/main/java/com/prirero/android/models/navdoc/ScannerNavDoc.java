package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.AppScriptInfo;

/**
 * Nav document of the code scanner (type "scanner"): the attendee's own QR code, if any, and the
 * app script that a scanned code is handed to.
 */
public class ScannerNavDoc extends NavDoc {

    @JsonProperty("qr")
    private String qr;

    @JsonProperty("qr_image_url")
    private String qrImageUrl;

    @JsonProperty("actions")
    private Actions actions;

    /**
     * @return the data of the attendee's own QR code, or null when there is none
     */
    public String getQr() {
        return qr;
    }

    public String getQrImageUrl() {
        return qrImageUrl;
    }

    public Actions getActions() {
        return actions;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        ScannerNavDoc other = (ScannerNavDoc) o;
        return Objects.equal(qr, other.qr)
                && Objects.equal(qrImageUrl, other.qrImageUrl)
                && Objects.equal(actions, other.actions);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), qr, qrImageUrl, actions);
    }

    /**
     * The scanner's app scripts.
     */
    public static class Actions {

        @JsonProperty("scan")
        private AppScriptInfo scan;

        /**
         * @return the script run with each scanned code
         */
        public AppScriptInfo getScan() {
            return scan;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Actions && Objects.equal(scan, ((Actions) o).scan);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(scan);
        }
    }
}
