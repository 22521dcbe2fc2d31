/*
 * Interprets font charstrings into java.awt GeneralPath outlines and holds the state their
 * operators share. getGlyph asks the subclass's drawGlyphAt to fill a path, then reads the width
 * and side bearing the interpreter left in fields. interpretCharString decodes packed operator
 * words and draws path segments. Subroutine calls go through renderCharString, which inflates
 * encoded charstrings into the paged glyph cache on first use. Escapes go through executeEscape
 * and executeOperator, and all of them share one operand stack, a parallel object stack, the
 * current point and the flex point arrays. resetRenderState clears per-glyph state, and
 * setInstance derives blend weights and default widths.
 */
package com.selrofen.pdf.render.font;

import com.selrofen.pdf.render.util.CMapRegistry;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Logger;

public abstract class CharStringFont extends BaseFontParser {

	public static int NO_MODE = 0;

	public static int FONT_TYPE_TWO = 2;

	public static byte TYPE_ONE = 1;

	public static byte TYPE_TWO = 2;

	/**
	 * Static, so every instance shares it: renderCharString leaves the stream index here and
	 * interpretCharString resumes from it after a subroutine call.
	 */
	protected static int savedIndex;

	/**
	 * Built lazily by initCMapRegistry on the first getOrdering or getRegistry call; registerCMap
	 * writes into it and needs it to exist first.
	 */
	protected static CMapRegistry CMAP_REGISTRY = null;

	protected FontProgram fontProgram;

	/**
	 * Integer operands for every interpreter in this class; stackDepth indexes it and objectStack
	 * together, and initialize and clone size it at 50 entries.
	 */
	protected int[] operandStack;

	/**
	 * Runs parallel to operandStack: a null slot means the value at that depth lives in
	 * operandStack, which is how popObject tells ints from objects.
	 */
	protected Object[] objectStack;

	protected int stackDepth;

	protected int hintCount;

	protected int fontType;

	/**
	 * Per font dict count of leading bytes to skip; a negative entry makes renderCharString load
	 * the charstring with the skip flag off and a count of 0.
	 */
	protected int[] lenIVs;

	/**
	 * inflateStream skips lenIVUsed[0] bytes at the start of each encoded charstring before
	 * decoding.
	 */
	protected int[] lenIVUsed;

	protected Type1Lexer tokenReader;

	/**
	 * Raw encoded data that readSubrOffset reads as entries with a two-byte little-endian length
	 * prefix.
	 */
	protected byte[] charStrings;

	protected PagedByteStream glyphCache;

	/**
	 * Each entry is either an offset into charStrings or, once inflated, a glyph cache handle;
	 * renderCharString uses bit 0x10000000 to tell them apart and writes handles back here.
	 */
	protected int[] glyphOffsets;

	/**
	 * Same offset-or-handle scheme as glyphOffsets, indexed by subroutine number plus subrBias.
	 */
	protected int[] localSubrCache;

	protected int subrBias;

	/**
	 * Same offset-or-handle scheme, inflated lazily by getGlyphIndex.
	 */
	protected int defaultGlyphIndex;

	protected Encoding encoding;

	protected Vector axisRanges;

	protected Vector masterDesigns;

	protected int[] argStack;

	protected int currentX;

	protected int currentY;

	protected int hintBaseX, hintBaseY, hintX2, hintY2, hintX3, hintY3;

	protected int[] defaultSideBearingXs;

	protected int[] defaultSideBearingYs;

	protected int[] defaultWidthYs;

	protected int[] nominalWidthXs;

	protected int[] defaultWidthXs;

	/**
	 * Master weights in 16.16 fixed point, so 65536 means 1.0; applyBlend writes them and
	 * blendAxes multiplies operands by them.
	 */
	protected int[] blendValues;

	/**
	 * Number of masters being blended; when it is 0 the blend operators in executeOperator return
	 * without touching the stack.
	 */
	protected int blendCount;

	protected Random random;

	/**
	 * Length given to transientStore when a put, get or store operator first needs it.
	 */
	protected int stackLimit;

	protected int defaultWidth;

	protected int nominalWidth;

	protected short[] scratchBuffer;

	protected int fontIndex;

	protected int[] blendDefaults;

	protected int[] designAxes;

	protected int fdBytes, hintCounter, cmapLimit;

	/**
	 * Per font dict base offset of the subroutine offset table, whose entries are sdBytes[fd]
	 * bytes wide and are read by readNumber.
	 */
	protected int[] subrMapOffsets;

	protected int[] sdBytes;

	protected int[] subrCounts;

	protected ByteSource streamReader;

	protected String fontName;

	protected String encodingName;

	protected int lastSubrIndex;

	protected int lastGlyphId;

	protected boolean fontLoaded;

	protected boolean cidMode;

	protected String name;

	protected byte encodingType;

	protected boolean cidKeyed;

	private boolean cacheEnabled;

	private char[] codeMap;

	private int savedStackIndex;

	/**
	 * Horizontal origin set by hsbw and sbw; opcode 15 moves and accent placement in escape 6 add
	 * it to x.
	 */
	private int sideBearing;

	private int startY;

	private int glyphWidth;

	private int glyphWidthY;

	private int savedX;

	private int savedY;

	private int hintExtra1, hintExtra2, hintExtra3, hintExtra4;

	/**
	 * Set once a Type 2 width has been taken, so that blendCheck, endchar and hintmask do not take
	 * a second one; resetRenderState clears it.
	 */
	private boolean widthRead;

	/**
	 * Ten flex points: operands fill 2 to 8, finishCurve derives 0, 1, 5 and 9, executeOperator
	 * case 2 records the current point at pathIndex, and case 0 draws curves through 1 to 6.
	 */
	private int[] pathXs;

	private int[] pathYs;

	private int pathIndex;

	/**
	 * While set, the move operators only advance the current point, so flex control points do not
	 * start new subpaths.
	 */
	private boolean inFlex;

	/**
	 * Transient array for the put, get and store operators, created lazily with stackLimit
	 * entries; every index is range-checked before use.
	 */
	private int[] transientStore;

	/**
	 * Four rows that escapes 8 and 13 copy to and from transientStore; initialize leaves each row
	 * null, and those escapes skip null rows.
	 */
	private int[][] transientMatrix;

	/**
	 * True once a segment has been drawn; moves and endchar close the open subpath first, so each
	 * contour ends closed.
	 */
	private boolean pathOpen;

	/**
	 * Set when escape 63 ends a subroutine; renderCharString then runs one more escape from the
	 * caller's stream.
	 */
	private boolean endchar;

	private double[] masterWeights;

	private double axisMin;

	private double axisMax;

	private double axisRange;

	private int masterCount;

	private int totalBytes;

	private int maxBytes;

	private int bytesRead;

	private boolean initialized;

	public CharStringFont(InputStream is, boolean isType1c) {
		super(is);
	}

	public abstract void load(InputStream is) throws Exception;

	public abstract Encoding readEncoding() throws IOException;

	protected static void registerCMap(String cmapName, String registry,
			String ordering) {
		CMAP_REGISTRY.put(cmapName + "Registery", registry);
		CMAP_REGISTRY.put(cmapName + "Ordering", ordering);
	}

	@Override
	public int filterValue(int charKey, boolean isLetter) throws IOException {
		return charKey;
	}

	/**
	 * Scales each value down by 1000 with integer division (1500 becomes 1), blends one item at
	 * stack index 4, and converts operandStack[0] back: a value of 65536000 gives 65536 and then
	 * 1000.0.
	 */
	protected double computeWidth(int[] values) {
		stackDepth = 0;
		for (int i = 0; i < values.length; i++) {
			operandStack[i] = values[i] / 1000;
		}
		blendAxes(blendValues, blendCount, 1, 4);
		return operandStack[0] * 1000.0 / 65536.0;
	}

