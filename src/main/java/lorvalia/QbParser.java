/*
 * Decodes QB bytes into editable text, one token byte at a time. Each token byte picks its text
 * and how many data bytes follow it. parse joins the words with single spaces and a newline per
 * line break. Names are stored as checksums and are looked up in the field map given to setFields.
 * Parsing stops at the first symbol table byte or at an unknown byte, which lets getTablePosition
 * reuse it to place the stream. QbWriter uses these same constants and KEYWORDS to turn the text
 * back into bytes.
 */
package lorvalia;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import misc.ImprovedByteStream;
import res.KeyWords;

/**
 * Turns the code of a QB file into its text form, as shared/qb-format.md says.
 */
public class QbParser
{
    /**
     * Token bytes that carry data or end a line or the code; the token bytes without data are in
     * KEYWORDS.
     */
    public static final byte END_OF_LINE = 0x01;
    public static final byte END_OF_LINE_NUMBER = 0x02;
    public static final byte NAME = 0x16;
    public static final byte INTEGER = 0x17;
    public static final byte FLOAT = 0x1A;
    public static final byte STRING = 0x1B;
    public static final byte LOCAL_STRING = 0x1C;
    public static final byte VECTOR = 0x1E;
    public static final byte PAIR = 0x1F;
    public static final byte SYMBOL = 0x2B;
    public static final byte GLOBAL = 0x2D;
    public static final byte JUMP = 0x2E;
    public static final byte RANDOM = 0x2F;
    public static final byte RANDOM2 = 0x37;

    /**
     * The text of each token that carries no data
     */
    public static final Map<Byte, String> KEYWORDS = new HashMap<Byte, String>();

    /**
     * QbWriter builds its text-to-byte map from this one, so if two bytes had the same text, that
     * text would compile back to only one of them.
     */
    static
    {
        KEYWORDS.put((byte) 0x03, KeyWords.CURLY_BRACET_OPEN);
        KEYWORDS.put((byte) 0x04, KeyWords.CURLY_BRACET_CLOSE);
        KEYWORDS.put((byte) 0x05, KeyWords.SQUARED_BRACET_OPEN);
        KEYWORDS.put((byte) 0x06, KeyWords.SQUARED_BRACET_CLOSE);
        KEYWORDS.put((byte) 0x07, KeyWords.EQUALS);
        KEYWORDS.put((byte) 0x08, ".");
        KEYWORDS.put((byte) 0x09, KeyWords.DIVIDER);
        KEYWORDS.put((byte) 0x0A, KeyWords.MINUS);
        KEYWORDS.put((byte) 0x0B, KeyWords.PLUS);
        KEYWORDS.put((byte) 0x0C, KeyWords.DIVIDE);
        KEYWORDS.put((byte) 0x0D, KeyWords.MULTI);
        KEYWORDS.put((byte) 0x0E, KeyWords.ROUND_BRACET_OPEN);
        KEYWORDS.put((byte) 0x0F, KeyWords.ROUND_BRACET_CLOSE);
        KEYWORDS.put((byte) 0x12, KeyWords.LESS_THAN);
        KEYWORDS.put((byte) 0x13, KeyWords.LESS_OR_EQUAL);
        KEYWORDS.put((byte) 0x14, KeyWords.GREATER_THAN);
        KEYWORDS.put((byte) 0x15, KeyWords.GREATER_OR_EQUAL);
        KEYWORDS.put((byte) 0x20, KeyWords.LOOP);
        KEYWORDS.put((byte) 0x21, KeyWords.END_LOOP);
        KEYWORDS.put((byte) 0x22, KeyWords.BREAK);
        KEYWORDS.put((byte) 0x23, KeyWords.FUNCTION);
        KEYWORDS.put((byte) 0x24, KeyWords.END_FUNCTION);
        KEYWORDS.put((byte) 0x25, KeyWords.IF);
        KEYWORDS.put((byte) 0x26, KeyWords.ELSE);
        KEYWORDS.put((byte) 0x28, KeyWords.END_IF);
        KEYWORDS.put((byte) 0x29, KeyWords.RETURN);
        KEYWORDS.put((byte) 0x2C, "<...>");
        KEYWORDS.put((byte) 0x39, KeyWords.NOT);
        KEYWORDS.put((byte) 0x3A, KeyWords.AND);
        KEYWORDS.put((byte) 0x3B, KeyWords.OR);
    }

    private ImprovedByteStream byteStream;
    /**
     * Empty until setFields is called, so without it every name comes out in hex form.
     */
    private Map<Integer, String> fields = new HashMap<Integer, String>();

    public QbParser(ImprovedByteStream byteStream)
    {
        this.byteStream = byteStream;
    }

    public void setFields(Map<Integer, String> fields)
    {
        this.fields = fields;
    }

