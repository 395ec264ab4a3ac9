/*
 * Parses effect JSON into a ParsedEffect. parse reads the name and the passes, rejects an empty
 * name or an empty pass list, and builds one EffectPass per pass object from its optional matrix
 * through parseMatrix. Any JSON problem is rethrown as PackException with the JSONException as its
 * cause, so callers handle a single exception type.
 */
package lib.imaging.packs.effect;

import lib.imaging.errors.PackException;
import lib.imaging.filter.EffectPass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an effect file: a JSON object with the effect's name and its passes, run in order.
 * A pass may give a colour matrix, 20 numbers in rows for red, green, blue and alpha, each row
 * the factors of r, g, b, a and an offset in 0..255 (as android.graphics.ColorMatrix); a pass
 * without one copies its input.
 *
 *     {"name": "Sophia", "passes": [{"matrix": [1.1, 0, 0, 0, 10, ...]}]}
 */
public final class EffectParser {

    private static final int MATRIX_SIZE = 20;

    public static class ParsedEffect {
        public EffectPass[] passes;
        public String name;
    }

    private EffectParser() {
    }

    public static ParsedEffect parse(String text) throws PackException {
        try {
            JSONObject json = new JSONObject(text);
            ParsedEffect effect = new ParsedEffect();
            // getString and getJSONArray throw JSONException when the key is missing, which ends
            // in the catch below.
            effect.name = json.getString("name");
            JSONArray passes = json.getJSONArray("passes");
            // This PackException is not caught by the JSONException handler, so its message
            // reaches the caller unchanged.
            if (effect.name.isEmpty() || passes.length() == 0) {
                throw new PackException("An effect needs a name and at least one pass");
            }
            effect.passes = new EffectPass[passes.length()];
            for (int i = 0; i < passes.length(); i++) {
                // optJSONArray gives null when "matrix" is absent or not an array, so such a pass
                // copies its input; getJSONObject throws if an element of passes is not an object.
                effect.passes[i] = new EffectPass(parseMatrix(passes.getJSONObject(i).optJSONArray("matrix")));
            }
            return effect;
        } catch (JSONException e) {
            throw new PackException("Not an effect file: " + e.getMessage(), e);
        }
    }

    private static float[] parseMatrix(JSONArray values) throws JSONException, PackException {
        if (values == null) {
            return null;
        }
        if (values.length() != MATRIX_SIZE) {
            // Example: a matrix of 16 numbers fails with "A colour matrix has 20 numbers, not 16".
            throw new PackException("A colour matrix has " + MATRIX_SIZE + " numbers, not " + values.length());
        }
        float[] matrix = new float[MATRIX_SIZE];
        for (int i = 0; i < MATRIX_SIZE; i++) {
            // getDouble throws JSONException for an entry that is not a number, and each value is
            // narrowed to float.
            matrix[i] = (float) values.getDouble(i);
        }
        return matrix;
    }
}