	/**
	 * Runs the other-subroutine numbers: 0 to 2 drive flex, 14 to 18 blend, 19 to 27 are
	 * arithmetic and transient storage, 28 to 30 push random, dup and exch; count is only used by
	 * 12 and 13.
	 */
	protected void executeOperator(int opcode, int count, GeneralPath path) {
		switch (opcode) {
		// Ends flex: two curves through the seven points collected by case 2, which finishCurve
		// has completed.
		case 0:
			path.curveTo((short) pathXs[1], (short) pathYs[1],
					(short) pathXs[2], (short) pathYs[2], (short) pathXs[3],
					(short) pathYs[3]);
			path.curveTo((short) pathXs[4], (short) pathYs[4],
					(short) pathXs[5], (short) pathYs[5], (short) pathXs[6],
					(short) pathYs[6]);
			inFlex = false;
			break;
		case 1:
			pathIndex = 0;
			inFlex = true;
			break;
		// Records the current point as the next flex point; inFlex stops the move operators from
		// drawing while these are collected.
		case 2:
			pathXs[pathIndex] = currentX;
			pathYs[pathIndex] = currentY;
			pathIndex++;
			break;
		// Drops count operands without using them.
		case 12:
		case 13:
			stackDepth -= count;
			break;
		case 18:
			// blend of six values
			opcode++;
		// Items per blend come from the opcode: 14 blends 1, 15 blends 2, 16 blends 3, 17 blends
		// 4, and 18, bumped to 19, blends 6.
		case 14:
		case 15:
		case 16:
		case 17: {
			int itemCount = opcode - 14 + 1;
			if (blendCount == 0)
				return;
			blendAxes(blendValues, blendCount, itemCount, stackDepth);
			// blendAxes folds the per-master deltas into the base values, so those deltas are
			// dropped: 2 items over 3 masters removes 4 entries.
			stackDepth -= itemCount * (blendCount - 1);
			break;
		}
		// Copies all blend weights into transientStore starting at the popped index, skipping the
		// copy if it would run past the end.
		case 19: {
			int index = popInt();
			if (transientStore == null)
				transientStore = new int[stackLimit];
			if (index < 0 || index + blendValues.length > transientStore.length)
				break;
			for (int k = 0; k < blendValues.length; k++)
				transientStore[index + k] = blendValues[k];
			break;
		}
		case 20:
			operandStack[stackDepth - 2] += operandStack[stackDepth - 1];
			stackDepth--;
			break;
		case 21:
			operandStack[stackDepth - 2] -= operandStack[stackDepth - 1];
			stackDepth--;
			break;
		// Both operands are 16.16 fixed point: 131072 (2.0) times 98304 (1.5) over 65536 gives
		// 196608 (3.0).
		case 22:
			operandStack[stackDepth - 2] = (int) ((double) operandStack[stackDepth - 2]
					* operandStack[stackDepth - 1] / 65536.0);
			stackDepth--;
			break;
		// Fixed-point divide: 196608 (3.0) over 131072 (2.0) times 65536 gives 98304 (1.5); a zero
		// divisor goes through double division.
		case 23:
			operandStack[stackDepth - 2] = (int) (((double) operandStack[stackDepth - 2]) / operandStack[stackDepth - 1] * 65536.0);
			stackDepth--;
			break;
		// Pops index then value and stores the value at that index; an index outside the store is
		// ignored.
		case 24:
		case 26: {
			int j = operandStack[--stackDepth];
			int k = operandStack[--stackDepth];
			if (transientStore == null)
				transientStore = new int[stackLimit];
			if (j >= 0 && j < transientStore.length)
				transientStore[j] = k;
			break;
		}
		// Replaces the top index with the stored value, or 0 when the index is out of range.
		case 25: {
			int i1 = operandStack[--stackDepth];
			if (transientStore == null)
				transientStore = new int[stackLimit];
			operandStack[stackDepth++] = i1 >= 0 && i1 < transientStore.length ? transientStore[i1]
					: 0;
			break;
		}
		// Pops four values and pushes the third from the top when the second exceeds the top,
		// otherwise the fourth.
		case 27: {
			int j1 = operandStack[--stackDepth];
			int k1 = operandStack[--stackDepth];
			int l1 = operandStack[--stackDepth];
			int i2 = operandStack[--stackDepth];
			if (k1 > j1)
				operandStack[stackDepth++] = l1;
			else
				operandStack[stackDepth++] = i2;
			break;
		}
		case 28:
			pushRandom();
			break;
		case 29:
			operandStack[stackDepth] = operandStack[stackDepth - 1];
			stackDepth++;
			break;
		case 30: {
			int l = operandStack[stackDepth - 1];
			operandStack[stackDepth - 1] = operandStack[stackDepth - 2];
			operandStack[stackDepth - 2] = l;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reads itemCount base values followed by itemCount*(count-1) deltas ending at start; each
	 * base becomes base*weight0 plus (base+delta)*weight for each further master, rounded back
	 * from 16.16. With weights 32768, base 100 and delta 20: 3276800+3932160+32768, shifted right
	 * 16, gives 110.
	 */
	protected void blendAxes(int[] values, int count, int itemCount, int start) {
		start -= itemCount * count;
		int k = start + itemCount;
		for (int i1 = 0; i1 < itemCount; i1++) {
			int j1 = operandStack[start + i1] * blendValues[0];
			for (int l1 = 1; l1 < count; l1++)
				j1 += (operandStack[start + i1] + operandStack[k++])
						* values[l1];

			// Adding 32768 before the shift rounds half up instead of truncating.
			operandStack[start + i1] = j1 + 32768 >> 16;
		}

	}

	/**
	 * Runs one subroutine into path and sets savedIndex so the caller resumes its own stream after
	 * the call. Returns false when a CID charstring ends with endchar.
	 */
	protected boolean renderCharString(short[] streams, int subr, int index,
			int fdIndex, GeneralPath path, boolean useLocalSubrs)
			throws Exception {
		endchar = false;
		boolean result;
		// CID fonts read start and end offsets from the font dict's table, so subroutine n's data
		// spans entries n and n+1.
		if (cidKeyed) {
			int offsetSize = sdBytes[fdIndex];
			int mapEntry = subrMapOffsets[fdIndex] + offsetSize * subr;
			int start = readNumber(mapEntry, offsetSize);
			int end = readNumber(mapEntry + offsetSize, offsetSize);
			// An empty range draws nothing and counts as success.
			if (end - start > 0) {
				int hasLenIV = lenIVs[fdIndex] >= 0 ? 1 : 0;
				int entry = streamReader.loadCharString(start, end,
						lenIVs[fdIndex] >= 0,
						hasLenIV != 0 ? lenIVs[fdIndex] : 0);
				short[] decompressed = (short[]) glyphCache.blockAt(entry);
				// Slot 0 of the decoded block holds the length, so operators start at index 1.
				result = interpretCharString(decompressed, path, 1,
						decompressed[0] - 1, fdIndex, null);
				// After an endchar-style escape, one more escape is read from the decoded stream
				// at the caller's index.
				if (endchar)
					index = executeEscape((byte) -1, decompressed, index++,
							path);
			} else {
				result = true;
			}
			savedIndex = index;
		} else {
			int scannedIndex;
			if (useLocalSubrs)
				scannedIndex = localSubrCache[subr + subrBias];
			else
				scannedIndex = glyphOffsets[subr];
			// entries without the marker bit still have to be inflated
			if ((scannedIndex & 0x10000000) == 0) {
				// The inflated handle is written back, so a later call with the same number finds
				// it in the cache instead of decoding again.
				scannedIndex = readSubrOffset(scannedIndex);
				if (useLocalSubrs)
					localSubrCache[subr + subrBias] = scannedIndex;
				else
					glyphOffsets[subr] = scannedIndex;
			}

			short[] decompressedData = (short[]) glyphCache
					.blockAt(scannedIndex);
			int internalOffset = glyphCache.getOffset(scannedIndex);
			// Here too the block's first slot at its offset is the length and operators follow it;
			// this branch always reports success.
			interpretCharString(decompressedData, path,
					internalOffset + 1, decompressedData[internalOffset] - 1, 0,
					null);
			result = true;
			if (endchar)
				index = executeEscape((byte) -1, streams, index, path);
			savedIndex = index;
		}
		return result;
	}

	/**
	 * Runs one decoded charstring. Operator words sit from start to start+leftOver-1 and their
	 * operands follow in one block that j walks in order. Returns true when the stream runs out or
	 * on return, false on endchar or when a called subroutine fails.
	 */
	protected boolean interpretCharString(short[] streams, GeneralPath path,
			int start, int leftOver, int fdIndex, String glyphName)
			throws Exception {
		int i = start;
		int stemCount = 0;
		int j = i + leftOver;
		int stop = i + leftOver - 1;
		while (true) {
			// low six bits hold the operator, the top five bits the operand count
			short currentOp = streams[i];
			int opcode = currentOp & 0x3f;
			// Bits 6 to 10 carry an escape or sub-operator number used by opcodes 12, 34 and 36.
			int operandCount = currentOp >> 11 & 0x1f;
			for (int l1 = 0; l1 < operandCount; l1++)
				operandStack[stackDepth++] = streams[j++];

			curves: {
				switch (opcode) {
				// Horizontal stems: in Type 2 an odd count means a leading width, which blendCheck
				// removes; each remaining pair is one stem.
				case 1:
				case 18:
					blendCheck(stackDepth - 1);
					hintBaseY = operandStack[1];
					hintBaseX = operandStack[0];
					stemCount += stackDepth >> 1;
					stackDepth = 0;
					break curves;
				case 3:
				case 23:
					blendCheck(stackDepth - 1);
					savedY = operandStack[1];
					savedX = operandStack[0];
					stemCount += stackDepth >> 1;
					stackDepth = 0;
					break curves;
				// Vertical move, closing the open subpath first so the new point starts a separate
				// contour.
				case 4:
					blendCheck(1);
					currentY += operandStack[0];
					stackDepth = 0;
					if (!inFlex) {
						if (pathOpen) {
							path.closePath();
							pathOpen = false;
						}
						path.moveTo((short) currentX, (short) currentY);
					}
					break curves;
				// Operand pairs are dx, dy; each pair adds one line from the current point.
				case 5: {
					int l1 = 0;
					while (l1 < stackDepth) {
						currentX += operandStack[l1++];
						currentY += operandStack[l1++];
						path.lineTo((short) currentX, (short) currentY);
					}

					stackDepth = 0;
					pathOpen = true;
					break curves;
				}
				// Opcode 6 starts with an x step and 7 with a y step, then they alternate: 6 with
				// 10, 20, 30 moves x+10, y+20, x+30.
				case 6:
				case 7: {
					int l1 = 0;
					boolean vertical = opcode == 6;
					while (l1 < stackDepth) {
						if (vertical) {
							currentX += operandStack[l1++];
							path.lineTo((short) currentX, (short) currentY);
						} else {
							currentY += operandStack[l1++];
							path.lineTo((short) currentX, (short) currentY);
						}
						vertical = !vertical;
					}

					stackDepth = 0;
					pathOpen = true;
					break curves;
				}
				// These leave the switch without the label, so the shared curve code after it
				// draws from the stack.
				case 8:
				case 17:
				case 24:
					break;
				case 9:
					if (pathOpen) {
						path.closePath();
						pathOpen = false;
					}
					stackDepth = 0;
					break curves;
				// Pops the subroutine number; only 29 picks the local table, and the caller
				// continues from the index renderCharString saved.
				case 10:
				case 29:
				case 37:
					if (!renderCharString(streams, popInt(), i, fdIndex,
							path, opcode == 29))
						return false;
					i = savedIndex;
					break curves;
				case 11:
					return true;
				// 36 reaches escapes 32 and above; escape 63 past the last operator marks the end
				// of a subroutine instead of running an escape.
				case 12:
				case 36: {
					byte escape = (byte) (currentOp >> 6 & 0x1f);
					if (opcode == 36)
						escape += 32;
					if (i > stop && escape == 63) {
						endchar = true;
						return true;
					}
					i = executeEscape(escape, streams, i, path);
					break curves;
				}
				// Sets width and side bearing and puts the current point at the side bearing on
				// the baseline.
				case 13:
					glyphWidth = operandStack[1];
					currentX = sideBearing = operandStack[0];
					startY = 0;
					currentY = 0;
					stackDepth = 0;
					break curves;
				case 14:
					// In Type 2, four operands mean an accented glyph built by escape 6, with the
					// default width unless a width was already read; other counts above one first
					// strip a leading width.
					if (encodingType == TYPE_TWO) {
						if (stackDepth > 1) {
							if (stackDepth == 4) {
								if (!widthRead) {
									glyphWidth = defaultWidthXs[fdIndex];
									glyphWidthY = 0;
									sideBearing = defaultSideBearingXs[fdIndex];
									startY = 0;
								}
							} else {
								blendCheck(stackDepth - 1);
							}
							executeEscape((byte) 6, streams, i, path);
						} else {
							blendCheck(stackDepth - 1);
						}
					}
					if (pathOpen) {
						path.closePath();
						pathOpen = false;
					}
					stackDepth = 0;
					// Returning false makes every subroutine level above stop too.
					return false;
				// Unlike the other moves, this adds sideBearing to x.
				case 15:
					blendCheck(2);
					currentX += operandStack[0] + sideBearing;
					currentY += operandStack[1];
					operandStack[7] = operandStack[1];
					if (!inFlex) {
						if (pathOpen) {
							path.closePath();
							pathOpen = false;
						}
						path.moveTo((short) currentX, (short) currentY);
					}
					stackDepth = 0;
					break curves;
				// The blend count comes from the stack top, and that many blended values stay
				// after their deltas are dropped.
				case 16: {
					int count = popInt();
					blendAxes(blendValues, blendCount, count, stackDepth);
					stackDepth -= count;
					break curves;
				}
				case 19:
					if (stackDepth != 0)
						stemCount += stackDepth >> 1;
					stackDepth = 0;
					break curves;
				// An odd count means the first operand is a width relative to the nominal width;
				// escape 7 then records it with zero side bearing. An even count takes the default
				// width unless one was already read.
				case 20:
					if (stackDepth != 0 && encodingType == TYPE_TWO) {
						if ((1 & stackDepth) != 0) {
							operandStack[2] = operandStack[0]
									+ nominalWidthXs[fdIndex];
							operandStack[0] = 0;
							operandStack[1] = 0;
							operandStack[3] = 0;
							stackDepth = 4;
							i = executeEscape((byte) 7, null, i, path);
						} else if (!widthRead) {
							operandStack[2] = defaultWidthXs[fdIndex];
							operandStack[0] = 0;
							operandStack[1] = 0;
							operandStack[3] = 0;
							stackDepth = 4;
							i = executeEscape((byte) 7, streams, i, path);
						}
					}
					stackDepth = 0;
					break curves;
				case 21:
					blendCheck(2);
					currentY += operandStack[1];
					currentX += operandStack[0];
					stackDepth = 0;
					if (!inFlex) {
						if (pathOpen) {
							path.closePath();
							pathOpen = false;
						}
						path.moveTo((short) currentX, (short) currentY);
					}
					break curves;
				case 22:
					blendCheck(1);
					currentX += operandStack[0];
					stackDepth = 0;
					if (!inFlex) {
						if (pathOpen) {
							path.closePath();
							pathOpen = false;
						}
						path.moveTo((short) currentX, (short) currentY);
					}
					break curves;
				case 25:
					// lines first, the last six operands form the closing curve
					for (int l2 = 0; l2 < stackDepth - 6; l2 += 2) {
						currentX += operandStack[l2];
						currentY += operandStack[l2 + 1];
						path.lineTo((short) currentX, (short) currentY);
					}
					// The last six operands are moved down to 0..5, so the shared curve code draws
					// them as one curve.
					for (int l2 = 0; l2 < 6; l2++)
						operandStack[l2] = operandStack[l2 + stackDepth - 6];
					stackDepth = 6;
					break;
				case 26: {
					int verticalCurveEnd = stackDepth;
					int n2 = 0;
					while (n2 < verticalCurveEnd) {
						int x1, y1, x2, y2, y3;
						// An odd remaining count means this curve starts with an extra dx before
						// the four usual values; the curve ends at x2 with its last point straight
						// below or above.
						if ((verticalCurveEnd - n2 & 1) != 0) {
							x1 = operandStack[n2] + currentX;
							y1 = operandStack[n2 + 1] + currentY;
							x2 = operandStack[n2 + 2] + x1;
							y2 = operandStack[n2 + 3] + y1;
							y3 = operandStack[n2 + 4] + y2;
						} else {
							x1 = currentX;
							y1 = operandStack[n2] + currentY;
							x2 = operandStack[n2 + 1] + x1;
							y2 = operandStack[n2 + 2] + y1;
							y3 = operandStack[n2 + 3] + y2;
						}
						currentX = x2;
						currentY = y3;
						path.curveTo((short) x1, (short) y1, (short) x2,
								(short) y2, (short) x2, (short) y3);
						if ((verticalCurveEnd - n2 & 1) != 0) {
							n2 += 5;
							continue;
						}
						n2 += 4;
					}

					stackDepth = 0;
					pathOpen = true;
					break curves;
				}
				case 27: {
					int horizontalCurveEnd = stackDepth;
					for (int i3 = 0; i3 < horizontalCurveEnd; i3 += 4) {
						int y1;
						// An odd count means one leading dy, applied only to the first curve; its
						// end point shares y2.
						if ((horizontalCurveEnd - i3 & 1) != 0) {
							y1 = operandStack[0] + currentY;
							i3++;
						} else {
							y1 = currentY;
						}
						int x1 = operandStack[i3] + currentX;
						int x2 = operandStack[i3 + 1] + x1;
						int y2 = operandStack[i3 + 2] + y1;
						int x3 = operandStack[i3 + 3] + x2;
						currentX = x3;
						currentY = y2;
						path.curveTo((short) x1, (short) y1, (short) x2,
								(short) y2, (short) x3, (short) y2);
					}

					stackDepth = 0;
					pathOpen = true;
					break curves;
				}
				// Curves alternate between starting tangent horizontal and vertical; 31 starts
				// horizontal. When exactly five operands remain, the fifth shifts the last end
				// point along the other axis.
				case 30:
				case 31: {
					boolean horizontal = opcode != 30;
					for (int n2 = 0; n2 <= stackDepth - 4; n2 += 4) {
						int x1, y1, x2, y2, x3, y3;
						if (horizontal) {
							x1 = operandStack[n2] + currentX;
							y1 = currentY;
							x2 = operandStack[n2 + 1] + x1;
							y2 = operandStack[n2 + 2] + y1;
							y3 = operandStack[n2 + 3] + y2;
							x3 = x2;
							if (n2 + 5 == stackDepth)
								x3 += operandStack[n2 + 4];
							horizontal = false;
						} else {
							x1 = currentX;
							y1 = operandStack[n2] + currentY;
							x2 = operandStack[n2 + 1] + x1;
							y2 = operandStack[n2 + 2] + y1;
							x3 = operandStack[n2 + 3] + x2;
							y3 = y2;
							if (n2 + 5 == stackDepth)
								y3 += operandStack[n2 + 4];
							horizontal = true;
						}
						currentX = x3;
						currentY = y3;
						path.curveTo((short) x1, (short) y1, (short) x2,
								(short) y2, (short) x3, (short) y3);
					}

					stackDepth = 0;
					pathOpen = true;
					break curves;
				}
				// Joins two words into 32 bits: high 1 and low 0x8000 give 0x18000, which is 98304
				// (1.5 in 16.16).
				case 33: {
					int low = operandStack[stackDepth - 2] & 0xffff;
					int high = operandStack[stackDepth - 1];
					stackDepth--;
					operandStack[stackDepth - 1] = (high << 16) + low;
					break curves;
				}
				case 34:
					executeOperator(currentOp >> 6 & 0x1f, currentOp >> 11,
							path);
					break curves;
				default:
					break curves;
				}
				// Turns six coordinates given from the side bearing origin into deltas, so the
				// loop below puts x at value plus sideBearing and y at value.
				if (opcode == 17) {
					operandStack[5] -= operandStack[3];
					operandStack[4] -= operandStack[2];
					operandStack[3] -= operandStack[1];
					operandStack[2] -= operandStack[0];
					operandStack[1] -= currentY;
					operandStack[0] += sideBearing - currentX;
				}
				// Each group of six relative values forms one curve chained from the current
				// point.
				for (int k3 = 0; k3 <= stackDepth - 6; k3 += 6) {
					operandStack[k3] += currentX;
					operandStack[k3 + 1] += currentY;
					operandStack[k3 + 2] += operandStack[k3];
					operandStack[k3 + 3] += operandStack[k3 + 1];
					operandStack[k3 + 4] += operandStack[k3 + 2];
					operandStack[k3 + 5] += operandStack[k3 + 3];
					currentX = operandStack[k3 + 4];
					currentY = operandStack[k3 + 5];
					path.curveTo((short) operandStack[k3],
							(short) operandStack[k3 + 1],
							(short) operandStack[k3 + 2],
							(short) operandStack[k3 + 3],
							(short) operandStack[k3 + 4],
							(short) operandStack[k3 + 5]);
					// Two extra values after the last full group add a closing line: eight
					// operands draw one curve and then one line.
					if (stackDepth == k3 + 8) {
						currentX += operandStack[k3 + 6];
						currentY += operandStack[k3 + 7];
						path.lineTo((short) currentX, (short) currentY);
					}
				}

				stackDepth = 0;
				pathOpen = true;
			}
			if (i >= stop)
				return true;
			i++;
		}
	}

	/**
	 * Any failure while drawing returns null instead of a partial glyph; the side bearing and
	 * width come from fields the interpreter set.
	 */
	@Override
	public GlyphShape getGlyph(int charKey) throws IOException {
		try {
			GlyphShape glyph = new GlyphShape();
			GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			drawGlyph(charKey, path);
			glyph.setPath(path);
			glyph.setSideBearing((short) sideBearing);
			glyph.setWidth((short) glyphWidth);
			return glyph;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Runs one escape and returns the stream index to continue from. Code -1 means the escape
	 * number is read from streams[i], which advances i.
	 */
	protected int executeEscape(byte code, short[] streams, int i,
			GeneralPath path) throws Exception {
		int escOp = code == -1 ? streams[i++] : code;
		switch (escOp) {
		case 0:
			stackDepth = 0;
			break;
		// Three stem hints saved without drawing.
		case 1:
			savedX = operandStack[0];
			savedY = operandStack[1];
			hintExtra1 = operandStack[2];
			hintExtra2 = operandStack[3];
			hintExtra3 = operandStack[4];
			hintExtra4 = operandStack[5];
			stackDepth = 0;
			break;
		case 2:
			hintBaseX = operandStack[0];
			hintBaseY = operandStack[1];
			hintX2 = operandStack[2];
			hintY2 = operandStack[3];
			hintX3 = operandStack[4];
			hintY3 = operandStack[5];
			stackDepth = 0;
			break;
		// Boolean and: pushes 1 only when both popped values are non-zero.
		case 3: {
			int and = popInt();
			int ne = popInt();
			if (and != 0 && ne != 0)
				pushInt(1);
			else
				pushInt(0);
			break;
		}
		case 4: {
			int or = popInt();
			int eq = popInt();
			if (or == 0 && eq == 0)
				pushInt(0);
			else
				pushInt(1);
			break;
		}
		case 5: {
			int not = popInt();
			if (not == 0)
				pushInt(1);
			else
				pushInt(0);
			break;
		}
		case 6: {
			// accented character built from a base and an accent glyph
			int asb;
			int adx;
			int ady;
			int bchar;
			int achar;
			// Type 2 with four operands has no accent side bearing, so asb is 0.
			if (encodingType == TYPE_TWO && stackDepth == 4) {
				asb = 0;
				adx = operandStack[0];
				ady = operandStack[1];
				bchar = operandStack[2];
				achar = operandStack[3];
			} else {
				asb = operandStack[0];
				adx = operandStack[1];
				ady = operandStack[2];
				bchar = operandStack[3];
				achar = operandStack[4];
			}
			// Base and accent codes are looked up in StandardEncoding to get the characters drawn.
			Encoding standard = Encoding.forName("StandardEncoding");
			char basechar = standard.getUnicode((char) bchar);
			char accentchar = standard.getUnicode((char) achar);
			stackDepth = 0;
			drawGlyphAt(basechar, path, 0, 0);
			int w = glyphWidth;
			// The accent is placed relative to the side bearing the base glyph set and shifted by
			// the asb it was designed with.
			drawGlyphAt(accentchar, path, adx + sideBearing - asb, ady + startY);
			// The accent's drawing overwrites glyphWidth, so the wider of the two widths is kept.
			glyphWidth = Math.max(glyphWidth, w);
			break;
		}
		// Sets side bearing, start y, width and width y in one go, and marks the width read so
		// later width checks skip it.
		case 7:
			widthRead = true;
			glyphWidthY = operandStack[3];
			glyphWidth = operandStack[2];
			startY = operandStack[1];
			currentY = operandStack[1];
			sideBearing = operandStack[0];
			currentX = operandStack[0];
			sideBearing = currentX;
			startY = currentY;
			stackDepth = 0;
			break;
		// Copies count entries from transientStore into one of the four matrix rows, only when
		// every index is in range.
		case 8: {
			int count = popInt();
			int from = popInt();
			int to = popInt();
			int row = popInt();
			if (row >= 0 && row < 4 && count >= 0 && from >= 0
					&& transientStore != null && transientMatrix[row] != null
					&& from + count <= transientStore.length && to >= 0
					&& to + count <= transientMatrix[row].length) {
				for (int k = 0; k < count; k++)
					transientMatrix[row][to + k] = transientStore[from + k];
			}
			break;
		}
		case 9:
			pushInt(Math.abs(popInt()));
			break;
		case 10:
			pushInt(popInt() + popInt());
			break;
		case 11: {
			int j2 = popInt();
			pushInt(popInt() - j2);
			break;
		}
		// Integer division that truncates toward zero; the divisor is popped first.
		case 12:
		case 25: {
			int l2 = popInt();
			pushInt(popInt() / l2);
			break;
		}
		// Copies the start of a matrix row into transientStore at the given position, after the
		// same range checks.
		case 13: {
			int count = popInt();
			int to = popInt();
			int row = popInt();
			if (row >= 0 && row < 4 && count >= 0 && to >= 0
					&& transientStore != null && transientMatrix[row] != null
					&& to + count <= transientStore.length
					&& count <= transientMatrix[row].length) {
				for (int k = 0; k < count; k++)
					transientStore[to + k] = transientMatrix[row][k];
			}
			break;
		}
		case 14:
			pushInt(-popInt());
			break;
		case 15:
			if (popInt() == popInt())
				pushInt(1);
			else
				pushInt(0);
			break;
		// Java evaluates arguments left to right, so the other-subroutine number is popped before
		// the count.
		case 16:
			executeOperator(popInt(), popInt(), path);
			break;
		case 18:
			stackDepth--;
			break;
		case 19:
			Logger.global.info("escSETWV not implemented");
			break;
		// The index is 16.16 fixed point, so 131072 addresses entry 2.
		case 20: {
			int k4 = operandStack[--stackDepth];
			int i5 = operandStack[--stackDepth];
			int index = (int) (k4 / 65536.0);
			if (transientStore == null)
				transientStore = new int[stackLimit];
			if (index >= 0 && index < transientStore.length)
				transientStore[index] = i5;
			break;
		}
		case 21: {
			int l4 = (int) (operandStack[--stackDepth] / 65536.0);
			if (transientStore == null)
				transientStore = new int[stackLimit];
			operandStack[stackDepth++] = l4 >= 0 && l4 < transientStore.length ? transientStore[l4]
					: 0;
			break;
		}
		// Pops four values and pushes the first when the third is at most the fourth, otherwise
		// the second.
		case 22: {
			int v2 = popInt();
			int v1 = popInt();
			int s2 = popInt();
			int s1 = popInt();
			if (v1 <= v2)
				pushInt(s1);
			else
				pushInt(s2);
			break;
		}
		case 23:
			pushRandom();
			break;
		case 24:
			pushInt(popInt() * popInt());
			break;
		case 26:
			pushInt((int) Math.sqrt(popInt()));
			break;
		case 27:
			pushInt(operandStack[stackDepth - 1]);
			break;
		case 28: {
			int l6 = operandStack[stackDepth - 1];
			operandStack[stackDepth - 1] = operandStack[stackDepth - 2];
			operandStack[stackDepth - 2] = l6;
			break;
		}
		// Replaces the top n with the entry n places below the one beneath it; a negative n counts
		// as 0, and a position below the stack gives 0.
		case 29: {
			int i7 = operandStack[stackDepth - 1];
			if (i7 < 0)
				i7 = 0;
			int src = (stackDepth - 2) - i7;
			operandStack[stackDepth - 1] = src >= 0 ? operandStack[src] : 0;
			break;
		}
		case 30: {
			// roll the top elements of the stack
			int gaps = popInt();
			int count = popInt();
			if (count <= 0 || count > stackDepth)
				break;
			int limit = stackDepth - count;
			int k3 = limit;
			int cur = operandStack[k3];
			// A negative shift is brought into 0..count-1; elements a b c with count 3 and shift 1
			// end as b c a.
			int step = gaps % count;
			if (step < 0)
				step += count;
			int next = step;
			do {
				operandStack[k3] = operandStack[limit + next];
				k3 = limit + next;
				next += step;
				if (next >= count)
					next -= count;
			} while (next != 0);
			operandStack[k3] = cur;
			break;
		}
		case 33:
			currentY = popInt();
			currentX = popInt();
			stackDepth = 0;
			break;
		// Horizontal flex: endpoints share the current y and the middle points share the y offset
		// by operandStack[2].
		case 34:
			pathYs[2] = pathYs[7] = pathYs[8] = currentY;
			pathYs[3] = pathYs[4] = pathYs[6] = currentY + operandStack[2];
			pathXs[8] = operandStack[6] + (pathXs[7] = operandStack[5]
					+ (pathXs[6] = operandStack[4] + (pathXs[4] = operandStack[3]
							+ (pathXs[3] = operandStack[1] + (pathXs[2] = operandStack[0]
									+ currentX)))));
			finishCurve();
			inFlex = false;
			pathOpen = true;
			break;
		// General flex: six relative pairs give points 2 to 8 in order.
		case 35:
			pathXs[8] = operandStack[10] + (pathXs[7] = operandStack[8]
					+ (pathXs[6] = operandStack[6] + (pathXs[4] = operandStack[4]
							+ (pathXs[3] = operandStack[2] + (pathXs[2] = operandStack[0]
									+ currentX)))));
			pathYs[8] = operandStack[11] + (pathYs[7] = operandStack[9]
					+ (pathYs[6] = operandStack[7] + (pathYs[4] = operandStack[5]
							+ (pathYs[3] = operandStack[3] + (pathYs[2] = operandStack[1]
									+ currentY)))));
			finishCurve();
			inFlex = false;
			pathOpen = true;
			break;
		// Flex whose end returns to the starting y, with separate y offsets for the two halves.
		case 36: {
			pathYs[8] = currentY;
			int y = operandStack[3] + (pathYs[2] = operandStack[1] + currentY);
			pathYs[3] = y;
			pathYs[4] = y;
			pathYs[6] = y;
			pathYs[7] = operandStack[7] + y;
			pathXs[8] = operandStack[8] + (pathXs[7] = operandStack[6]
					+ (pathXs[6] = operandStack[5] + (pathXs[4] = operandStack[4]
							+ (pathXs[3] = operandStack[2] + (pathXs[2] = operandStack[0]
									+ currentX)))));
			finishCurve();
			inFlex = false;
			pathOpen = true;
			break;
		}
		case 37:
			pathXs[7] = operandStack[8] + (pathXs[6] = operandStack[6]
					+ (pathXs[4] = operandStack[4] + (pathXs[3] = operandStack[2]
							+ (pathXs[2] = operandStack[0] + currentX))));
			pathYs[7] = operandStack[9] + (pathYs[6] = operandStack[7]
					+ (pathYs[4] = operandStack[5] + (pathYs[3] = operandStack[3]
							+ (pathYs[2] = operandStack[1] + currentY))));
			// Whichever axis moved more carries the last operand: a larger x travel puts the end
			// at the start y; otherwise it returns to the start x.
			if (Math.abs(pathXs[7] - currentX) > Math.abs(pathYs[7] - currentY)) {
				pathXs[8] = pathXs[7] + operandStack[10];
				pathYs[8] = currentY;
			} else {
				pathXs[8] = currentX;
				pathYs[8] = pathYs[7] + operandStack[10];
			}
			finishCurve();
			inFlex = false;
			pathOpen = true;
			break;
		default:
			break;
		}
		return i;
	}

	/**
	 * Takes a Type 2 width from the stack when it holds exactly one more operand than the operator
	 * uses, shifting the rest down: rmoveto with 3 operands takes the first as width and leaves 2.
	 */
	protected void blendCheck(int count) {
		if (stackDepth == count + 1 && stackDepth > 0 && encodingType == TYPE_TWO
				&& !widthRead) {
			glyphWidth = operandStack[0];
			for (int i = 0; i < stackDepth - 1; i++)
				operandStack[i] = operandStack[i + 1];

			stackDepth--;
			widthRead = true;
			return;
		}
	}

	/**
	 * Picks a blend instance and sets defaultWidth and nominalWidth. Any exception drops the
	 * remaining steps, but initialized is set either way.
	 */
	public void setInstance(int defw, int xmin, int xmax, int xmissing,
			double scale, int glyphSize) throws Exception {
		try {
			double weight = 0.0;
			// Below xmax the weight runs from 0 to 0.5, above it from 0.5 to 1: xmin 100, xmax
			// 300, xmissing 500 and defw 400 give 0.5+0.5*100/200 = 0.75.
			if (defw != 0) {
				if (defw < xmin)
					defw = xmin;
				else if (defw > xmissing)
					defw = xmissing;
				if (defw <= xmax)
					weight = 0.5 * (defw - xmin) / (xmax - xmin);
				else
					weight = 0.5 + 0.5 * (defw - xmax) / (xmissing - xmax);
			} else {
				defw = -1;
				// With no width given, sizes 1 to 7 map to fixed weights and other sizes keep 0.
				switch (glyphSize) {
				case 1:
					weight = 0.0;
					break;
				case 2:
					weight = 0.1;
					break;
				case 3:
					weight = 0.2;
					break;
				case 4:
					weight = 0.35;
					break;
				case 5:
					weight = 0.5;
					break;
				case 6:
					weight = 0.75;
					break;
				case 7:
					weight = 1.0;
					break;
				default:
					break;
				}
			}
			// The axis limits come from the first value of the min and max vectors at index 1.
			if (axisRanges != null) {
				Vector rangeVector = (Vector) axisRanges.elementAt(1);
				Vector minVector = (Vector) rangeVector.elementAt(0);
				Vector maxVector = (Vector) rangeVector.elementAt(1);
				axisMin = ((Integer) minVector.elementAt(0)).intValue();
				axisMax = ((Integer) maxVector.elementAt(0)).intValue();
				axisRange = axisMax - axisMin;
			}
			// Two masters: the first uses the width-derived weight and applyBlend sets the second
			// from the axis value.
			masterCount = 2;
			masterWeights = new double[masterCount];
			masterWeights[0] = weight;
			if (masterDesigns != null) {
				blendValues = new int[masterDesigns.size()];
				applyBlend((int) (600.0 * scale));
			}
			if (designAxes != null) {
				defaultWidth = (int) computeWidth(designAxes);
				nominalWidth = (int) computeWidth(blendDefaults);
			} else {
				defaultWidth = defw;
				nominalWidth = defw;
			}
		} catch (Exception ex) {
			return;
		} finally {
			initialized = true;
		}
	}

	/**
	 * Pushes a value in 0..65535, creating the generator on first use.
	 */
	protected void pushRandom() {
		if (random == null)
			random = new Random();
		operandStack[stackDepth++] = random.nextInt() & 0xffff;
	}

	/**
	 * Completes the flex points: point 0 takes x from point 8 and y from point 4 when the end
	 * moved more vertically, otherwise x from point 4 and y from point 8. Point 1 repeats 0, point
	 * 5 repeats 4, and point 8 becomes the current point and point 9.
	 */
	protected void finishCurve() {
		if (Math.abs(pathXs[8] - currentX) < Math.abs(pathYs[8] - currentY)) {
			pathXs[0] = pathXs[8];
			pathYs[0] = pathYs[4];
		} else {
			pathXs[0] = pathXs[4];
			pathYs[0] = pathYs[8];
		}
		pathXs[1] = pathXs[0];
		pathYs[1] = pathYs[0];
		pathXs[5] = pathXs[4];
		pathYs[5] = pathYs[4];
		currentX = pathXs[9] = pathXs[8];
		currentY = pathYs[9] = pathYs[8];
		stackDepth = 0;
	}

	/**
	 * Copies the top slot of both stacks, so an object on top stays an object.
	 */
	protected void duplicateTop() {
		objectStack[stackDepth] = objectStack[stackDepth - 1];
		operandStack[stackDepth] = operandStack[stackDepth - 1];
		stackDepth++;
	}

	protected void swapTop() {
		int i = operandStack[stackDepth - 1];
		Object object = objectStack[stackDepth - 1];
		operandStack[stackDepth - 1] = operandStack[stackDepth - 2];
		objectStack[stackDepth - 1] = objectStack[stackDepth - 2];
		operandStack[stackDepth - 2] = i;
		objectStack[stackDepth - 2] = object;
	}

	protected void drawGlyph(int charKey, GeneralPath path) throws Exception {
		drawGlyphAt(charKey, path, 0, 0);
	}

	public abstract void drawGlyphAt(int charKey, GeneralPath path, int x,
			int y) throws Exception;

	public int getFontType() {
		return fontType;
	}

	/**
	 * A missing key gives the default; a stored value must be an Integer or the cast throws.
	 */
	protected int getIntOption(CMapRegistry dict, String key, int defaultValue) {
		Object value = dict.get(key);
		if (value != null)
			return (Integer) value;
		return defaultValue;
	}

	/**
	 * Floats are rounded to the nearest int; anything else must be an Integer.
	 */
	protected int toInt(Object value) {
		if (value instanceof Float)
			return Math.round(((Float) value).floatValue());
		return (Integer) value;
	}

	@Override
	public int getFormat() {
		return BaseFontParser.FORMAT_CHARSTRING;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Turns the lexer's current token into a value: names and byte tokens as names, numbers boxed,
	 * strings as strings; end of data and unknown types give null.
	 */
	protected Object readOperand() throws Exception {
		switch (tokenReader.getType()) {
		case Type1Lexer.TYPE_BYTES:
			return tokenReader.getName();
		case Type1Lexer.TYPE_INT:
			return new Integer(tokenReader.getInteger());
		case Type1Lexer.TYPE_REAL:
			return new Float(tokenReader.getFloat());
		case Type1Lexer.TYPE_NAME:
			return tokenReader.getName();
		case Type1Lexer.TYPE_STRING:
			return tokenReader.getString();
		case Type1Lexer.EOF:
			return null;
		default:
			return null;
		}
	}

	/**
	 * Inflates the default glyph on first use and keeps the handle, except raw fonts, which use
	 * the stored value unchanged.
	 */
	protected int getGlyphIndex() {
		if ((defaultGlyphIndex & 0x10000000) == 0) {
			if (fontType == BaseFontParser.FONT_TYPE_RAW)
				return defaultGlyphIndex;
			defaultGlyphIndex = readSubrOffset(defaultGlyphIndex);
		}
		return defaultGlyphIndex;
	}

	public int getNominalWidth() {
		return nominalWidth;
	}

	public int getHintWidth() {
		return sideBearing;
	}

	public int getDefaultWidth() {
		return defaultWidth;
	}

	protected float toFloat(Object value) {
		if (value instanceof Float)
			return (Float) value;
		return ((Integer) value).intValue();
	}

	/**
	 * Maps a code through the triples set by setEncoding and draws the glyph with fontProgram's
	 * font. The first matching range wins and false means no range holds the code.
	 */
	protected boolean drawFromEncoding(int code, GeneralPath path, int x, int y)
			throws Exception {
		// codeMap holds triples of (first glyph, last glyph, first code)
		for (int i = 0; i < codeMap.length; i += 3) {
			char firstCode = codeMap[i + 2];
			int span = codeMap[i + 1] - codeMap[i];
			// Triple (10, 20, 65) covers codes 65 to 75, so code 70 draws glyph 70-65+10 = 15.
			if (code >= firstCode && code <= firstCode + span) {
				int glyph = code - firstCode + codeMap[i];
				((CharStringFont) fontProgram.getFont()).drawGlyphAt(glyph,
						path, x, y);
				return true;
			}
		}
		return false;
	}

	/**
	 * Little-endian: bytes 0x34, 0x12 give 0x1234.
	 */
	protected int readShortLE(byte[] data, int offset) {
		return data[offset] & 0xff | (data[offset + 1] & 0xff) << 8;
	}

	public int getFontIndex() {
		return fontIndex;
	}

	/**
	 * Sets the fixed capacities: 50-entry stacks, 24 argument slots, 16 blend weights and a
	 * 4096-entry buffer that holds one decoded charstring.
	 */
	protected void initialize() {
		bbox = new Rectangle();
		fontLoaded = false;
		initialized = false;
		cacheEnabled = false;
		operandStack = new int[50];
		objectStack = new Object[50];
		stackDepth = 0;
		hintCount = 0;
		fontType = BaseFontParser.FONT_TYPE_DEFAULT;
		encoding = null;
		axisRanges = null;
		masterDesigns = null;
		argStack = new int[24];
		savedStackIndex = 0;
		widthRead = false;
		pathXs = new int[10];
		pathYs = new int[10];
		pathIndex = 0;
		inFlex = false;
		blendValues = new int[16];
		blendCount = 0;
		random = null;
		stackLimit = 32;
		transientMatrix = new int[4][];
		defaultWidth = -1;
		nominalWidth = -1;
		scratchBuffer = new short[4096];
		endchar = false;
		masterWeights = null;
		fontIndex = 0;
		cmapLimit = 8720;
		lastSubrIndex = -1;
		lastGlyphId = -1;
		totalBytes = 0;
		maxBytes = 0;
		bytesRead = 0;
	}

	/**
	 * Draws a square from 250 to 750 and, inside it, one inset by defaultWidth on each side: a
	 * defaultWidth of 50 gives an inner square from 300 to 700.
	 */
	protected void drawSquare(GeneralPath path) {
		path.moveTo(250.0F, 250.0F);
		path.lineTo(750.0F, 250.0F);
		path.lineTo(750.0F, 750.0F);
		path.lineTo(250.0F, 750.0F);
		path.closePath();
		path.moveTo((short) (250 + defaultWidth), (short) (250 + defaultWidth));
		path.lineTo((short) (750 - defaultWidth), (short) (250 + defaultWidth));
		path.lineTo((short) (750 - defaultWidth), (short) (750 - defaultWidth));
		path.lineTo((short) (250 + defaultWidth), (short) (750 - defaultWidth));
		path.closePath();
	}

	protected void resetStackIndex() {
		savedStackIndex = 0;
	}

	protected void resetHintCount() {
		hintCount = 0;
	}

	/**
	 * Clears the current point, widths, hints and the open-path flag, which the interpreter only
	 * ever adds to or sets once, so it runs before each new glyph.
	 */
	protected void resetRenderState() {
		resetStackIndex();
		stackDepth = 0;
		pathOpen = false;
		currentX = currentY = sideBearing = startY = glyphWidth = glyphWidthY = hintBaseX = hintBaseY = hintX2 = hintY2 = hintX3 = hintY3 = savedX = savedY = hintExtra1 = hintExtra2 = hintExtra3 = hintExtra4 = 0;
		widthRead = false;
	}

	protected void createCache() {
		glyphCache = new PagedByteStream(500);
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * argStack is a separate 24-entry LIFO indexed by savedStackIndex, independent of stackDepth.
	 */
	protected void pushArgIndex(int index) {
		argStack[savedStackIndex++] = index;
	}

	/**
	 * Clearing the object slot marks the entry as an int for popObject.
	 */
	protected void pushInt(int i) {
		objectStack[stackDepth] = null;
		operandStack[stackDepth++] = i;
	}

	/**
	 * Integers are unboxed into operandStack; any other value, null included, goes to objectStack.
	 */
	protected void pushObject(Object object) {
		if (object instanceof Integer) {
			objectStack[stackDepth] = null;
			operandStack[stackDepth++] = ((Integer) object).intValue();
		} else {
			objectStack[stackDepth++] = object;
		}
	}

	protected void pushFloat(float f) {
		objectStack[stackDepth++] = new Float(f);
	}

	protected int popArgIndex() {
		return argStack[--savedStackIndex];
	}

	/**
	 * Returns null on an empty stack; the top object must be a CMapRegistry or the cast throws.
	 */
	protected CMapRegistry popFont() {
		if (stackDepth == 0)
			return null;
		return (CMapRegistry) objectStack[--stackDepth];
	}

	protected int popInt() {
		return operandStack[--stackDepth];
	}

	/**
	 * Boxes an int slot so callers get one type back; returns null on an empty stack.
	 */
	protected Object popObject() {
		if (stackDepth < 1)
			return null;
		if (objectStack[stackDepth - 1] == null)
			return new Integer(operandStack[--stackDepth]);
		else
			return objectStack[--stackDepth];
	}

	protected float popFloat() {
		return ((Float) objectStack[--stackDepth]).floatValue();
	}

	protected short popShort() {
		return (short) operandStack[--stackDepth];
	}

	protected String popString() {
		return (String) objectStack[--stackDepth];
	}

	public void setVertical(boolean vertical) {
		cidMode = vertical;
	}

	protected Vector popVector() {
		return (Vector) objectStack[--stackDepth];
	}

	/**
	 * Sets masterWeights[1] from the clamped axis position and gives each master design the
	 * product of w or 1-w over both masters. With weights 0.25 and 0.5, design (1, 0) gets
	 * 0.25*0.5 = 0.125, stored as 8192.
	 */
	protected void applyBlend(int value) {
		double inter[] = new double[blendValues.length];
		for (int i1 = blendValues.length; i1-- > 0;)
			inter[i1] = blendValues[i1];

		// Values outside the axis limits are clamped to them before normalising.
		if (value < axisMin)
			value = (int) axisMin;
		else if (value > axisMax)
			value = (int) axisMax;
		masterWeights[1] = (value - axisMin) / axisRange;
		// Entries past masterDesigns.size() keep the old weights copied into inter.
		for (int i1 = 0; i1 < masterDesigns.size(); i1++) {
			inter[i1] = 1.0;
			Vector weightVector = (Vector) masterDesigns.elementAt(i1);
			for (int i2 = 0; i2 < masterCount; i2++)
				if (Math.round(((Integer) weightVector.elementAt(i2))
						.intValue()) == 1)
					inter[i1] *= masterWeights[i2];
				else
					inter[i1] *= 1.0 - masterWeights[i2];

		}

		for (int i2 = blendValues.length; i2-- > 0;)
			blendValues[i2] = (int) (inter[i2] * 65536.0);

	}

	public void setDefaultWidth(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

	public void setNominalWidth(int nominalWidth) {
		this.nominalWidth = nominalWidth;
	}

	/**
	 * Decodes one encoded charstring into scratchBuffer after skipping the lenIV bytes and stores
	 * the result in the glyph cache, returning its handle. The byte counters only record totals
	 * and the largest entry.
	 */
	protected int inflateStream(byte[] data, int length, int offset) {
		int numberOfBytes = 0;
		totalBytes += length;
		if (maxBytes < length)
			maxBytes = length;
		numberOfBytes = StreamDecoder.decode(data, length - lenIVUsed[0],
				offset + lenIVUsed[0], scratchBuffer, 0, fontType);
		bytesRead += numberOfBytes;
		return storeGlyph(scratchBuffer, numberOfBytes);
	}

	/**
	 * Drops the top bits to get the byte offset, then reads the two-byte length in front of the
	 * data.
	 */
	protected int readSubrOffset(int subr) {
		subr &= 0xfffffff;
		int length = readShortLE(charStrings, subr);
		subr += 2;
		return inflateStream(charStrings, length, subr);
	}

	/**
	 * Allocates a cache block of the decoded length and copies the words in at the block's offset;
	 * the handle returned is what glyphOffsets and localSubrCache store.
	 */
	protected int storeGlyph(short[] data, int length) {
		int i = glyphCache.allocate(length, 0x10000000);
		int j = glyphCache.getOffset(i);
		System.arraycopy(data, 0, (short[]) glyphCache.blockAt(i), j, length);
		return i;
	}

	public void setEncoding(FontProgram font, char encoding[]) {
		fontProgram = font;
		codeMap = encoding;
	}

	/**
	 * Reads one value after the current token. Brackets or braces build nested Vectors, using the
	 * object stack to hold each enclosing list: "{1 {2}} def" gives [1, [2]]. A bracketed value
	 * counts only when followed by def or readonly, otherwise null.
	 */
	protected Object readPostScriptValue() throws Exception {
		tokenReader.nextToken();
		switch (tokenReader.getType()) {
		case Type1Lexer.TYPE_STRING: {
			int level = 0;
			int procDepth = 0;
			Vector procList = null;
			// an array or procedure cut short by the end of the data ends there
			while (level == 0 && tokenReader.getType() != Type1Lexer.EOF) {
				String op = tokenReader.getString();
				int optype = tokenReader.getType();
				// Saves the enclosing list on the object stack before starting a nested one.
				if (optype == Type1Lexer.TYPE_STRING && (op.equals("{") || op.equals("["))) {
					pushObject(procList);
					procList = new Vector(10);
					procDepth++;
				} else if (optype == Type1Lexer.TYPE_STRING && (op.equals("}") || op.equals("]"))) {
					// Closing the outermost level ends the loop; an inner close pops the parent
					// and appends the finished list to it.
					if (procDepth == 1)
						level = 1;
					else {
						Vector sublist = popVector();
						sublist.addElement(procList);
						procList = sublist;
						procDepth--;
					}
				} else {
					// A plain value outside any brackets is returned right away.
					if (procList == null)
						return readOperand();
					procList.addElement(readOperand());
				}
				tokenReader.nextToken();
			}
			// After the loop the lexer sits on the token after the closing bracket.
			int opType = tokenReader.getType();
			String opValue = tokenReader.getString();
			if (opType == Type1Lexer.TYPE_STRING
					&& (opValue.equals("def") || opValue.equals("readonly")))
				return procList;
			return null;
		}
		case Type1Lexer.EOF:
			return null;
		default:
			return readOperand();
		}
	}

	/**
	 * Big-endian read of 1 to 3 bytes from the stream: 01 02 03 gives 66051; other sizes give 0.
	 */
	protected int readNumber(int offset, int size) throws IOException {
		if (size == 3)
			return (streamReader.byteAt(offset + 2) & 0xff)
					+ ((streamReader.byteAt(offset + 1) & 0xff) << 8)
					+ ((streamReader.byteAt(offset) & 0xff) << 16);
		if (size == 2)
			return (streamReader.byteAt(offset + 1) & 0xff)
					+ ((streamReader.byteAt(offset) & 0xff) << 8);
		if (size == 1)
			return streamReader.byteAt(offset) & 0xff;
		return 0;
	}

	/**
	 * Looks up the name with the same suffix registerCMap used; an unknown name gives null.
	 */
	public static String getOrdering(String cmapName) {
		if (CMAP_REGISTRY == null)
			initCMapRegistry();
		return (String) CMAP_REGISTRY.get(cmapName + "Ordering");
	}

	public static String getRegistry(String cmapName) {
		if (CMAP_REGISTRY == null)
			initCMapRegistry();
		return (String) CMAP_REGISTRY.get(cmapName + "Registery");
	}

	/**
	 * Fills the table with the predefined CMap names, each mapped to its registry and ordering
	 * strings.
	 */
	private static void initCMapRegistry() {
		CMAP_REGISTRY = CMapRegistry.create(100);
		registerCMap("83pv-RKSJ-H", "Adobe", "Japan1");
		registerCMap("90ms-RKSJ-H", "Adobe", "Japan1");
		registerCMap("90ms-RKSJ-V", "Adobe", "Japan1");
		registerCMap("90msp-RKSJ-H", "Adobe", "Japan1");
		registerCMap("90msp-RKSJ-V", "Adobe", "Japan1");
		registerCMap("90pv-RKSJ-H", "Adobe", "Japan1");
		registerCMap("Add-RKSJ-H", "Adobe", "Japan1");
		registerCMap("Add-RKSJ-V", "Adobe", "Japan1");
		registerCMap("Ext-RKSJ-H", "Adobe", "Japan1");
		registerCMap("Ext-RKSJ-V", "Adobe", "Japan1");
		registerCMap("H", "Adobe", "Japan1");
		registerCMap("Hojo-EUC-H", "Adobe", "Japan1");
		registerCMap("Hojo-EUC-V", "Adobe", "Japan1");
		registerCMap("V", "Adobe", "Japan1");
		registerCMap("GB-EUC-H", "Adobe", "GB1");
		registerCMap("GB-EUC-V", "Adobe", "GB1");
		registerCMap("GBpc-EUC-H", "Adobe", "GB1");
		registerCMap("B5pc-H", "Adobe", "CNS1");
		registerCMap("B5pc-V", "Adobe", "CNS1");
		registerCMap("ETen-B5-H", "Adobe", "CNS1");
		registerCMap("ETen-B5-V", "Adobe", "CNS1");
		registerCMap("CNS-EUC-H", "Adobe", "CNS1");
		registerCMap("CNS-EUC-V", "Adobe", "CNS1");
		registerCMap("KSC-EUC-H", "Adobe", "Korea1");
		registerCMap("KSC-EUC-V", "Adobe", "Korea1");
		registerCMap("KSCms-UHC-H", "Adobe", "Korea1");
		registerCMap("KSCms-UHC-V", "Adobe", "Korea1");
		registerCMap("KSCpc-EUC-H", "Adobe", "Korea1");
		registerCMap("KSC-Johnb-H", "Adobe", "Korea1");
		registerCMap("KSC-Johnb-V", "Adobe", "Korea1");
		registerCMap("Identity-H", "Adobe", "Identity");
		registerCMap("Identity-V", "Adobe", "Identity");
	}

	/**
	 * Gives the copy its own operand, object and argument stacks so two instances do not interpret
	 * into the same arrays, and resets depth, hint count and default width.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		CharStringFont f = (CharStringFont) super.clone();
		f.operandStack = new int[50];
		f.objectStack = new Object[50];
		f.argStack = new int[24];
		f.stackDepth = 0;
		f.hintCount = 0;
		f.defaultWidth = -1;
		return f;
	}

}
