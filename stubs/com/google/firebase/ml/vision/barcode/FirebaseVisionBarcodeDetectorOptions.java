/* Stand-in for Firebase ML Vision's barcode detector options (not served); the stand-in reads QR codes only. */
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcodeDetectorOptions {

    private FirebaseVisionBarcodeDetectorOptions() {
    }

    public static class Builder {

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions();
        }
    }
}
