/*
 * Holds a collage template's title and slider value, built empty or from JSON, plus a helper that
 * compares two sides as a signed percentage.
 */
package com.calridor.collage;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class CollageTemplate {

    public String title = "";
    public float seekValue = 0f;

    public CollageTemplate() {
    }

    // Percentage difference between the two sides, signed by which one is larger
    public static int getRatioPercent(int first, int second) {
        // Integer math truncates, e.g. (200, 150) gives 150 * 100 / 200 - 100 = -25 and (150, 200)
        // gives 25.
        if (first > second) {
            return second * 100 / first - 100;
        }
        if (second > first) {
            return 100 - first * 100 / second;
        }
        return 0;
    }

    public CollageTemplate(JSONObject obj) throws JSONException {
        // Each get call throws JSONException when its key is missing or of the wrong type.
        this.title = obj.getString("title");
        int width = obj.getInt("width");
        int height = obj.getInt("height");
        this.seekValue = BigDecimal.valueOf(obj.getDouble("seek_value")).floatValue();
    }

}
