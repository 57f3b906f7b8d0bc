/*
 * Checks an encode request, requiring non-empty text and the QR_CODE format. It takes the
 * error-correction level and margin from hints or defaults, passes the text to rd.c_2.n, and
 * scales the module matrix of the returned f_2 into a new b_2. The static scaling step can also be
 * called directly with any f_2.
 */
package qrcode.writer;

import fd.c_2;
import fd.g_2;
import fd.h_2;
import id.b_2;
import rd.f_2;

import java.util.Map;

public final class QRCodeWriter implements g_2 {
    // Scales the code's module matrix up to the requested size, centred and surrounded by the margin
    public static b_2 scaleToBitMatrix(f_2 code, int width, int height, int margin) {
        // A null matrix from code.a() ends the call with IllegalStateException.
        rd.b_2 matrix = code.a();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        int matrixWidth = matrix.e();
        int matrixHeight = matrix.d();
        int doubleMargin = margin << 1;
        int paddedWidth = matrixWidth + doubleMargin;
        int paddedHeight = matrixHeight + doubleMargin;
        // A requested size smaller than the matrix plus margins is raised to that size, so scale
        // is at least 1.
        int outputWidth = Math.max(width, paddedWidth);
        int outputHeight = Math.max(height, paddedHeight);
        // Integer division gives the largest whole scale that fits both axes, and leftover pixels
        // become extra margin. For example, a 21×21 matrix with margin 4 pads to 29, so a 200×200
        // request gives scale 6 and left = (200 - 126) / 2 = 37.
        int scale = Math.min(outputWidth / paddedWidth, outputHeight / paddedHeight);
        int left = (outputWidth - (matrixWidth * scale)) / 2;
        int outY = (outputHeight - (matrixHeight * scale)) / 2;
        b_2 result = new b_2(outputWidth, outputHeight);
        for (int y = 0; y < matrixHeight; y++) {
            int outX = left;
            for (int x = 0; x < matrixWidth; x++) {
                // For each cell whose value is 1, result.h is called with the block's output
                // position and scale as both sizes. Other cells leave the output unchanged.
                if (matrix.b(x, y) == 1) {
                    result.h(outX, outY, scale, scale);
                }
                outX += scale;
            }
            outY += scale;
        }
        return result;
    }

    @Override
    public b_2 a(String contents, fd.a_2 format, int width, int height, Map<c_2, ?> hints) throws h_2 {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != fd.a_2.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got ".concat(String.valueOf(format)));
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
        }
        // Level L and a margin of 4 are used when hints is null or lacks the key.
        qd.a_2 errorCorrectionLevel = qd.a_2.L;
        int margin = 4;
        if (hints != null) {
            c_2 errorCorrectionHint = c_2.ERROR_CORRECTION;
            if (hints.containsKey(errorCorrectionHint)) {
                // Hint values are read through toString, so enum constants and their names both
                // work. An unknown name fails in valueOf and a non-numeric margin fails in
                // Integer.parseInt, each with an exception.
                errorCorrectionLevel = qd.a_2.valueOf(hints.get(errorCorrectionHint).toString());
            }
            c_2 marginHint = c_2.MARGIN;
            if (hints.containsKey(marginHint)) {
                margin = Integer.parseInt(hints.get(marginHint).toString());
            }
        }
        return scaleToBitMatrix(rd.c_2.n(contents, errorCorrectionLevel, hints), width, height, margin);
    }
}
