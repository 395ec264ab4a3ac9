/*
 * Reads effect packs with PackReader.readEffect: two shipped assets must parse into a name and a
 * pass count, and each malformed JSON text must throw PackException. A camera Effect built for a
 * missing asset is checked to end up with no name.
 */
package lib.imaging.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import lib.imaging.errors.PackException;
import lib.imaging.packs.effect.EffectParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PackReaderTest {

    @Test
    public void readsNameAndPassesOfTheShippedEffects() throws Exception {
        EffectParser.ParsedEffect henry = read(RuntimeEnvironment.getApplication().getAssets().open("effect/too_old/henry.pxs"));
        assertEquals("Henry", henry.name);
        assertEquals(2, henry.passes.length);
        EffectParser.ParsedEffect none = read(RuntimeEnvironment.getApplication().getAssets().open("effect/default_2/passthru.pxs"));
        assertEquals("No Effect", none.name);
        assertEquals(1, none.passes.length);
    }

    @Test
    public void refusesWhatIsNoEffect() throws IOException {
        // Each text fails a different check: not JSON, a missing name, empty passes, a matrix that
        // is too short, and a 20-entry matrix with a non-number.
        String[] bad = {
            "not json",
            "{\"passes\": [{}]}",
            "{\"name\": \"A\", \"passes\": []}",
            "{\"name\": \"A\", \"passes\": [{\"matrix\": [1, 0, 0]}]}",
            "{\"name\": \"A\", \"passes\": [{\"matrix\": [1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, \"x\"]}]}",
        };
        for (String text : bad) {
            try {
                read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
                // Reaching fail means the text was accepted; the message names the text.
                fail(text);
            } catch (PackException e) {
                // refused
            }
        }
        // A pack that cannot be read leaves the camera's effect without name or passes.
        com.calridor.camera.Effect missing = new com.calridor.camera.Effect(RuntimeEnvironment.getApplication(), "effect/none.pxs");
        assertNull(missing.getName());
    }

    /**
     * Both exceptions propagate, so the loop above can catch PackException for each text.
     */
    private static EffectParser.ParsedEffect read(InputStream in) throws IOException, PackException {
        return PackReader.readEffect(in);
    }
}
