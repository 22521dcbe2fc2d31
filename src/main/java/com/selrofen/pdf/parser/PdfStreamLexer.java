package com.selrofen.pdf.parser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * The <code>PdfStreamLexer</code> turns the bytes of a decoded content
 * stream into the terminals of the content-stream grammar: numbers as
 * Number, names (without the slash) and strings as String, brackets,
 * dictionary brackets, booleans, null, the operator keywords, and the
 * data of an inline image, after ID up to EI, as byte[].
 */
public class PdfStreamLexer implements Scanner {

    /** The operator keywords; the grammar names each terminal after its keyword. */
    private static final String OPERATORS = "b B b* B* BDC BI BMC BT BX c cm CS cs d d0 d1 Do DP"
        + " EMC ET EX f F f* G g gs h i ID j J K k l m M MP n q Q re RG rg ri s S SC sc SCN scn sh"
        + " T* Tc Td TD Tf Tj TJ TL Tm Tr Ts Tw Tz v w W W* y ' \"";

    /**
     * Filled once in the static block below; each operator keyword maps to the PdfStreamSym field
     * of the same name.
     */
    private static final HashMap<String, Integer> KEYWORDS = new HashMap<>();

    static {
        try {
            // Field names follow the keyword, with ' as quote, " as dquote and * as _star (T*
            // becomes T_star). A keyword without a matching field stops class initialisation.
            for (String k : OPERATORS.split(" "))
                KEYWORDS.put(k, PdfStreamSym.class.getField(k.equals("'") ? "quote"
                    : k.equals("\"") ? "dquote" : k.replace("*", "_star")).getInt(null));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final byte[] data;
    private int pos;
    /** set after ID: the next token is the image data */
    private boolean imageData;
    /** line numbers for the symbols: bytes counted so far, line, start of line */
    private int counted, line, lineStart;

    /** constructor
     * @param data the decoded content stream
     */
    public PdfStreamLexer(byte[] data) {
        this.data = data;
    }

    /** Returns the next terminal, EOF at the end of the stream. */
    public Symbol next_token() {
        // The token after ID is raw image bytes, so it is read before any white space or comment
        // is skipped.
        if (imageData) {
            imageData = false;
            return inlineImageData();
        }
        // A % comment runs to the next CR or LF; the line end itself is skipped as white space.
        while (pos < data.length && (isWhite(data[pos]) || data[pos] == '%'))
            if (data[pos++] == '%')
                while (pos < data.length && data[pos] != '\n' && data[pos] != '\r')
                    pos++;
        int start = pos;
        if (pos >= data.length)
            return symbol(PdfStreamSym.EOF, start, null);
        switch (data[pos++]) {
            case '[':
                return symbol(PdfStreamSym.ARRAY_START, start, null);
            case ']':
                return symbol(PdfStreamSym.ARRAY_END, start, null);
            case '<':
                if (pos < data.length && data[pos] == '<') {
                    pos++;
                    return symbol(PdfStreamSym.DICT_START, start, null);
                }
                return symbol(PdfStreamSym.HEX_STRING, start, hexString());
            case '>':
                pos++;
                return symbol(PdfStreamSym.DICT_END, start, null);
            case '(':
                return symbol(PdfStreamSym.STRING, start, literalString());
            case '/':
                return symbol(PdfStreamSym.NAME, start, name());
        }
        // A word ends at white space or at any delimiter, including braces, which start no token
        // of their own.
        while (pos < data.length && !isWhite(data[pos]) && "()<>[]{}/%".indexOf(data[pos]) < 0)
            pos++;
        String word = new String(data, start, pos - start, StandardCharsets.ISO_8859_1);
        char c = word.charAt(0);
        // A word without a point becomes an Integer, otherwise a Float: "12" gives 12 and "-.5"
        // gives -0.5f.
        if (c >= '0' && c <= '9' || c == '+' || c == '-' || c == '.')
            return symbol(PdfStreamSym.NUMBER, start,
                word.indexOf('.') < 0 ? (Number) Integer.valueOf(word) : Float.valueOf(word));
        if (word.equals("true") || word.equals("false"))
            return symbol(PdfStreamSym.BOOLEAN, start, Boolean.valueOf(word));
        if (word.equals("null"))
            return symbol(PdfStreamSym.NULL, start, null);
        Integer id = KEYWORDS.get(word);
        // After ID the next call returns the image data instead of lexing it.
        imageData = word.equals("ID");
        // An unknown word becomes the error terminal and keeps its text as the value.
        return symbol(id == null ? PdfStreamSym.error : id, start, word);
    }

    /** A symbol with the line and column of its first byte. */
    private Symbol symbol(int id, int start, Object value) {
        // Lines are counted incrementally from the last symbol, so start must never decrease. Only
        // LF counts as a line end, and line and column are zero-based.
        for (; counted < start; counted++)
            if (data[counted] == '\n') {
                line++;
                lineStart = counted + 1;
            }
        return new Symbol(id, line, start - lineStart, value);
    }

    private static boolean isWhite(byte b) {
        // NUL counts as white space, like space, tab, CR, LF and form feed.
        return b == ' ' || b == '\n' || b == '\r' || b == '\t' || b == '\f' || b == 0;
    }

    /** A literal string after its '(': nested parentheses, escapes, end-of-line as \n. */
    private String literalString() {
        StringBuilder sb = new StringBuilder();
        // The opening parenthesis was already consumed.
        int depth = 1;
        while (pos < data.length) {
            int c = data[pos++] & 0xff;
            if (c == '(')
                depth++;
            else if (c == ')' && --depth == 0)
                break;
            else if (c == '\r') {
                // CR LF and a lone CR both become one \n.
                if (pos < data.length && data[pos] == '\n')
                    pos++;
                c = '\n';
            } else if (c == '\\' && pos < data.length) {
                // An escaped parenthesis is appended as text and does not change the depth.
                c = data[pos++] & 0xff;
                if ("nrtbf".indexOf(c) >= 0)
                    c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                else if (c >= '0' && c <= '7') {
                    c -= '0';
                    // An octal escape has at most three digits. \101 gives 65 ('A'), and \777
                    // (511) is cut to 255.
                    for (int n = 0; n < 2 && pos < data.length && data[pos] >= '0' && data[pos] <= '7'; n++)
                        c = c * 8 + data[pos++] - '0';
                    c &= 0xff;
                } else if (c == '\r' || c == '\n') {
                    // line continuation
                    if (c == '\r' && pos < data.length && data[pos] == '\n')
                        pos++;
                    // A backslash before a line end joins the lines and adds nothing.
                    continue;
                }
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    /** A hexadecimal string after its '&lt;'; an odd last digit counts as followed by 0. */
    private String hexString() {
        StringBuilder sb = new StringBuilder();
        int high = -1;
        // Bytes that are not hex digits, such as white space, are skipped.
        while (pos < data.length && data[pos] != '>') {
            int d = Character.digit(data[pos++], 16);
            if (d < 0)
                continue;
            if (high < 0)
                high = d;
            else {
                sb.append((char) (high * 16 + d));
                high = -1;
            }
        }
        // Steps over the closing '>'.
        pos++;
        if (high >= 0)
            sb.append((char) (high * 16));
        return sb.toString();
    }

    /** A name after its '/', with #xx escapes decoded. */
    private String name() {
        StringBuilder sb = new StringBuilder();
        while (pos < data.length && !isWhite(data[pos]) && "()<>[]{}/%".indexOf(data[pos]) < 0) {
            int c = data[pos++] & 0xff;
            // "/A#20B" gives "A B". A '#' without two following bytes is kept as is.
            if (c == '#' && pos + 1 < data.length) {
                c = Integer.parseInt(new String(data, pos, 2, StandardCharsets.ISO_8859_1), 16);
                pos += 2;
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    /** The image data from the white-space byte after ID up to the white space before EI. */
    private Symbol inlineImageData() {
        // Skips the single white-space byte that ends ID.
        int start = ++pos;
        int end = start;
        // EI counts only with white space before it and white space or the end of data after it.
        while (end + 1 < data.length && !(data[end] == 'E' && data[end + 1] == 'I' && isWhite(data[end - 1])
            && (end + 2 == data.length || isWhite(data[end + 2]))))
            end++;
        pos = end + 2;
        // The white-space byte before EI is left out. Without an EI, pos ends past the data and
        // the next token is EOF.
        return symbol(PdfStreamSym.IMAGE_DATA, start, Arrays.copyOfRange(data, start, Math.max(start, end - 1)));
    }
}
