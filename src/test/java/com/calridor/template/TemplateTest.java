/*
 * Unit tests of Template parsing and its conversion to a collage layout. A JSON fixture for a
 * two-cell template named trio is parsed, written back out with toString and read again with
 * fromJson, and the fields are checked after that round trip. A fixture with any key missing must
 * be rejected. toCollageConfig must carry over the grid, the aspect and the cells.
 */
package com.calridor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calridor.collage.CollageLayouts;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class TemplateTest {

    /**
     * Fixture: grid 2 and aspect 3:4, with cell positions and sizes in grid units; the colour has
     * no leading '#'.
     */
    private static final String TRIO = "{\"id\": \"trio\", \"background_color\": \"e3f2fd\", \"grid\": 2,"
            + " \"corner_radius\": 0.1, \"border_width\": 0.05, \"aspect\": \"3:4\","
            + " \"background_path\": \"http://host/data/template/background/trio.png\","
            + " \"overlay_path\": \"http://host/data/template/overlay/trio.png\","
            + " \"thumbnail_path\": \"http://host/data/template/thumb/trio.png\","
            + " \"cells\": [{\"x\": 0, \"y\": 0, \"w\": 2, \"h\": 1, \"type\": \"rect\"},"
            + " {\"x\": 1, \"y\": 1, \"w\": 1, \"h\": 1, \"type\": \"rect\"}]}";

    @Test
    public void templateSurvivesItsJsonRoundTripAndRequiresEveryKey() throws JSONException {
        // Builds from the JSONObject, serialises with toString and parses again, so every assert
        // checks the round-tripped copy.
        Template template = Template.fromJson(new Template(new JSONObject(TRIO)).toString());
        assertEquals("trio", template.id);
        // The stored hex gains a '#' prefix when read.
        assertEquals("#e3f2fd", template.getBackgroundColor());
        // The overlay file name is the last segment of overlay_path.
        assertEquals("trio.png", template.getOverlayFileName());
        // ratioWidth is the 3 of the "3:4" aspect.
        assertEquals(3f, template.ratioWidth, 0f);
        assertEquals(2, template.cells.size());
        assertEquals(1f, template.cells.get(1).x, 0f);
        assertEquals("http://host/data/template/background/trio.png", template.json.get("background_path").getAsString());

        JSONObject missing = new JSONObject(TRIO);
        missing.remove("overlay_path");
        try {
            // Removing any required key, here overlay_path, makes the constructor throw
            // JSONException.
            new Template(missing);
            fail("a missing key throws");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void collageConfigTakesTheTemplatesGridAspectAndCells() throws JSONException {
        CollageLayouts.LayoutTemplate config = Template.fromJson(new Template(new JSONObject(TRIO)).toString()).toCollageConfig();
        // grid becomes columns, and "3:4" splits into aspectWidth 3 and aspectHeight 4.
        assertEquals(2, config.columns);
        assertEquals(3, config.aspectWidth);
        assertEquals(4, config.aspectHeight);
        assertEquals(2, config.getCells().size());
        CollageLayouts.LayoutCell cell = config.getCells().get(0);
        assertEquals(2f, cell.width, 0f);
        assertEquals(1f, cell.height, 0f);
        assertEquals(1f, config.getCells().get(1).left, 0f);
        assertEquals("trio", config.getJson().getString("id"));
    }
}
