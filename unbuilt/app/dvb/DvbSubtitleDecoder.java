/*
 * Decodes DVB subtitle samples into subtitles. The constructor reads two unsigned shorts from the
 * first initialization-data entry to build one DvbParser, which is kept for the decoder's
 * lifetime. Each decode call can first reset that parser, then parses the sample and wraps the
 * resulting cues in DvbSubtitleCues.
 */
package app.dvb;

import app.text.BaseSubtitleDecoder;
import app.text.Subtitle;

import app.util.ByteArrayReader;

import java.util.List;

public final class DvbSubtitleDecoder extends BaseSubtitleDecoder {
    private final DvbParser parser;

    public DvbSubtitleDecoder(List initializationData) {
        super("DvbDecoder");
        // Only the first entry is read: an empty list throws IndexOutOfBoundsException, and a
        // non-byte-array entry throws ClassCastException.
        ByteArrayReader reader = new ByteArrayReader((byte[]) initializationData.get(0));
        this.parser = new DvbParser(reader.readUnsignedShort(), reader.readUnsignedShort());
    }

    @Override
    protected Subtitle decode(byte[] data, int length, boolean reset) {
        if (reset) {
            parser.reset();
        }
        DvbParser parser = this.parser;
        return new DvbSubtitleCues(parser.parse(data, length));
    }
}
