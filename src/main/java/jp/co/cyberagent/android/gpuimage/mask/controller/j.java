/*
 * Float matrix stored row by row, parsed from comma-separated text and read out plain or
 * transposed.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

/** A small rows x cols float matrix, for example one corner of a mask as a 4 x 1 vector. */
public class j {
    private final float[] values;
    private final int rows;
    private final int cols;

    public j(float[] values, int rows, int cols) {
        this.values = values;
        this.rows = rows;
        this.cols = cols;
    }

    /** Parses rows x cols comma-separated numbers; missing ones are 0. */
    public static j a(String csv, int rows, int cols) {
        float[] values = new float[rows * cols];
        // Parts beyond rows*cols are ignored; a non-number throws NumberFormatException.
        String[] parts = csv.split(",");
        for (int i = 0; i < parts.length && i < values.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return new j(values, rows, cols);
    }

    /** The values row by row, or column by column when transposed. */
    public float[] getValues(boolean transposed) {
        if (!transposed) {
            // Returns a copy, so callers cannot change the matrix.
            return values.clone();
        }
        float[] out = new float[values.length];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Example with 2 x 3: row 0, col 1 sits at index 1 and moves to index 1*2+0 = 2.
                out[c * rows + r] = values[r * cols + c];
            }
        }
        return out;
    }
}
