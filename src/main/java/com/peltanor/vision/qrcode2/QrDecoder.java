/*
 * Turns the bit stream of a QR symbol into a flat array of character values. decodeSegments first
 * skips the optional leading headers (structured append, FNC1 and ECI), in that order and each at
 * most once. It then peeks each 4-bit mode indicator and hands the same BitBuffer to the matching
 * decoder, which consumes its segment and leaves the stream at the next indicator. Each decoder
 * reads a count whose width characterCountBits picks from the version and mode, then decodes that
 * many characters. The result holds ASCII codes for numeric and alphanumeric data, raw bytes for
 * byte mode and Shift JIS values for kanji, joined in stream order.
 */
package com.peltanor.vision.qrcode2;

import java.io.UnsupportedEncodingException;

/**
 * Decodes the data segments of a QR code bit stream.
 */
public final class QrDecoder {


  /**
   * Pairs each character with its alphanumeric value; alphanumericChar finds a character by
   * comparing the value as a decimal string with the second column.
   */
  private String [][] alphanumericTable = {
      { "0", "0" }, {"6", "6"}, {"C", "12"}, {"I", "18"}, {"O", "24"}, {"U", "30"}, {" ", "36"}, {".", "42"},
      { "1", "1" }, {"7", "7"}, {"D", "13"}, {"J", "19"}, {"P", "25"}, {"V", "31"}, {"$", "37"}, {"/", "43"},
      { "2", "2" }, {"8", "8"}, {"E", "14"}, {"K", "20"}, {"Q", "26"}, {"W", "32"}, {"%", "38"}, {":", "44"},
      { "3", "3" }, {"9", "9"}, {"F", "15"}, {"L", "21"}, {"R", "27"}, {"X", "33"}, {"*", "39"},
      { "4", "4" }, {"A", "10"}, {"G", "16"}, {"M", "22"}, {"S", "28"}, {"Y", "34"}, {"+", "40"},
      { "5", "5" }, {"B", "11"}, {"H", "17"}, {"N", "23"}, {"T", "29"}, {"Z", "35"}, {"-", "41"},
  };
  
  private static int numericMode = 1;
  private static int alphanumericMode = 2;
  private static int byteMode = 4;
  private static int kanjiMode = 8;

  /**
   * These headers are only recognised before the first data segment; once the loop starts, any
   * mode other than the four data modes raises an error.
   */
  private static int fnc1SecondMode = 5;
  private static int fnc1FirstMode = 9;
  private static int eciMode = 7;
  private static int eciNestingMode = 14;

  private static int structuredAppendMode = 3;
  private static int reservedMode = 16;
  
  
  