    /**
     * Walks the tokens from the start and leaves the stream just after the first symbol table
     * byte, or at the end where there is none.
     */
    public void getTablePosition()
    {
        // The text is thrown away; only the stream position is wanted.
        parse();
    }

    /**
     * Reads the code from the start up to the symbol table and returns its text. The stream is
     * left where getTablePosition leaves it.
     */
    public String parse()
    {
        StringBuilder text = new StringBuilder();
        byte[] token = new byte[1];
        // no space goes before the first word of a line, nor after GLOBAL.
        boolean glued = true;
        // Every parse restarts from the first byte, whatever earlier reads did.
        byteStream.reset();

        while (byteStream.read(token))
        {
            String word;
            switch (token[0])
            {
                case END_OF_LINE:
                    word = "\n";
                    break;
                case END_OF_LINE_NUMBER:
                    // The four-byte line number is skipped and dropped, so QbWriter writes a plain
                    // END_OF_LINE in its place.
                    readInt();
                    word = "\n";
                    break;
                case NAME:
                    word = getName(readChecksum());
                    break;
                case INTEGER:
                    word = Integer.toString(readInt());
                    break;
                case FLOAT:
                    // Float.toString writes a whole number such as 5 as 5.0, so QbWriter reads it
                    // back as a FLOAT rather than an INTEGER.
                    word = Float.toString(readFloat());
                    break;
                case STRING:
                    word = KeyWords.STRING_A + readString() + KeyWords.STRING_A;
                    break;
                case LOCAL_STRING:
                    word = KeyWords.STRING_B + readString() + KeyWords.STRING_B;
                    break;
                case VECTOR:
                    word = KeyWords.VECTOR + " ( " + readFloat() + " " + readFloat() + " " + readFloat() + " )";
                    break;
                case PAIR:
                    word = KeyWords.PAIR + " ( " + readFloat() + " " + readFloat() + " )";
                    break;
                case SYMBOL:
                    // Returns with the stream just after this byte, where the first table entry
                    // begins.
                    return text.toString();
                case GLOBAL:
                    word = KeyWords.GLOBAL;
                    break;
                case JUMP:
                    word = KeyWords.JUMP + " " + readInt();
                    break;
                case RANDOM:
                case RANDOM2:
                    word = (token[0] == RANDOM ? KeyWords.RANDOM : KeyWords.RANDOM2) + readOffsets();
                    break;
                default:
                    // Byte 0x00 has no entry here. When there are no fields, the 0 that QbWriter
                    // writes after the code therefore ends parsing.
                    word = KEYWORDS.get(token[0]);
                    if (word == null)
                    {
                        // the end of the file, or a byte this parser doesn't know: no table follows
                        while (byteStream.movePosition(1))
                            ;
                        return text.toString();
                    }
            }

            // A newline never gets a space before it, and the word after a newline or GLOBAL gets
            // none either. A line therefore reads word, space, word, with nothing at its start.
            if (!glued && !word.equals("\n"))
                text.append(' ');
            text.append(word);
            glued = word.equals("\n") || token[0] == GLOBAL;
        }

        return text.toString();
    }

    private String getName(int checksum)
    {
        String name = fields.get(checksum);
        // An unknown checksum prints as 0x plus eight upper-case hex digits of its bits. For
        // example, -19088744 prints as 0xFEDCBA98, which QbWriter reads back to the same int.
        return name != null ? name : String.format("0x%08X", checksum);
    }

    private byte[] readBytes(int count)
    {
        byte[] bytes = new byte[count];
        byteStream.read(bytes);
        return bytes;
    }

    /**
     * A checksum is taken as QbFileHandler takes the idents of the symbol table.
     */
    private int readChecksum()
    {
        // Checksums are read big-endian, unlike readInt, which is little-endian.
        return ByteBuffer.wrap(readBytes(4)).getInt();
    }

    private int readInt()
    {
        return ByteBuffer.wrap(readBytes(4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private float readFloat()
    {
        return Float.intBitsToFloat(readInt());
    }

    /**
     * The length counts the closing 00, which is not part of the text.
     */
    private String readString()
    {
        int length = readInt();
        // For example, a length of 4 followed by the bytes of abc and 00 gives abc. ISO-8859-1
        // maps each byte to one char, the same charset QbWriter.writeString uses.
        return new String(readBytes(length), 0, length - 1, StandardCharsets.ISO_8859_1);
    }

    private String readOffsets()
    {
        int count = readInt();
        // Gives " count o1 o2 ...", for example " 2 10 20" for a count of 2. The leading space
        // separates it from the RANDOM word.
        StringBuilder offsets = new StringBuilder(" " + count);
        for (int i = 0; i < count; i++)
            offsets.append(' ').append(readInt());
        return offsets.toString();
    }
}
