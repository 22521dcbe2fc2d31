package com.selrofen.pdf.render.font;

import com.selrofen.pdf.render.util.CMapRegistry;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Type1FontParser extends CharStringFont {
	private static int RESULT_CONTINUE = 1;
	private static int RESULT_NONE = 0;
	private static int RESULT_STOP = -1;
	private static final String[] headerSignatures = { "\u0080\u0001" };
	private static final String[] type1FontHeaders = { "%!PS-AdobeFont-",
			"%!FontType1-" };
	private static final String[] cidFontHeaders = {
			"%!PS-Adobe-Resource-CIDFont",
			"%!PS-Adobe-3.0 Resource-CIDFont" };
	private CMapRegistry fontDict;
	private boolean inPrivateDict;
	private ByteArrayOutputStream charStringBuffer;
	private int rangeCount;
	private String lastName;
	private int braceDepth;
	private int[] singleByteGlyphOffsets;
	private CMapRegistry wideGlyphOffsets;
	private int cidMapOffset;
	private Vector fontDictArray;
	private int dataOffset;
	private Vector codespaceRanges;
	private Vector notdefRanges;
	private CMapRegistry cidRangeMap;
	private String weightSpec;
	private int startDataPos;
	private boolean charStringsLoaded;
	private boolean subrsLoaded;
	private boolean subLoading;
	private boolean closeFileSeen;

	public Type1FontParser(InputStream stream, boolean pfbHeader) {
		super(stream, pfbHeader);
		this.initialize();
		try {
			this.pfbHeader = pfbHeader;
			if (StreamDecoder.matchesHeader(stream, cidFontHeaders, 0L)) {
				this.cidKeyed = true;
			} else {
				this.cidKeyed = false;
			}

			this.loadFont(stream, null, 0);
		} catch (Exception e) {
			Logger.global.log(Level.SEVERE, "Error in creating font file.", e);
		}

	}

	public static boolean isType1Header(InputStream stream) throws IOException {
		try {
			int offset = 0;
			if (StreamDecoder.matchesHeader(stream, headerSignatures, offset)
					&& StreamDecoder.matchesHeader(stream, type1FontHeaders,
							offset + 6L)) {
				return true;
			} else if (StreamDecoder.matchesHeader(stream, type1FontHeaders, offset)) {
				return true;
			} else {
				return StreamDecoder.matchesHeader(stream, cidFontHeaders,
						offset) ? true : false;
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected void initialize() {
		super.initialize();
		this.inPrivateDict = false;
		this.charStringsLoaded = false;
		this.subrsLoaded = false;
		this.subLoading = false;
		this.closeFileSeen = false;
	}

	private boolean loadFont(InputStream stream, RandomAccessFile file,
			int offset) throws Exception {
		if (file != null) {
			this.streamReader = new ByteSource(file, offset);
		} else {
			this.streamReader = new ByteSource(stream, offset);
		}

		this.createCache();
		this.streamReader.glyphCache = this.glyphCache;
		this.fontType = FontType.TYPE1;
		if (this.pfbHeader) {
			// skip the 6-byte PFB segment header
			for (int i = 0; i < 6; ++i) {
				stream.read();
			}

			this.dataOffset += 6;
		}

		Type1Lexer lexer = new Type1Lexer(stream, true, false);
		this.tokenReader = lexer;
		this.resetHintCount();
		this.fontDict = CMapRegistry.create(20);
		this.closeFileSeen = false;

		try {
			for (boolean done = false; !done && !this.closeFileSeen
					&& this.tokenReader.getType() != Type1Lexer.EOF
					&& (!this.inPrivateDict || !this.charStringsLoaded
							|| !this.subrsLoaded);) {
				done = !this.parseNextToken();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			lexer.close();
		}

		if (this.charStringBuffer != null) {
			this.charStrings = this.charStringBuffer.toByteArray();
			this.charStringBuffer = null;
		}

		Vector fontBBox;
		Vector matrix;
		if (this.cidKeyed) {
			this.fontDict.get("CIDFontName");
			this.cidMapOffset = ((Integer) this.fontDict.get("CIDMapOffset"))
					.intValue();
			this.fdBytes = ((Integer) this.fontDict.get("FDBytes")).intValue();
			this.hintCounter = ((Integer) this.fontDict.get("GDBytes"))
					.intValue();
			this.cmapLimit = ((Integer) this.fontDict.get("CIDCount"))
					.intValue();
			this.fontDictArray = (Vector) this.fontDict.get("FDArray");
			fontBBox = (Vector) this.fontDict.get("FontBBox");
			matrix = (Vector) ((CMapRegistry) this.fontDictArray.elementAt(0))
					.get("FontMatrix");
			if (matrix == null) {
				this.unitsPerEm = 1000;
				this.fontMatrix = new AffineTransform(0.001D, 0.0D, 0.0D,
						0.001D, 0.0D, 0.0D);
			} else {
				this.unitsPerEm = (int) Math.round(1.0D / this
						.toFloat(matrix.elementAt(3)));
				this.fontMatrix = new AffineTransform(
						this.toFloat(matrix.elementAt(0)), this.toFloat(matrix
								.elementAt(1)), this.toFloat(matrix
								.elementAt(2)), this.toFloat(matrix
								.elementAt(3)), this.toFloat(matrix
								.elementAt(4)), this.toFloat(matrix
								.elementAt(5)));
			}
		} else {
			fontBBox = (Vector) this.fontDict.get("FontBBox");
			matrix = (Vector) this.fontDict.get("FontMatrix");
			if (matrix == null) {
				this.unitsPerEm = 1000;
				this.fontMatrix = new AffineTransform(0.001D, 0.0D, 0.0D,
						0.001D, 0.0D, 0.0D);
			} else {
				this.unitsPerEm = (int) Math.round(1.0D / this
						.toFloat(matrix.elementAt(3)));
				this.fontMatrix = new AffineTransform(
						this.toFloat(matrix.elementAt(0)), this.toFloat(matrix
								.elementAt(1)), this.toFloat(matrix
								.elementAt(2)), this.toFloat(matrix
								.elementAt(3)), this.toFloat(matrix
								.elementAt(4)), this.toFloat(matrix
								.elementAt(5)));
			}

			Object weightVector = this.fontDict.get("WeightVector");
			Vector weights;
			if (this.weightSpec != null) {
				StringTokenizer tokenizer = new StringTokenizer(
						this.weightSpec, "_");
				tokenizer.nextToken();

				int index = 0;
				weights = (Vector) weightVector;
				while (tokenizer.hasMoreElements()) {
					weights.setElementAt(new Integer(tokenizer.nextToken()),
							index++);
				}
			}

			if (weightVector != null) {
				weights = (Vector) weightVector;
				this.blendCount = weights.size();
				this.blendValues = new int[this.blendCount];

				for (int i = 0; i < this.blendCount; ++i) {
					this.blendValues[i] = (int) (((Float) weights.elementAt(i))
							.floatValue() * 65536.0F);
				}
			}

			Object designMap = this.fontDict.get("BlendDesignMap");
			if (designMap != null) {
				this.axisRanges = (Vector) designMap;
			}

			Object designPositions = this.fontDict.get("BlendDesignPositions");
			if (designPositions != null) {
				this.masterDesigns = (Vector) designPositions;
			}
		}

		Object stdVW = this.fontDict.get("StdVW");
		if (stdVW != null) {
			if (!(stdVW instanceof Integer)) {
				Vector vector = (Vector) stdVW;
				this.designAxes = new int[vector.size()];

				for (int i = 0; i < vector.size(); ++i) {
					Object element = vector.elementAt(i);
					this.designAxes[i] = ((Integer) element).intValue() * 65535;
				}
			} else {
				this.setDefaultWidth(((Integer) stdVW).intValue());
			}
		}

		Object stdHW = this.fontDict.get("StdHW");
		if (stdHW != null) {
			if (!(stdHW instanceof Integer)) {
				Vector vector = (Vector) stdHW;
				this.blendDefaults = new int[vector.size()];

				for (int i = 0; i < vector.size(); ++i) {
					Object element = vector.elementAt(i);
					this.blendDefaults[i] = ((Integer) element).intValue()
							* 65535;
				}
			} else {
				this.setNominalWidth(((Integer) stdHW).intValue());
			}
		}

		if (fontBBox == null) {
			return false;
		} else {
			this.bbox = new Rectangle(toInt(fontBBox.elementAt(0)),
					toInt(fontBBox.elementAt(1)),
					toInt(fontBBox.elementAt(2))
							- toInt(fontBBox.elementAt(0)),
					toInt(fontBBox.elementAt(3))
							- toInt(fontBBox.elementAt(1)));
			this.yOffset = -this.bbox.y;
			if (this.cidKeyed) {
				this.subrMapOffsets = new int[this.fontDictArray.size()];
				this.sdBytes = new int[this.fontDictArray.size()];
				this.subrCounts = new int[this.fontDictArray.size()];
				this.lenIVs = new int[this.fontDictArray.size()];
				this.lenIVUsed = new int[this.fontDictArray.size()];
				this.defaultSideBearingXs = new int[this.fontDictArray.size()];
				this.defaultSideBearingYs = new int[this.fontDictArray.size()];
				this.defaultWidthXs = new int[this.fontDictArray.size()];
				this.defaultWidthYs = new int[this.fontDictArray.size()];
				this.nominalWidthXs = new int[this.fontDictArray.size()];

				for (int i = 0; i < this.fontDictArray.size(); ++i) {
					CMapRegistry subDict = (CMapRegistry) this.fontDictArray
							.elementAt(i);
					this.subrMapOffsets[i] = ((Integer) subDict.get("SubrMapOffset"))
							.intValue();
					this.sdBytes[i] = ((Integer) subDict.get("SDBytes"))
							.intValue();
					this.subrCounts[i] = ((Integer) subDict.get("SubrCount"))
							.intValue();
					this.defaultSideBearingXs[i] = getIntOption(subDict,
							"defaultSidebearingX", 0);
					this.defaultSideBearingYs[i] = getIntOption(subDict,
							"defaultSidebearingY", 0);
					this.defaultWidthXs[i] = getIntOption(subDict, "defaultWidthX",
							0);
					this.defaultWidthYs[i] = getIntOption(subDict, "defaultWidthY",
							0);
					this.nominalWidthXs[i] = getIntOption(subDict, "nominalWidthX", 0);
					Object lenIV = subDict.get("lenIV");
					if (lenIV != null) {
						this.lenIVs[i] = Math
								.round(((Integer) lenIV).intValue());
						if (this.lenIVs[i] < 0) {
							this.lenIVUsed[i] = 0;
						} else {
							this.lenIVUsed[i] = this.lenIVs[i];
						}
					} else {
						this.lenIVUsed[i] = 4;
					}
				}
			} else {
				this.lenIVs = new int[1];
				this.lenIVUsed = new int[1];
				this.defaultSideBearingXs = new int[1];
				this.defaultSideBearingYs = new int[1];
				this.defaultWidthXs = new int[1];
				this.defaultWidthYs = new int[1];
				this.nominalWidthXs = new int[1];
				this.defaultSideBearingXs[0] = 0;
				this.defaultSideBearingYs[0] = 0;
				this.defaultWidthXs[0] = 0;
				this.defaultWidthYs[0] = 0;
				this.nominalWidthXs[0] = 0;
				Object lenIV = this.fontDict.get("lenIV");
				if (lenIV != null) {
					this.lenIVs[0] = Math.round(((Integer) lenIV).intValue());
					if (this.lenIVs[0] < 0) {
						this.lenIVUsed[0] = 0;
					} else {
						this.lenIVUsed[0] = this.lenIVs[0];
					}
				} else {
					this.lenIVUsed[0] = 4;
				}

				Object encodingValue = this.fontDict.get("Encoding");
				if (encodingValue instanceof Vector) {
					Vector glyphNames = (Vector) encodingValue;
					int size = glyphNames.size();

					for (int i = 0; i < size; ++i) {
						Object o = glyphNames.elementAt(i);
						if (o instanceof String) {
							glyphNames.setElementAt((String) o, i);
						}
					}

					this.encoding = new Encoding(glyphNames);
				} else if (encodingValue instanceof String) {
					this.encoding = Encoding.forName((String) encodingValue);
				}
			}

			this.fontDict = null;
			return true;
		}
	}

	@Override
	public void drawGlyphAt(int ch, GeneralPath dest, int xPos, int yPos)
			throws Exception {
		if (this.fontProgram != null
				&& this.drawFromEncoding(ch, dest, xPos, yPos)) {
			return;
		}

		GeneralPath transformed = new GeneralPath(1);
		AffineTransform translateTransform = null;
		if (xPos != 0 || yPos != 0) {
			translateTransform = new AffineTransform();
			translateTransform.translate(xPos, yPos);
		}

		int start = 0;
		this.scratchBuffer[0] = 0;
		if (this.cidMode) {
			ch = Character.toUpperCase((char) ch);
		}

		if (ch >= 256) {
			short[] glyphData = null;
			int offset = this.wideGlyphOffsets.getInt(ch);
			if (this.wideGlyphOffsets.containsKey(ch)) {
				// offsets without this flag bit have not been loaded into the cache yet
				if ((offset & 268435456) == 0) {
					offset = this.readSubrOffset(offset);
					this.wideGlyphOffsets.putInt(ch, offset);
				}

				glyphData = (short[]) this.glyphCache.blockAt(offset);
				start = this.glyphCache.getOffset(offset);
			}

			if (glyphData == null) {
				this.drawSquare(transformed);
			} else {
				this.resetRenderState();
				this.interpretCharString(glyphData, transformed, start + 1,
						glyphData[start] - 1, 0, null);
			}
		} else {
			int offset = this.singleByteGlyphOffsets[ch];
			if (offset == -1) {
				offset = this.getGlyphIndex();
			} else if ((offset & 268435456) == 0) {
				offset = this.readSubrOffset(offset);
				this.singleByteGlyphOffsets[ch] = offset;
			}

			short[] glyphData = (short[]) this.glyphCache.blockAt(offset);
			int charStringStart = this.glyphCache.getOffset(offset);
			if (glyphData == null) {
				this.drawSquare(transformed);
			} else {
				this.resetRenderState();
				this.interpretCharString(glyphData, transformed,
						charStringStart + 1, glyphData[charStringStart] - 1, 0,
						null);
			}
		}

		if (translateTransform != null) {
			transformed.transform(translateTransform);
		}

		dest.append(transformed, false);
	}

	@Override
	public void load(InputStream input) throws Exception {
		boolean oldSubLoading = this.subLoading;
		this.subLoading = true;
		CMapRegistry oldFontDict = this.fontDict;
		Type1Lexer oldTokenReader = this.tokenReader;

		try {
			Type1Lexer lexer = new Type1Lexer(input, true, false);

			try {
				this.tokenReader = lexer;
				if (!oldSubLoading) {
					this.resetHintCount();
				}

				this.fontDict = CMapRegistry.create(10);
				this.closeFileSeen = false;

				while (this.parseNextToken() && !this.closeFileSeen) {
					;
				}

				this.writingMode = (Integer) this.fontDict.get("WMode");
			} finally {
				lexer.close();
			}
		} finally {
			this.tokenReader = oldTokenReader;
			this.fontDict = oldFontDict;
			this.subLoading = oldSubLoading;
		}

	}

	private void skipUntil(String value) throws Exception {
		do {
			this.tokenReader.nextToken();
			switch (this.tokenReader.getType()) {
				case Type1Lexer.TYPE_BYTES :
					if (this.tokenReader.describeValue().equals(value)) {
						return;
					}
				case Type1Lexer.TYPE_NAME :
					if (this.tokenReader.getName().equals(value)) {
						return;
					}
				case Type1Lexer.TYPE_STRING :
					if (this.tokenReader.getString().equals(value)) {
						return;
					}
			}
		} while (this.tokenReader.getType() != Type1Lexer.EOF);

	}

	private void readCount() {
		this.rangeCount = this.tokenReader.getInteger();
	}

	private void handleKeyword() throws Exception {
		String key = this.tokenReader.getName();
		this.lastName = key;
		Object arrayObject = null;
		if (this.braceDepth == 0 && key.equals("FontMatrix")
				&& !this.inPrivateDict) {
			arrayObject = this.readPostScriptValue();
			if (arrayObject instanceof Vector) {
				this.fontDict.put("FontMatrix", arrayObject);
			}
		} else if (this.braceDepth == 0 && key.equals("FontBBox")
				&& !this.inPrivateDict) {
			arrayObject = this.readPostScriptValue();
			if (arrayObject instanceof Vector
					&& !(((Vector) arrayObject).elementAt(0) instanceof Vector)) {
				this.fontDict.put("FontBBox", arrayObject);
			}
		} else if (this.braceDepth == 0 && key.equals("Private")) {
			this.inPrivateDict = true;
		} else if (this.braceDepth == 0 && key.equals("Subrs")) {
			this.tokenReader.nextToken();
			int count = this.tokenReader.getInteger();
			if (count < 0) {
				throw new FontFormatException("Error:BadFont");
			}

			byte[] buffer = new byte[4096];
			if (this.charStringBuffer == null) {
				this.charStringBuffer = new ByteArrayOutputStream(8192);
			}

			this.glyphOffsets = new int[count];
			this.subrBias = 0;

			for (int n = 0; n < this.glyphOffsets.length; ++n) {
				this.skipUntil("dup");
				this.tokenReader.nextToken();
				int index = this.tokenReader.getInteger();
				this.tokenReader.nextToken();
				int length = this.tokenReader.getInteger();
				if (index < 0 || index >= this.glyphOffsets.length || length < 0) {
					throw new FontFormatException("Error:BadFont");
				}

				if (length > buffer.length) {
					buffer = new byte[length];
				}

				this.tokenReader.nextToken();
				this.tokenReader.read();

				int bytesRead;
				for (int total = 0; total < length; total += bytesRead) {
					bytesRead = this.tokenReader.read(buffer, total, length
							- total);
					if (bytesRead == -1) {
						throw new FontFormatException("Error:BadFont");
					}
				}

				EexecInputStream.decrypt(buffer, 0, length - 1);
				// each entry is stored as a 16-bit little-endian length followed by the data
				this.glyphOffsets[index] = this.charStringBuffer.size();
				this.charStringBuffer.write(length);
				this.charStringBuffer.write(length >> 8);
				this.charStringBuffer.write(buffer, 0, length);
			}

			this.subrsLoaded = true;
		} else if (this.braceDepth == 0 && key.equals("lenIV")) {
			this.fontDict.put("lenIV", this.readPostScriptValue());
		} else if (this.braceDepth == 0
				&& (key.equals("StdVW") || key.equals("StdHW"))) {
			arrayObject = this.readPostScriptValue();
			if (arrayObject == null) {
				return;
			}

			Object first = ((Vector) arrayObject).elementAt(0);
			if (first != null && first instanceof Integer) {
				this.fontDict.put(key, first);
			} else if (first instanceof Vector) {
				this.fontDict.put(key, first);
			}
		} else if (this.braceDepth == 0 && key.equals("Encoding")) {
			arrayObject = this.readPostScriptValue();
			if (arrayObject instanceof String) {
				this.fontDict.put("Encoding", arrayObject);
				return;
			}

			int count = ((Integer) arrayObject).intValue();
			Vector vector = new Vector(count);
			vector.setSize(count);

			for (int i = 0; i < count; ++i) {
				vector.setElementAt(".notdef", i);
			}

			boolean more;
			do {
				arrayObject = this.readPostScriptValue();
				if (arrayObject instanceof String
						&& ((String) arrayObject).equals("dup")) {
					do {
						int entry = ((Integer) this.readPostScriptValue())
								.intValue();
						String glyphName = (String) this.readPostScriptValue();
						vector.setElementAt(glyphName, entry);
						this.readPostScriptValue();
						arrayObject = this.readPostScriptValue();
					} while (arrayObject.equals("dup"));
				}

				// the encoding array ends at "def", or the data with EOF
				more = arrayObject == null || !arrayObject.equals("def");
			} while (more && this.tokenReader.getType() != Type1Lexer.EOF);

			this.fontDict.put("Encoding", vector);
		} else if (this.braceDepth == 0 && key.equals("CharStrings")) {
			this.tokenReader.nextToken();
			if (this.tokenReader.getType() != Type1Lexer.TYPE_INT) {
				return;
			}

			int count = this.tokenReader.getInteger();
			this.tokenReader.nextToken();
			if (this.tokenReader.getType() != Type1Lexer.TYPE_STRING) {
				return;
			}

			if (!this.tokenReader.getString().equals("dict")) {
				return;
			}

			if (this.charStringBuffer == null) {
				this.charStringBuffer = new ByteArrayOutputStream(8192);
			}

			this.singleByteGlyphOffsets = new int[256];
			int slot = this.singleByteGlyphOffsets.length;

			while (slot-- > 0) {
				this.singleByteGlyphOffsets[slot] = -1;
			}

			this.skipUntil("begin");
			byte[] buffer = new byte[4096];

			for (int n = 0; n < count; ++n) {
				this.tokenReader.nextToken();
				if (this.tokenReader.getType() == Type1Lexer.TYPE_STRING
						&& this.tokenReader.getString().equals("end")) {
					break;
				}

				String glyphName = this.tokenReader.getName();
				this.tokenReader.nextToken();
				int length = this.tokenReader.getInteger();
				if (length < 0) {
					throw new FontFormatException("Error:BadFont");
				}

				if (length > buffer.length) {
					buffer = new byte[length];
				}

				this.tokenReader.nextToken();
				this.tokenReader.read();

				int bytesRead;
				for (int total = 0; total < length; total += bytesRead) {
					bytesRead = this.tokenReader.read(buffer, total, length
							- total);
					if (bytesRead == -1) {
						throw new FontFormatException("Error:BadFont");
					}
				}

				int code = Encoding.glyphNameToCode(glyphName);
				if (Encoding.isLastGlyphNameKnown()) {
					if (code >= 0 && code < 256) {
						EexecInputStream.decrypt(buffer, 0, length - 1);
						this.singleByteGlyphOffsets[code] = this.charStringBuffer
								.size();
						if (glyphName.equals(".notdef")) {
							this.defaultGlyphIndex = this.singleByteGlyphOffsets[code];
						}

						this.charStringBuffer.write(length);
						this.charStringBuffer.write(length >> 8);
						this.charStringBuffer.write(buffer, 0, length);
					} else {
						EexecInputStream.decrypt(buffer, 0, length - 1);
						if (this.wideGlyphOffsets == null) {
							this.wideGlyphOffsets = CMapRegistry
									.newIntMap(100);
						}

						int position = this.charStringBuffer.size();
						this.wideGlyphOffsets.putInt(code, position);
						if (glyphName.equals(".notdef")) {
							this.defaultGlyphIndex = position;
						}

						this.charStringBuffer.write(length);
						this.charStringBuffer.write(length >> 8);
						this.charStringBuffer.write(buffer, 0, length);
					}
				} else {
					EexecInputStream.decrypt(buffer, 0, length - 1);
					int fallback = Encoding.parseGlyphName(glyphName);
					if (this.wideGlyphOffsets == null) {
						this.wideGlyphOffsets = CMapRegistry.newIntMap(100);
					}

					int position = this.charStringBuffer.size();
					this.wideGlyphOffsets.putInt(fallback, position);
					if (glyphName.equals(".notdef")) {
						this.defaultGlyphIndex = position;
					}

					this.charStringBuffer.write(length);
					this.charStringBuffer.write(length >> 8);
					this.charStringBuffer.write(buffer, 0, length);
				}

				this.tokenReader.nextToken();
			}

			this.charStringsLoaded = true;
		} else if (this.braceDepth == 0
				&& key.equals("WeightVector")
				&& !this.inPrivateDict) {
			arrayObject = this.readPostScriptValue();
			if (arrayObject instanceof Vector) {
				this.fontDict.put("WeightVector", arrayObject);
			}
		} else if (this.braceDepth == 0
				&& key.equals("BlendDesignMap")
				&& !this.inPrivateDict) {
			arrayObject = this.readPostScriptValue();
			if (arrayObject instanceof Vector) {
				this.fontDict.put("BlendDesignMap", arrayObject);
			}
		} else if (this.braceDepth == 0
				&& key.equals("BlendDesignPositions")
				&& !this.inPrivateDict) {
			arrayObject = this.readPostScriptValue();
			if (arrayObject instanceof Vector) {
				this.fontDict.put("BlendDesignPositions", arrayObject);
			}
		} else if (this.braceDepth == 0 && key.equals("CIDFontName")) {
			arrayObject = this.readPostScriptValue();
			this.fontDict.put("CIDFontName", arrayObject);
		} else if (this.braceDepth == 0 && key.equals("FDBytes")) {
			arrayObject = this.readPostScriptValue();
			this.fontDict.put("FDBytes", arrayObject);
		} else if (this.braceDepth == 0 && key.equals("GDBytes")) {
			arrayObject = this.readPostScriptValue();
			this.fontDict.put("GDBytes", arrayObject);
		} else if (this.braceDepth == 0 && key.equals("FDArray")) {
			this.braceDepth = 0;
			this.tokenReader.nextToken();
			int count = this.tokenReader.getInteger();
			this.tokenReader.nextToken();
			CMapRegistry parentDict = this.fontDict;
			Vector fdDictArray = new Vector(count);
			fdDictArray.setSize(count);

			for (int i = 0; i < fdDictArray.size(); ++i) {
				this.fontDict = CMapRegistry.create(10);
				fdDictArray.setElementAt(this.fontDict, i);

				// each sub-dictionary ends with a top-level "put", or the data with EOF
				boolean finished;
				do {
					this.parseNextToken();
					finished = this.tokenReader.getType() == Type1Lexer.TYPE_STRING
							&& this.braceDepth == 0
							&& "put".equals(this.tokenReader
									.getString());
				} while (!finished && this.tokenReader.getType() != Type1Lexer.EOF);
			}

			this.fontDict = parentDict;
			this.fontDict.put("FDArray", fdDictArray);
		} else if (this.braceDepth == 0
				&& key.equals("SubrMapOffset")) {
			this.fontDict.put("SubrMapOffset",
					this.readPostScriptValue());
		} else if (this.braceDepth == 0 && key.equals("SDBytes")) {
			this.fontDict.put("SDBytes", this.readPostScriptValue());
		} else if (this.braceDepth == 0 && key.equals("SubrCount")) {
			this.fontDict.put("SubrCount", this.readPostScriptValue());
		} else if (this.braceDepth == 0 && key.equals("SubrCount")) {
			this.fontDict.put("SubrCount", this.readPostScriptValue());
		} else if (this.braceDepth == 0 && key.equals("CIDCount")) {
			this.fontDict.put("CIDCount", this.readPostScriptValue());
		} else if (this.braceDepth == 0 && key.equals("CIDMapOffset")) {
			this.fontDict.put("CIDMapOffset",
					this.readPostScriptValue());
		} else if (this.braceDepth == 0 && key.equals("WMode")) {
			this.fontDict.put("WMode", this.readPostScriptValue());
		} else if (this.braceDepth == 0 && key.equals("Registry")) {
			this.tokenReader.nextToken();
			this.fontName = this.tokenReader.describeValue();
		} else if (this.braceDepth == 0 && key.equals("Ordering")) {
			this.tokenReader.nextToken();
			this.encodingName = this.tokenReader.describeValue();
		} else if (this.braceDepth == 0 && key.equals("FontName")) {
			this.tokenReader.nextToken();
			String fontName = this.tokenReader.describeValue();
			if (fontName.charAt(0) == '/') {
				this.name = fontName.substring(1);
			}
		}

	}

	private int handleOperator() throws Exception {
		String operator = this.tokenReader.getString();
		if (operator == null) {
			return RESULT_NONE;
		} else if (operator.equals("{")) {
			++this.braceDepth;
			return RESULT_NONE;
		} else if (operator.equals("}")) {
			--this.braceDepth;
			return RESULT_NONE;
		} else if (operator.equals("eexec")) {
			this.tokenReader.getPosition();

			EexecInputStream eexec = new EexecInputStream(this.tokenReader,
					this.pfbHeader);

			Type1Lexer decryptedLexer = new Type1Lexer(eexec, true, !eexec.hexEncoded);
			Type1Lexer outerLexer = this.tokenReader;
			this.tokenReader = decryptedLexer;

			boolean more;
			do {
				more = this.parseNextToken();
			} while (more && !this.closeFileSeen);

			this.tokenReader = outerLexer;
			return RESULT_CONTINUE;
		} else if (operator.equals("closefile")) {
			if (this.braceDepth == 0) {
				this.closeFileSeen = true;
				return RESULT_STOP;
			} else {
				return RESULT_CONTINUE;
			}
		} else if (operator.equals("StartData")) {
			this.startDataPos = this.rangeCount;
			this.tokenReader.read();
			this.dataOffset += this.tokenReader.getPosition();
			this.streamReader.setOffset(this.dataOffset);
			return RESULT_STOP;
		} else if (operator.equals("endcmap")) {
			return RESULT_STOP;
		} else if (operator.equals("usecmap")) {
			this.load(FontLoader.getInstance().openCMap(this.lastName));
			return RESULT_NONE;
		} else if (operator.equals("begincodespacerange")) {
			if (this.codespaceRanges == null) {
				this.codespaceRanges = new Vector(this.rangeCount * 2);
			}

			for (int n = 0; n < this.rangeCount; ++n) {
				this.tokenReader.nextToken();
				String low = this.tokenReader.describeValue();
				this.codespaceRanges.addElement(new Integer(this.stringToCode(low)));
				this.tokenReader.nextToken();
				String high = this.tokenReader.describeValue();
				this.codespaceRanges
						.addElement(new Integer(this.stringToCode(high)));
				this.codespaceRanges.addElement(new Integer(high.length()));
			}

			this.tokenReader.nextToken();
			return RESULT_NONE;
		} else if (operator.equals("beginnotdefrange")) {
			if (this.notdefRanges == null) {
				this.notdefRanges = new Vector(this.rangeCount * 2);
			}

			for (int n = 0; n < this.rangeCount; ++n) {
				this.tokenReader.nextToken();
				String low = this.tokenReader.describeValue();
				this.notdefRanges.addElement(new Integer(this.stringToCode(low)));
				this.tokenReader.nextToken();
				String high = this.tokenReader.describeValue();
				this.notdefRanges.addElement(new Integer(this.stringToCode(high)));
				this.tokenReader.nextToken();
				int cid = this.tokenReader.getInteger();
				this.notdefRanges.addElement(new Integer(cid));
			}

			this.tokenReader.nextToken();
			return RESULT_NONE;
		} else if (operator.equals("begincidrange")) {
			if (this.cidRangeMap == null) {
				this.cidRangeMap = CMapRegistry.newObjectMap(25);
			}

			for (int n = 0; n < this.rangeCount; ++n) {
				this.tokenReader.nextToken();
				String low = this.tokenReader.describeValue();
				int start = this.stringToCode(low);
				this.tokenReader.nextToken();
				int end = this.stringToCode(this.tokenReader.describeValue());
				this.tokenReader.nextToken();
				int firstCid = this.tokenReader.getInteger();
				switch (low.length()) {
					case 1 :
						for (int code = start; code <= end; ++code) {
							this.cidRangeMap.putObject(code, new Integer(firstCid + code
									- start));
						}
						break;
					case 2 :
					case 3 :
					case 4 :
						// multi-byte codes are grouped by their high bytes, each entry holding
						// (low start, low end, first cid) triples for the low byte
						int highStart = start >> 8;
						int highEnd = end >> 8;
						int lowStart = start & 255;
						int lowEnd = end & 255;
						int lowSpan = lowEnd - lowStart;

						for (int high = highStart; high <= highEnd; ++high) {
							Object existing;
							Vector ranges;
							if ((existing = this.cidRangeMap.getObject(high)) != null) {
								if (existing instanceof Integer) {
									ranges = new Vector(4, 10);
									ranges.addElement(new Integer(0));
									ranges.addElement(new Integer(255));
									ranges.addElement(existing);
									this.cidRangeMap.putObject(high, ranges);
								} else {
									ranges = (Vector) existing;
								}
							} else {
								ranges = new Vector(4, 10);
								this.cidRangeMap.putObject(high, ranges);
							}

							ranges.addElement(new Integer(lowStart));
							ranges.addElement(new Integer(lowEnd));
							ranges.addElement(new Integer((lowSpan + 1)
									* (high - highStart) + firstCid));
						}
						break;
					default :
						break;
				}
			}

			this.tokenReader.nextToken();
			return RESULT_NONE;
		} else {
			return RESULT_NONE;
		}
	}

	private boolean parseNextToken() throws Exception {
		this.tokenReader.nextToken();
		int handlerResult;
		switch (this.tokenReader.getType()) {
			case Type1Lexer.TYPE_BYTES :
			default :
				break;
			case Type1Lexer.TYPE_INT :
				this.readCount();
				break;
			case Type1Lexer.TYPE_NAME :
				this.handleKeyword();
				break;
			case Type1Lexer.TYPE_STRING :
				handlerResult = this.handleOperator();
				if (handlerResult == RESULT_CONTINUE) {
					return true;
				}

				if (handlerResult == RESULT_STOP) {
					return false;
				}
				break;
			case Type1Lexer.EOF :
				return false;
		}

		return true;
	}

	private int stringToCode(String codeStr) {
		int value = 0;

		for (int i = 0; i < codeStr.length(); ++i) {
			value = value << 8;
			value = value + (codeStr.charAt(i) & 255);
		}

		return value;
	}

	@Override
	public Encoding readEncoding() throws IOException {
		return this.encoding;
	}
}
