/*
 * Builds QB test input by chaining appends to one growing byte buffer. token writes single bytes,
 * number writes little-endian 32-bit ints, and real writes a float's raw bits. name and symbol
 * write big-endian checksums. toArray copies the bytes written so far, so a caller can take the
 * code part before appending symbols; save writes the same bytes to a file.
 */
package lorvalia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Builds QB bytes by hand for the tests, as shared/qb-format.md says.
 */
public class QbBytes
{
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    public QbBytes token(int... tokens)
    {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so token(0x1FF) writes 0xFF.
        for (int token : tokens)
            out.write(token);
        return this;
    }

    public QbBytes number(int number)
    {
        out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(number).array());
        return this;
    }

    public QbBytes real(float real)
    {
        return number(Float.floatToRawIntBits(real));
    }

    public QbBytes name(int checksum)
    {
        out.write(0x16);
        // ByteBuffer defaults to big-endian, so checksums go out high byte first, unlike number.
        out.writeBytes(ByteBuffer.allocate(4).putInt(checksum).array());
        return this;
    }

    public QbBytes string(int token, String string)
    {
        // The length counts the trailing zero, so "hi" is written with length 3.
        token(token).number(string.length() + 1);
        out.writeBytes(string.getBytes());
        return token(0);
    }

    public QbBytes symbol(int checksum, String name)
    {
        out.write(0x2B);
        out.writeBytes(ByteBuffer.allocate(4).putInt(checksum).array());
        out.writeBytes(name.getBytes());
        return token(0);
    }

    public byte[] toArray()
    {
        return out.toByteArray();
    }

    public File save(File file) throws IOException
    {
        Files.write(file.toPath(), toArray());
        return file;
    }
}
