/*
 * Compiles editor text back into QB bytes in memory, then writes them out together with the symbol
 * table. write turns QbParser's KEYWORDS and the field map into text-to-byte and name-to-checksum
 * maps. It then splits each line into words and hands them to writeWord, which takes further words
 * from the same line for tokens that carry data. Numbers go out little-endian and checksums
 * big-endian, the byte orders QbParser reads.
 */
package lorvalia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import res.KeyWords;

/**
 * Compiles the text form back to QB bytes, the inverse of QbParser, and writes them to a file
 * together with the symbol table.
 */
public class QbWriter
{
    /**
     * A word is a quoted string, spaces included, or a run of anything but whitespace.
     */
    private static final Pattern WORD = Pattern.compile("\"[^\"]*\"|'[^']*'|\\S+");

    private String text;
    private File file;
    private Map<Integer, String> fields;
    private Map<String, Byte> keywords = new HashMap<String, Byte>();
    /**
     * Where two fields share a name, only one of their checksums is kept here.
     */
    private Map<String, Integer> checksums = new HashMap<String, Integer>();
    private ByteArrayOutputStream code = new ByteArrayOutputStream();

    public QbWriter(String text, File file, Map<Integer, String> fields)
    {
        this.text = text;
        this.file = file;
        this.fields = fields;
    }

    /**
     * Compiles the whole text first, so a word that can't be placed leaves no file behind. An
     * interrupted thread stops the save the same way.
     */
    public void write() throws IOException, InterruptedException
    {
        for (Map.Entry<Byte, String> keyword : QbParser.KEYWORDS.entrySet())
            keywords.put(keyword.getValue(), keyword.getKey());
        for (Map.Entry<Integer, String> field : fields.entrySet())
            checksums.put(field.getValue(), field.getKey());

        // The -1 keeps trailing empty lines, and an END_OF_LINE goes before every line but the
        // first. For example, "\nFUNCTION main\n...END FUNCTION\n" splits into six lines and gives
        // five 0x01 bytes, one first and one last.
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++)
        {
            // Thread.interrupted clears the flag as it reads it; SaveProgress's Cancel sets the
            // flag through SwingWorker.cancel(true).
            if (Thread.interrupted())
                throw new InterruptedException();
            if (i > 0)
                code.write(QbParser.END_OF_LINE);

            Deque<String> words = new ArrayDeque<String>();
            Matcher matcher = WORD.matcher(lines[i]);
            while (matcher.find())
                words.add(matcher.group());
            while (!words.isEmpty())
                writeWord(words.poll(), words);
        }

