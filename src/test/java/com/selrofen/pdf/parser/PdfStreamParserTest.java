/*
 * Tests PdfStreamParser over PdfStreamLexer by collecting every ContentOperator it emits and
 * rendering the list as text, one line per operator. One stream comes from a page written through
 * iText; another is written by hand to cover each operand type and an inline image whose data
 * holds false EI markers. The last checks that a stream ending in operands without their operator
 * throws. The expected strings show that each operator's operand list ends with the operator's own
 * name, and that BI also keeps ID, the data and EI as operands.
 */
package com.selrofen.pdf.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.selrofen.pdf.render.ContentOperator;
import com.selrofen.pdf.render.GraphicsState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

class PdfStreamParserTest {

    /**
     * The callback given to setRenderEnvironment appends each operator in stream order.
     */
    private static List<ContentOperator> parse(byte[] content) throws Exception {
        List<ContentOperator> ops = new ArrayList<>();
        PdfStreamParser parser = new PdfStreamParser(new PdfStreamLexer(content));
        parser.setRenderEnvironment(ops::add, new GraphicsState());
        parser.parse();
        return ops;
    }

    /** One line per operator: name, then each operand; maps sorted, byte[] as numbers. */
    private static String render(List<ContentOperator> ops) {
        StringBuilder sb = new StringBuilder();
        for (ContentOperator op : ops) {
            sb.append(op.name).append(':');
            // Byte arrays print through Arrays.toString, and maps are copied into a TreeMap so
            // their key order, and thus the expected strings, stay fixed.
            for (Object o : op.operands)
                sb.append(' ').append(o instanceof byte[] ? Arrays.toString((byte[]) o)
                    : o instanceof Map ? new TreeMap((Map) o) : o);
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    void parsesPageWrittenByIText() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter writer = PdfWriter.getInstance(doc, out);
        doc.open();
        PdfContentByte cb = writer.getDirectContent();
        PdfDictionary props = new PdfDictionary();
        props.put(new PdfName("MCID"), new PdfNumber(0));
        cb.beginMarkedContentSequence(new PdfName("Span"), props, true);
        cb.beginText();
        cb.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false), 12);
        cb.setTextMatrix(72, 720);
        cb.showText("Hi (1)");
        cb.endText();
        cb.endMarkedContentSequence();
        cb.setRGBColorStroke(255, 0, 0);
        cb.moveTo(10, 20);
        cb.lineTo(30.5f, 40);
        cb.stroke();
        // The image is added inline, so its data sits in the content stream as BI ... ID ... EI
        // after a cm that scales it 2 wide at (100, 200).
        cb.addImage(Image.getInstance(2, 1, 1, 8, new byte[] {0, (byte) 255}), 2, 0, 0, 1, 100, 200, true);
        doc.close();

        List<ContentOperator> ops = parse(new PdfReader(out.toByteArray()).getPageContent(1));
        // The inline image is index 13, between cm and Q; it is taken out so its compressed bytes
        // can be checked apart from the text form.
        ContentOperator bi = ops.remove(13);
        // setRGBColorStroke(255, 0, 0) appears as 1 0 0 because PDF colours run from 0 to 1; whole
        // numbers print without a fraction and 30.5 keeps its fraction.
        assertEquals("BDC: Span {MCID=0} BDC\nBT: BT\nTf: F1 12 Tf\nTm: 1 0 0 1 72 720 Tm\nTj: Hi (1) Tj\n"
            + "ET: ET\nEMC: EMC\nRG: 1 0 0 RG\nm: 10 20 m\nl: 30.5 40 l\nS: S\nq: q\n"
            + "cm: 2 0 0 1 100 200 cm\nQ: Q\n", render(ops));
        assertEquals("BI", bi.name);
        // iText writes the inline data with FlateDecode, so operand 3 is inflated to get the two
        // pixel bytes back.
        assertEquals("{BPC=8, CS=DeviceGray, F=FlateDecode, H=1, W=2}", new TreeMap((Map) bi.operands.get(1)).toString());
        byte[] data = (byte[]) bi.operands.get(3);
        assertArrayEquals(new byte[] {0, (byte) 255},
            new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes());
    }

    @Test
    void operandTypesAndInlineImage() throws Exception {
        // Ten bytes, exactly W 10 by H 1 at 8 bits of one grey component; they include EI, ')',
        // '>' and '%', and the expected output keeps all ten, so none of these ends the data.
        byte[] image = {'E', 'I', ')', '>', '%', '\n', 'E', 'I', 'x', 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Worked: (x\)y) gives x)y; the TJ string gives a\b, newline, A and c, since a backslash
        // before a newline drops the newline; the hex string gives Hello despite spaces and mixed
        // case; <4> is padded to 0x40, '@'; /F#201 is the name "F 1"; -.5 is -0.5.
        out.write(("% comment\n/P <</MCID 3 /Alt (x\\)y) /On true /No null /Sub <</A [1 /B]>> >> BDC\n"
            + "[(a\\\\b\\n\\101\\\nc) -120 <48 65 6C6c6F> <4>] TJ [3 1] 0 d /F#201 -.5 Tf\n"
            + "0.1 0.2 0.3 SC 0.5 /P1 scn (x) ' 1 2 (y) \" EMC\nBI /W 10 /H 1 /BPC 8 /CS /G ID ")
            .getBytes(StandardCharsets.ISO_8859_1));
        out.write(image);
        out.write(" EI Q".getBytes(StandardCharsets.ISO_8859_1));

        List<ContentOperator> ops = parse(out.toByteArray());
        // Array elements come out in reverse order, as do the operands of SC and scn, while the
        // other operators keep their operand order.
        assertEquals("BDC: P {Alt=x)y, MCID=3, No=null, On=true, Sub={A=[B, 1]}} BDC\n"
            + "TJ: [@, Hello, -120, a\\b\nAc] TJ\nd: [1, 3] 0 d\nTf: F 1 -0.5 Tf\n"
            + "SC: 0.3 0.2 0.1 SC\nscn: P1 0.5 scn\n': x '\n\": 1 2 y \"\nEMC: EMC\n"
            + "BI: BI {BPC=8, CS=G, H=1, W=10} ID " + Arrays.toString(image) + " EI\nQ: Q\n", render(ops));
        // MCID 3 stays an Integer while -.5, Tf's second operand, is a Float.
        assertInstanceOf(Integer.class, ((Map) ops.get(0).operands.get(1)).get("MCID"));
        assertInstanceOf(Float.class, ops.get(3).operands.get(1));
    }

    /** A truncated stream is reported to the caller, the process goes on. */
    @Test
    void truncatedStreamThrows() {
        // The six numbers after q have no operator to take them.
        assertThrows(Exception.class, () -> parse("q 1 0 0 1 72 720".getBytes(StandardCharsets.ISO_8859_1)));
    }
}
