package com.dravenix.app.mobile.mlkit;

import com.dravenix.app.mobile.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/** Decodes camera frames with ZXing and hands each decoded text to ScanActivity. */
public class BarcodeScanningProcessor {

    private final ScanActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();

    public BarcodeScanningProcessor(ScanActivity activity) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
                BarcodeFormat.DATA_MATRIX, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39));
        // GS1 labels then come with a leading "]C1" and group separators, which ScanActivity strips.
        hints.put(DecodeHintType.ASSUME_GS1, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** Called on the main thread with an NV21 frame; a frame without a barcode is dropped. */
    void process(byte[] data, int width, int height) {
        Result result = decode(data, width, height);
        if (result == null) {
            // A 1D label held level in portrait lies across the landscape frame.
            result = decode(rotate(data, width, height), height, width);
        }
        if (result != null) {
            activity.onBarcodeDetected(result.getText());
        }
    }

    private Result decode(byte[] luminance, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }
}
