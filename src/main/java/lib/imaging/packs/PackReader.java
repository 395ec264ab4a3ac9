/*
 * Turns an effect file stream into a ParsedEffect. It reads the whole stream to a string with
 * StorageUtils.readStream, then hands that string to EffectParser.parse. Read failures come out as
 * IOException, and bad content comes out as PackException.
 */
package lib.imaging.packs;

import com.calridor.utilities.StorageUtils;

import lib.imaging.errors.PackException;
import lib.imaging.packs.effect.EffectParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the files of effect packs.
 */
public final class PackReader {

    private PackReader() {
    }

    /**
     * Reads an effect file (see EffectParser for its form) and closes the stream.
     */
    public static EffectParser.ParsedEffect readEffect(InputStream in) throws IOException, PackException {
        return EffectParser.parse(StorageUtils.readStream(in));
    }
}
