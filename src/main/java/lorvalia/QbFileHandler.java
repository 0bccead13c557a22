/*
 * Scans a file's bytes into a map from 4-byte identifiers to strings: createTable creates a fresh
 * field map and calls readNextField repeatedly until it returns false, then calls reset on the
 * stream; getFields exposes the resulting map.
 */
package lorvalia;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import misc.ImprovedByteStream;

public class QbFileHandler
{
    private Map<Integer, String> fields;
    private ImprovedByteStream byteStream;

    public Map<Integer, String> getFields()
    {
        return fields;
    }

    public QbFileHandler(File file)
    {
        byteStream = new ImprovedByteStream(file);
    }

    public ImprovedByteStream getByteStream()
    {
        return byteStream;
    }

    public boolean createTable()
    {
        fields = new HashMap<Integer, String>();
        // step back so the first readNextField lands on the start of the stream
        byteStream.movePosition(-2);
        while (readNextField())
            ;
        byteStream.reset();

        return true;
    }

    private boolean readNextField()
    {
        // Each record begins with two bytes that are skipped here, and the -2 step in createTable
        // offsets this skip for the first record.
        if (!byteStream.movePosition(2))
            return false;

        byte[] ident = new byte[4];
        if (!byteStream.read(ident))
            return false;

        byte[] figure = new byte[1];
        int stringLength = byteStream.getCountToFigure(figure);

        // A count of -1 ends the scan, as does a failed move or identifier read.
        if (stringLength == -1)
            return false;

        byte[] stringBytes = new byte[stringLength];
        byteStream.read(stringBytes);
        // ByteBuffer reads the four identifier bytes big-endian, so 00 00 01 02 gives key 258, and
        // a repeated identifier replaces the earlier string.
        fields.put(ByteBuffer.wrap(ident).getInt(), new String(stringBytes));

        return true;
    }
}
