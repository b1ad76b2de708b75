/*
 * Stand-in for Firebase ML Vision's barcode detector (not served). Decodes a QR code from a
 * camera frame (NV21/YUV: the luminance plane comes first) with ZXing.
 */
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.List;

public class FirebaseVisionBarcodeDetector {

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        try {
            int width = image.getMetadata().getWidth();
            int height = image.getMetadata().getHeight();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), width, height,
                    0, 0, width, height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Gives at most one code and decodes on the caller's thread, where Firebase ML Vision
            // can return several codes and detects in the background.
            return Tasks.forResult(Collections.singletonList(new FirebaseVisionBarcode(result.getText())));
        } catch (NotFoundException e) {
            return Tasks.forResult(Collections.emptyList());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
