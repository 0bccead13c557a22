package misc;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * A whole file as bytes, read from a position that moves along.
 */
public class ImprovedByteStream
{
    private byte[] bytes;
    private int position = 0;

    public ImprovedByteStream(File file)
    {
        try
        {
            bytes = Files.readAllBytes(file.toPath());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Moves by count bytes. Returns false and stays where it is when that would leave the
     * stream; the end itself is allowed.
     */
    public boolean movePosition(int count)
    {
        if (position + count < 0 || position + count > bytes.length)
            return false;

        position += count;
        return true;
    }

    /**
     * Fills the array from the position and moves past it, or returns false when fewer bytes
     * are left.
     */
    public boolean read(byte[] buffer)
    {
        if (buffer.length > bytes.length - position)
            return false;

        System.arraycopy(bytes, position, buffer, 0, buffer.length);
        position += buffer.length;
        return true;
    }

    /**
     * The number of bytes from the position to the next occurrence of figure, without moving,
     * or -1 where there is none.
     */
    public int getCountToFigure(byte[] figure)
    {
        for (int start = position; start + figure.length <= bytes.length; start++)
        {
            int matched = 0;
            while (matched < figure.length && bytes[start + matched] == figure[matched])
                matched++;
            if (matched == figure.length)
                return start - position;
        }

        return -1;
    }

    public void reset()
    {
        position = 0;
    }
}