  protected final int[] decodeSegments(BitBuffer stream, int version) {
    // checked exceptions are rethrown undeclared
    try {
    // Supported modes: numeric, alphanumeric, byte and kanji
    
    if (stream.peekBits(4) == structuredAppendMode) { // ignore structured append
      // The structured append header uses 20 bits in all: the 4-bit indicator, two 4-bit fields
      // and one 8-bit field.
      stream.takeBits(4);
      int bitLength = 16; // always 16 length
      int parity = stream.takeBits(4);
      int symbolSequence = stream.takeBits(4);
      int channelCode = stream.takeBits(8);
    }
    if ( stream.peekBits(4) == fnc1SecondMode) { // ignore FNC1 Second
      stream.takeBits(4);
    }
    if ( stream.peekBits(4) == fnc1FirstMode) { // ignore FNC1 First
      stream.takeBits(4);
      int appI = stream.takeBits(8);
    }
    // ignore ECI designator
    if ( stream.peekBits(4) == eciMode) { // ignore ECI Mode
    
      stream.takeBits(4);
      // The leading bits of the designator give its length: 0 gives 7 more bits, 10 gives 14 and
      // 110 gives 21; any other prefix is rejected.
      int eciDesignator; // 1 to 3 bytes to be read
      // ECI assignment numbers from 000000 to 000127
      if ( stream.peekBits(1) == 0) {
        stream.takeBits(1);
        eciDesignator = stream.takeBits(7);
      }
      // ECI assignment numbers from 000000 to 003FFF
      else if ( stream.peekBits(2) == 2) {
        stream.takeBits(2);
        eciDesignator = stream.takeBits(14);
      }
      // ECI assignment numbers from 000000 to 0FFFFF
      else if ( stream.peekBits(3) == 6) {
        stream.takeBits(3);
        eciDesignator = stream.takeBits(21);
      } else {
        // error invalid designator byte
        throw new RuntimeException("Unkown ECI");
      }
    }
    // nested ECI is not supported

    else if ( stream.peekBits(4) == eciNestingMode) {
      throw new  Exception("Unsupported nesting of ECI");
    
    
    }
    
    int[] output = new int[0];

    int mode = 0;
    // Stops on a 0000 terminator or when fewer than 4 bits are left, so a stream ending without a
    // terminator still returns what was decoded.
    while (stream.length() >= 4 && (mode = stream.peekBits(4)) != 0) {
      int[] segment = null;
      if (mode == numericMode) {
        segment = decodeNumeric(stream, version);
      } else if (mode == alphanumericMode) {
        segment = decodeAlphanumeric(stream, version);
      } else if (mode == byteMode) {
        segment = decodeByte(stream, version);
      } else if (mode == kanjiMode) {
        segment = decodeKanji(stream, version);
      } else {
        throw new Exception("Unsupported mode indicator " + mode);
      }

      if (segment != null) {

        // Append segment to output
        int[] joinedOutput = new int[output.length + segment.length];
        // Each segment grows the output by copying into a new array, so the total cost rises with
        // the number of segments.
        System.arraycopy(output, 0, joinedOutput, 0,
            output.length);
        System.arraycopy(segment, 0, joinedOutput,
            output.length, segment.length);
        output = joinedOutput;
      }
    }

    return output;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private int[] decodeNumeric(BitBuffer stream, int version) {
    int mode = stream.peekBits(4);
    if ( numericMode != mode ) {
      return new int[0];
    }
    // The mode indicator must be consumed before the count, since the count field follows it
    // directly.
    stream.takeBits(4);

    int element;
    // For example, count 5 reads 10 bits for three digits and then 7 bits for two; 123 in 10 bits
    // gives '1', '2', '3'.
    int[] dataStream = new int[element=stream.takeBits(characterCountBits(version, 1))];

    int i = 0;

    while (i < element) {
      if (i == element - 1) // If the number of digits left is 1
      {
        dataStream[i] = stream.takeBits(4) + '0';
        i++;
      } else if (i == element - 2) // If the number of digits left is
      // 2
      {
        int twoDigitData = stream.takeBits(7);
        dataStream[i] = (int) Math.floor(twoDigitData / 10)+'0';
        dataStream[i + 1] = twoDigitData % 10 + '0';
        i += 2;
      } else {
        int threeDigitData = stream.takeBits(10);
        dataStream[i] = (int) Math.floor(threeDigitData / 100)+'0';
        dataStream[i + 1] = (int) Math.floor(
            (threeDigitData % 100) / 10)+'0';
        dataStream[i + 2] = threeDigitData % 10 + '0';

        i += 3;
      }

    }
    return dataStream;
  }

  private int[] decodeAlphanumeric(BitBuffer stream, int version) throws UnsupportedEncodingException {
    int mode = stream.peekBits(4);
    if ( alphanumericMode != mode ) {
      return new int[0];
    }
    stream.takeBits(4);
    int element;
    // The buffer holds twice the count, and only the first index entries are kept.
    int[] dataStream = new int[(element=stream.takeBits(characterCountBits(version, 2))) << 1]; 
    int index = 0;
    for (int i = 0; i < element; i += 2) {
      if (i + 1 < element) {
        // Each 11-bit group holds two characters as first*45+second; 779 gives 17 and 14, which
        // are 'H' and 'E'.
        int twoCharData = stream.takeBits(11);
        int firstCharData = (int) Math.floor(twoCharData / 45);
        int secondCharData = twoCharData % 45;
        dataStream[index++] =  (new StringBuffer().append(alphanumericChar(firstCharData)).append("").toString().getBytes("ASCII"))[0];
        dataStream[index++] =  (new StringBuffer().append(alphanumericChar(secondCharData)).append("").toString().getBytes("ASCII"))[0];

      } else {
        int lastCharData = stream.takeBits(6);
        // With an odd count, the last character takes 6 bits.
        dataStream[index++] = (new StringBuffer().append(alphanumericChar(lastCharData)).append("").toString().getBytes("ASCII"))[0];
      }
    }
    int[] out = new int[index];
    System.arraycopy(dataStream, 0, out, 0, index);
    return out;
  }

  private char alphanumericChar(int i) {
    // Returns a space for a value with no row, which includes 45 to 63 from the 6-bit case.
    String ret = "" + i + "";
    for (int x = 0; x < alphanumericTable.length; x++) {
      String[] row = alphanumericTable[x];
      if (row[1].equals(ret)) {
        return row[0].charAt(0);
      }
    }
    return ' ';
  }

  

  /**
   * Mode is used as the column (1 numeric, 2 alphanumeric, 3 byte, 4 kanji); versions up to 9,
   * from 10 to 26 and above 26 each pick a row. Version 5 in byte mode gives 8 bits.
   */
  private static int characterCountBits(int version, int mode) {
    // bits of the character count indicator, by version range and mode
    int[][] countBitTable = { { 9, 10, 9, 8, 8 }, { 26, 12, 11, 16, 10 }, { 40, 14, 13, 16, 12 } };

    if (version <= 9) {
      return countBitTable[0][mode];
    }
    if (version > 9 && version <= 26) {
      return countBitTable[1][mode];
    }

    return countBitTable[2][mode];
  }

  private int[] decodeByte(BitBuffer stream, int version) {
    int mode = stream.peekBits(4);
    if ( byteMode != mode ) {
      return new int[0];
    }
    stream.takeBits(4);
    int element;
    // Each byte-mode character is copied unchanged as an 8-bit value.
    int[] dataStream = new int[element=stream.takeBits(characterCountBits(version, 3))];

    for (int i = 0; i < element; i++) {
      dataStream[i] = stream.takeBits(8);
    }
    return dataStream;
  }
   /**
    *  Decodes a Kanji segment into Shift JIS values.
    * @param stream
    * @param version
    * @return
    */
  private int[] decodeKanji(BitBuffer stream, int version) {
    int mode = stream.peekBits(4);
    if ( kanjiMode != mode ) {
      return new int[0];
    }
    stream.takeBits(4);
    int element;
    int[] dataStream = new int[(element=stream.takeBits(characterCountBits(version, 4))) << 1];
    int i =0;
    int index=0;
    for (; i < element; i++) {
      // Each kanji takes 13 bits, split as charData/192 and charData%192 and put back as high and
      // low byte.
      int charData = stream.takeBits(13);
      int firstHalf = (int) Math.floor(charData / 192);
      int lastHalf = charData % 192;
      int shiftJISValue = (firstHalf << 8) + lastHalf;
      
      // Values below 7936 get 33088 added and the rest get 49472; for example 0 becomes 33088.
      if (shiftJISValue < 7936) {
        shiftJISValue += 33088;
      } else {
        shiftJISValue += 49472;
      }
      
      dataStream[index++] = shiftJISValue;
    }
    int[] out = new int[index];
    System.arraycopy(dataStream, 0, out, 0, index);
    return out;
  }

  /**
   * The unchecked cast to T is erased at runtime, so checked exceptions pass up without a throws
   * clause; the return type lets callers write throw sneakyThrow(...).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
}
