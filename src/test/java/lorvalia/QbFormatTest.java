/*
 * Hand-built QB files are read into text through QbFileHandler and QbParser, and QbWriter turns
 * text back into bytes. The tests compare those bytes with the ones QbBytes built. The open helper
 * stores the handler's checksum-to-name map in fields, so a later QbWriter call and the assertions
 * use the table from the last file read. A last test checks that ImprovedByteStream reports moves,
 * reads and searches past the file's end as failures.
 */
package lorvalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import misc.ImprovedByteStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QbFormatTest
{
    /**
     * When written by name, X contains zero bytes and Y's first byte is 0x2B, the byte symbol uses
     * to start a table entry. S and V are small and negative checksums.
     */
    private static final int MAIN = 0x11223344, SPEED = 0xFEDCBA98, X = 0x00A1B200, Y = 0x2B000001, S = 7, V = -2;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Map<Integer, String> fields = new HashMap<Integer, String>();

    /**
     * Opens a file in the steps that MainWindow.openFile takes, keeping its fields.
     */
    private String open(File file)
    {
        QbFileHandler reader = new QbFileHandler(file);
        QbParser parser = new QbParser(reader.getByteStream());
        parser.getTablePosition();
        reader.createTable();
        parser.setFields(reader.getFields());
        // Each call replaces fields with the handler's map, so it always reflects the file most
        // recently opened.
        fields = reader.getFields();
        return parser.parse();
    }

    @Test
    public void everyTokenReadsAsTextAndWritesBackToTheSameBytes() throws Exception
    {
        // One run of bytes is laid out for each line of the expected text below, with token 0x01
        // between lines.
        QbBytes bytes = new QbBytes().token(0x01, 0x23).name(MAIN).token(0x01)
            .name(SPEED).token(0x07, 0x17).number(-5).token(0x01)
            .name(X).token(0x07, 0x1A).real(1.5f).token(0x01)
            .name(S).token(0x07).string(0x1B, "hi there").token(0x09).string(0x1C, "local").token(0x01)
            .name(V).token(0x07, 0x1E).real(1).real(2).real(-3.5f).token(0x0B, 0x1F).real(0.5f).real(0.25f).token(0x01)
            .name(X).token(0x07, 0x03).name(Y).token(0x07, 0x17).number(1).token(0x04, 0x0C, 0x05, 0x17).number(2)
            .token(0x06, 0x0D, 0x0E, 0x17).number(3).token(0x0F, 0x0A, 0x17).number(4).token(0x08, 0x01)
            .token(0x25, 0x39, 0x2D).name(SPEED).token(0x12, 0x17).number(0).token(0x3A, 0x17).number(1)
            .token(0x13, 0x17).number(2).token(0x3B, 0x17).number(3).token(0x14, 0x17).number(4).token(0x15, 0x17).number(5)
            .token(0x01, 0x20, 0x01, 0x22, 0x01, 0x21, 0x01, 0x26, 0x01).name(MAIN).token(0x2C, 0x01)
            .token(0x2E).number(12).token(0x01, 0x2F).number(2).number(4).number(8).token(0x37).number(1).number(16)
            .token(0x01, 0x28, 0x01, 0x29).name(0x2B2B0000).token(0x01, 0x24, 0x01);
        // The code bytes are taken before the symbol table is appended, so only the code part is
        // compared with what QbWriter saves.
        byte[] code = bytes.toArray();
        File file = bytes.symbol(MAIN, "main").symbol(SPEED, "speed").symbol(X, "x").symbol(Y, "y").symbol(S, "s")
            .symbol(V, "v").token(0).save(folder.newFile("all.qb"));

        String text = open(file);
        assertEquals("\nFUNCTION main\nspeed = -5\nx = 1.5\ns = \"hi there\" ; 'local'\n"
            + "v = VECTOR ( 1.0 2.0 -3.5 ) + PAIR ( 0.5 0.25 )\nx = { y = 1 } / [ 2 ] * ( 3 ) - 4 .\n"
            + "IF NOT GLOBAL.speed < 0 AND 1 <= 2 OR 3 > 4 >= 5\nLOOP\nBREAK\nEND LOOP\nELSE\nmain <...>\n"
            + "JUMP 12\nRANDOM 2 4 8 RANDOM2 1 16\nEND IF\nRETURN 0x2B2B0000\nEND FUNCTION\n", text);
        // One entry is made for each of the six symbol calls.
        assertEquals(6, fields.size());

        File saved = new File(folder.getRoot(), "saved.qb");
        // open replaces fields with a new map, so the last assertion compares the table read back
        // from the saved file with the first one by content.
        Map<Integer, String> original = fields;
        new QbWriter(text, saved, fields).write();
        // The copy is cut to the code length, so whatever the writer puts after the code is not
        // compared.
        assertArrayEquals(code, Arrays.copyOf(Files.readAllBytes(saved.toPath()), code.length));
        assertEquals(text, open(saved));
        assertEquals(original, fields);
    }

    @Test
    public void lineNumberIsWrittenBackAsPlainEndOfLine() throws Exception
    {
        // Token 0x02 with the number 7 does not appear in the text. On saving it comes back as a
        // bare 0x01, as the expected bytes show.
        File file = new QbBytes().token(0x02).number(7).name(MAIN).token(0x01).symbol(MAIN, "main").token(0)
            .save(folder.newFile("lines.qb"));
        String text = open(file);
        assertEquals("\nmain\n", text);

        new QbWriter(text, file, fields).write();
        assertArrayEquals(new QbBytes().token(0x01).name(MAIN).token(0x01).symbol(MAIN, "main").token(0).toArray(),
            Files.readAllBytes(file.toPath()));
    }

    @Test
    public void wordThatCannotBePlacedStopsTheSaveWithoutAFile() throws Exception
    {
        File file = new File(folder.getRoot(), "out.qb");
        // Each pair holds a text and the word the writer cannot place. The exception message must
        // end with that word.
        for (String[] textAndWord : new String[][] { { "\n1 = bogus\n", "bogus" }, { "VECTOR ( 1.0 x 2.0 )", "x" } })
        {
            try
            {
                new QbWriter(textAndWord[0], file, fields).write();
                fail("saved " + textAndWord[0]);
            }
            catch (IOException e)
            {
                assertTrue(e.getMessage(), e.getMessage().endsWith(" " + textAndWord[1]));
            }
            // A failed save must leave no output file behind.
            assertFalse(file.exists());
        }
    }

    @Test
    public void textEndsAtTheEndTokenOrAnUnknownByteAndNoTableIsRead() throws Exception
    {
        assertEquals("\n1", open(new QbBytes().token(0x01, 0x17).number(1).token(0x00).save(folder.newFile("end.qb"))));
        // The unknown byte 0x40 ends the text before any symbol table is reached, so the name
        // shows as hex and fields stays empty.
        assertEquals("\n0x11223344", open(new QbBytes().token(0x01).name(MAIN).token(0x40).symbol(MAIN, "main").token(0)
            .save(folder.newFile("unknown.qb"))));
        assertTrue(fields.isEmpty());
    }

    @Test
    public void byteStreamStaysInsideTheFile() throws Exception
    {
        // The file holds five bytes: 1, 2, 3, 0, 4.
        ImprovedByteStream stream = new ImprovedByteStream(new QbBytes().token(1, 2, 3, 0, 4).save(folder.newFile("s")));
        assertFalse(stream.movePosition(6));
        // The failed move left the position at 0, so the zero is found after three bytes.
        assertEquals(3, stream.getCountToFigure(new byte[] { 0 }));
        assertTrue(stream.movePosition(5));
        assertFalse(stream.read(new byte[1]));
        assertEquals(-1, stream.getCountToFigure(new byte[] { 0 }));
        stream.reset();
        // After reset, a byte that is absent gives -1.
        assertEquals(-1, stream.getCountToFigure(new byte[] { 9 }));
        // The failed six-byte read does not use up the data, so all five bytes can still be read.
        assertFalse(stream.read(new byte[6]));
        assertTrue(stream.read(new byte[5]));
    }
}