        // Each table entry is the SYMBOL byte, the big-endian checksum, the name's bytes and a 0;
        // a final 0 ends the table.
        for (Map.Entry<Integer, String> field : fields.entrySet())
        {
            code.write(QbParser.SYMBOL);
            writeChecksum(field.getKey());
            code.write(field.getValue().getBytes());
            code.write(0);
        }
        code.write(0);
        Files.write(file.toPath(), code.toByteArray());
    }

    /**
     * Writes one word, taking the words that belong to it from the rest of its line.
     */
    private void writeWord(String word, Deque<String> words) throws IOException
    {
        // WORD splits at spaces, so a keyword that starts with "END " arrives as two words. They
        // are joined back only when the joined text is a known keyword.
        if (word.equals("END") && keywords.containsKey("END " + words.peek()))
            word += " " + words.poll();

        // The order of these checks decides what a word means. Keywords win over field names, and
        // names win over hex checksums. A signed run of digits becomes INTEGER, and anything left
        // must parse as a float or fail as an unknown word.
        if (isQuoted(word, KeyWords.STRING_A))
            writeString(QbParser.STRING, word);
        else if (isQuoted(word, KeyWords.STRING_B))
            writeString(QbParser.LOCAL_STRING, word);
        else if (keywords.containsKey(word))
            code.write(keywords.get(word));
        else if (word.equals(KeyWords.VECTOR) || word.equals(KeyWords.PAIR))
        {
            code.write(word.equals(KeyWords.VECTOR) ? QbParser.VECTOR : QbParser.PAIR);
            expect(KeyWords.ROUND_BRACET_OPEN, words.poll());
            // Three floats for a vector, two for a pair; a missing word arrives as null, which
            // toFloat reports as an unknown word.
            for (int i = word.equals(KeyWords.VECTOR) ? 3 : 2; i > 0; i--)
                writeInt(Float.floatToRawIntBits(toFloat(words.poll())));
            expect(KeyWords.ROUND_BRACET_CLOSE, words.poll());
        }
        else if (word.equals(KeyWords.JUMP))
        {
            code.write(QbParser.JUMP);
            writeInt(toInt(words.poll()));
        }
        else if (word.equals(KeyWords.RANDOM) || word.equals(KeyWords.RANDOM2))
        {
            code.write(word.equals(KeyWords.RANDOM) ? QbParser.RANDOM : QbParser.RANDOM2);
            // The count says how many offsets follow on the line; for example, a count of 2 then
            // reads two more words.
            int count = toInt(words.poll());
            writeInt(count);
            for (int i = 0; i < count; i++)
                writeInt(toInt(words.poll()));
        }
        else if (word.startsWith(KeyWords.GLOBAL))
        {
            code.write(QbParser.GLOBAL);
            // The rest of the word after GLOBAL is compiled as its own word, since QbParser puts
            // the next word right after GLOBAL with no space.
            writeWord(word.substring(KeyWords.GLOBAL.length()), words);
        }
        else if (checksums.containsKey(word))
        {
            code.write(QbParser.NAME);
            writeChecksum(checksums.get(word));
        }
        else if (word.matches("0x[0-9A-Fa-f]{8}"))
        {
            code.write(QbParser.NAME);
            // Parsing as a long and then casting lets values above 0x7FFFFFFF come back as the
            // negative ints QbParser printed, for example 0xFEDCBA98 as -19088744.
            writeChecksum((int) Long.parseLong(word.substring(2), 16));
        }
        else if (word.matches("[-+]?\\d+"))
        {
            code.write(QbParser.INTEGER);
            writeInt(toInt(word));
        }
        else
        {
            code.write(QbParser.FLOAT);
            writeInt(Float.floatToRawIntBits(toFloat(word)));
        }
    }

    private boolean isQuoted(String word, String quote)
    {
        // At least two chars, so a lone quote mark is not taken as both the opening and the
        // closing one.
        return word.length() >= 2 && word.startsWith(quote) && word.endsWith(quote);
    }

    private void expect(String expected, String word) throws IOException
    {
        if (!expected.equals(word))
            throw unknownWord(word);
    }

    private int toInt(String word) throws IOException
    {
        try
        {
            // Integer.parseInt also throws NumberFormatException on null, so a missing word ends
            // up in the catch too.
            return Integer.parseInt(word);
        }
        catch (NumberFormatException e)
        {
            throw unknownWord(word);
        }
    }

    private float toFloat(String word) throws IOException
    {
        try
        {
            return Float.parseFloat(word);
        }
        catch (NumberFormatException | NullPointerException e)
        {
            throw unknownWord(word);
        }
    }

    private IOException unknownWord(String word)
    {
        return new IOException("Unknown word: " + word);
    }

    /**
     * The length counts the closing 00.
     */
    private void writeString(byte token, String word) throws IOException
    {
        // The quotes are stripped. For example, a five-char word with abc between quotes writes
        // the length 4, the bytes of abc and a 0.
        byte[] string = word.substring(1, word.length() - 1).getBytes(StandardCharsets.ISO_8859_1);
        code.write(token);
        writeInt(string.length + 1);
        code.write(string);
        code.write(0);
    }

    /**
     * A checksum is written back as QbFileHandler takes it.
     */
    private void writeChecksum(int checksum) throws IOException
    {
        // Big-endian, the order readChecksum uses.
        code.write(ByteBuffer.allocate(4).putInt(checksum).array());
    }

    private void writeInt(int number) throws IOException
    {
        code.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(number).array());
    }
}
