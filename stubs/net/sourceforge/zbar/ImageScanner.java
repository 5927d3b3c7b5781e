// Stand-in for the ZBar Android SDK (JNI only, it cannot run on this host): decodes with ZXing.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {
    // ZXing's formats under ZBar's type numbers.
    private static final Map<BarcodeFormat, Integer> ZBAR_TYPES = new EnumMap<BarcodeFormat, Integer>(BarcodeFormat.class);

    static {
        ZBAR_TYPES.put(BarcodeFormat.QR_CODE, 64);
        ZBAR_TYPES.put(BarcodeFormat.EAN_13, 13);
        ZBAR_TYPES.put(BarcodeFormat.EAN_8, 8);
        ZBAR_TYPES.put(BarcodeFormat.UPC_A, 12);
        ZBAR_TYPES.put(BarcodeFormat.UPC_E, 9);
        ZBAR_TYPES.put(BarcodeFormat.CODE_128, 128);
        ZBAR_TYPES.put(BarcodeFormat.CODE_39, 39);
        ZBAR_TYPES.put(BarcodeFormat.CODABAR, 38);
        ZBAR_TYPES.put(BarcodeFormat.ITF, 25);
        ZBAR_TYPES.put(BarcodeFormat.PDF_417, 57);
        ZBAR_TYPES.put(BarcodeFormat.RSS_14, 34);
        ZBAR_TYPES.put(BarcodeFormat.RSS_EXPANDED, 35);
    }

    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private SymbolSet results = new SymbolSet();

    public ImageScanner() {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, ZBAR_TYPES.keySet());
    }

    // ZXing reads every row and column, so the density settings are not used.
    public void setConfig(int symbol, int config, int value) {
    }

    // Returns how many symbols the frame holds; getResults gives them.
    public int scanImage(Image image) {
        results = new SymbolSet();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                image.data, image.width, image.height, 0, 0, image.width, image.height, false)));
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                results.symbols.add(new Symbol(ZBAR_TYPES.get(result.getBarcodeFormat()), result.getText()));
            }
        } catch (NotFoundException e) {
            // No symbol in this frame.
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
