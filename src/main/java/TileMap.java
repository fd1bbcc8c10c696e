import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap
{
	public final void draw(Graphics g, int sequence, int frame, int x, int y,
		  boolean reverse, short[] ref)
	{
		if (ref == null)
		{
			ref = currentIds;
		}
		for (int i = 0; i < layerCount; i++)
		{
			// Each ref entry packs a variant in the high byte and a palette in the low byte;
			// variant 0 keeps the base sprite, variant n picks variantIds[i][n-1], so 0x0203 means
			// variant 2, palette 3.
			int variant = (ref[i] >> 8) & 0xff;
			int palette = ref[i] & 0xff;
			defaultIds[i] = (variant == 0) ? baseIds[i] : variantIds[i][variant - 1];
			sprites[defaultIds[i]].applyPalette(sprites[baseIds[i]], palette);
		}
		drawCells(g, sequence, frame, x, y, reverse);
	}

	public final void draw(Graphics g, int sequence, int frame, int x, int y,
		  boolean reverse)
	{
		draw(g, sequence, frame, x, y, reverse, currentIds);
	}

	public final void drawCells(Graphics g, int sequence, int frame, int x,
		  int y, boolean reverse)
	{
		// A frame takes two shorts in sequenceData; the first holds the cell in its low 10 bits
		// and the duration in bits 10 to 14.
		int cell = (sequenceData[sequenceOffsets[sequence] + (frame << 1)]) &
			  0x3ff;
		for (int i = 0; i < cellSizes[cell]; i++)
		{
			int entry = cellOffsets[cell] + i;
			// An entry packs the transform in bits 28 to 30, the part in bits 18 to 27, and 9-bit
			// x and y offsets below that.
			int part = (entries[entry] >> 18) & 0x3ff;
			int dx = (entries[entry] >> 9) & 0x1ff;
			int dy = entries[entry] & 0x1ff;
			int transform = (entries[entry] >> 28) & 7;
			// sign-extend the 9-bit offsets
			if ( (dx & 0x100) != 0)
			{
				// With bit 8 set, the offset counts as negative: 0x1ff becomes -1 and 0x100
				// becomes -256.
				dx |= 0xfffffe00;
			}
			if ( (dy & 0x100) != 0)
			{
				dy |= 0xfffffe00;
			}
			// A sprite ref packs the sprite id in its high 16 bits and the frame within that
			// sprite in its low 16 bits.
			int spriteId = (spriteRefs[part] >> 16) & 0xffff;
			int spriteFrame = spriteRefs[part] & 0xffff;
			Sprite spr;
			if ( (spr = findSprite(spriteId)) != null)
			{
				if (reverse)
				{
					// mirror the transform and the offset horizontally
					transform = (transform == 0) ? 4 : ( (transform == 4) ? 0 : ( (transform == 2) ? 5 :
						  ( (transform == 5) ? 2 : ( (transform == 1) ? 6 : ( (transform == 3) ? 7 : transform)))));
					// Transforms 6 and 7 swap width and height on screen, so the flipped offset
					// subtracts the frame height instead of the width.
					dx = ( (transform == 6) || (transform == 7)) ? ( -dx - spr.frameHeight(spriteFrame)) :
						  ( -dx - spr.frameWidth(spriteFrame));
				}
				spr.drawFrame(g, spriteFrame, x + dx, y + dy, Graphics.TOP | Graphics.LEFT, transform);
			}
		}
	}

	/**
	 * Returns null when no layer has that base id.
	 */
	private Sprite findSprite(int id)
	{
		int i;
		for (i = 0; i < layerCount; i++)
		{
			if (baseIds[i] == id)
			{
				break;
			}
		}
		// The lookup returns the variant that draw last chose for this layer, not the base sprite
		// itself.
		return (i < layerCount) ? sprites[defaultIds[i]] : null;
	}

	/**
	 * Returns a fresh copy each time, so callers may change their array without touching
	 * currentIds.
	 */
	public final short[] copyDefaultIds()
	{
		if (currentIds == null)
		{
			currentIds = new short[layerCount];
		}
		short[] tmp = new short[layerCount];
		System.arraycopy(currentIds, 0, tmp, 0, layerCount);
		return tmp;
	}

	/**
	 * The returned array is shared scratch space that the next call with the same index
	 * overwrites, so callers must copy it if they keep it.
	 */
	public final short[] getPalette(byte index, int sequence, int frame)
	{
		int s = (sequenceData[sequenceOffsets[sequence] + (frame << 1)]) &
			  0x3ff;
		switch (index)
		{
			case PALETTE_A:
			{
				// Each cell has two index bytes, one per palette table; an index of 3 selects
				// shorts 12 to 15.
				int i = (cellIndices[ (s << 1)] & 255) << 2;
				System.arraycopy(paletteA, i, scratchShortsB, 0, 4);
				return scratchShortsB;
			}
			case PALETTE_B:
			{
				int i = (cellIndices[ (s << 1) + 1] & 255) << 2;
				System.arraycopy(paletteB, i, scratchShortsA, 0, 4);
				return scratchShortsA;
			}
			default:
			{
				return null;
			}
		}
	}

	public final boolean hasFrameFlag(int sequence, int frame)
	{
		// The second short of a frame holds four 4-bit fields, which the getNibble methods read
		// out.
		if (sequenceData[sequenceOffsets[sequence] + ( (frame << 1) + 1)] !=
			  0)
		{
			return true;
		}
		return false;
	}

	public final int getNibble0(int sequence, int frame)
	{
		return sequenceData[sequenceOffsets[sequence] + ( (frame << 1) + 1)] &
			  0xf;
	}

	public final int getNibble1(int sequence, int frame)
	{
		return ( (sequenceData[sequenceOffsets[sequence] +
			  ( (frame << 1) + 1)]) & 0xf0) >> 4;
	}

	public final int getNibble2(int sequence, int frame)
	{
		return ( (sequenceData[sequenceOffsets[sequence] +
			  ( (frame << 1) + 1)]) & 0xf00) >> 8;
	}

	public final int getNibble3(int sequence, int frame)
	{
		return ( (sequenceData[sequenceOffsets[sequence] +
			  ( (frame << 1) + 1)]) & 0xf000) >> 12;
	}

	public final int getFrameCount(int sequence)
	{
		return frameCounts[sequence];
	}

	public final int getDuration(int sequence, int frame)
	{
		return (sequenceData[sequenceOffsets[sequence] + (frame << 1)] >> 10) &
			  0x1f;
	}

	/**
	 * frame[0] is the frame index and frame[1] the tick count within that frame; after the last
	 * frame the sequence wraps back to 0.
	 */
	public final void advanceFrame(short sequence, short[] frame)
	{
		frame[1]++;
		// A duration of 0 or 1 moves on after a single tick.
		if (frame[1] <
			  ( ( (sequenceData[sequenceOffsets[sequence] + (frame[0] << 1)]) >>
				10) & 31))
		{
			return;
		}
		frame[1] = 0;
		if ( ( (frame[0] = (short) (frame[0] + 1)) < frameCounts[sequence]) ==
			  true)
		{
			return;
		}
		frame[0] = 0;
	}

	/**
	 * The fields are read in the fixed order of the file format, so changing any step here shifts
	 * every later read.
	 */
	public static final TileMap load(DataInputStream stream) throws
		  Exception
	{
		TileMap map = new TileMap();
		map.layerCount = stream.readShort();
		map.baseIds = new short[map.layerCount];
		map.defaultIds = new short[map.layerCount];
		map.groupIds = new short[map.layerCount][];
		map.variantIds = new short[map.layerCount][];
		for (int i = 0; i < map.layerCount; i++)
		{
			map.baseIds[i] = stream.readShort();
			map.defaultIds[i] = map.baseIds[i];
		}
		for (int i = 0; i < map.layerCount; i++)
		{
			short tmp1 = stream.readShort();
			map.groupIds[i] = new short[tmp1];
			for (int j = 0; j < tmp1; j++)
			{
				map.groupIds[i][j] = stream.readShort();
			}
		}
		for (int i = 0; i < map.layerCount; i++)
		{
			byte tmp3 = stream.readByte();
			map.variantIds[i] = new short[tmp3];
			for (int j = 0; j < tmp3; j++)
			{
				map.variantIds[i][j] = stream.readShort();
			}
		}
		map.spriteRefCount = stream.readShort();
		map.spriteRefs = new int[map.spriteRefCount];
		for (int i = 0; i < map.spriteRefCount; i++)
		{
			map.spriteRefs[i] = stream.readInt();
		}
		map.cellCount = stream.readShort();
		map.cellIndices = new byte[map.cellCount << 1];
		stream.readFully(map.cellIndices);
		map.cellSizes = new byte[map.cellCount];
		stream.readFully(map.cellSizes);
		// These offset tables hold count+1 entries, so the span of item n runs from offsets[n] to
		// offsets[n+1].
		map.cellOffsets = new short[map.cellCount + 1];
		for (int i = 0; i < map.cellOffsets.length; i++)
		{
			map.cellOffsets[i] = stream.readShort();
		}
		map.entryCount = stream.readShort();
		map.entries = new int[map.entryCount];
		for (int i = 0; i < map.entryCount; i++)
		{
			map.entries[i] = stream.readInt();
		}
		map.sequenceCount = stream.readShort();
		map.sequenceFlags = new byte[map.sequenceCount];
		stream.readFully(map.sequenceFlags);
		map.frameCounts = new byte[map.sequenceCount];
		stream.readFully(map.frameCounts);
		map.sequenceOffsets = new short[map.sequenceCount + 1];
		for (int i = 0; i < map.sequenceOffsets.length; i++)
		{
			map.sequenceOffsets[i] = stream.readShort();
		}
		map.sequenceDataCount = stream.readShort();
		// sequenceData holds two shorts per frame, so the stored count is doubled.
		map.sequenceData = new short[map.sequenceDataCount << 1];
		for (int i = 0; i < map.sequenceData.length; i++)
		{
			map.sequenceData[i] = stream.readShort();
		}
		map.paletteCountA = stream.readShort();
		map.paletteCountB = stream.readShort();
		map.paletteA = new short[map.paletteCountA << 2];
		map.paletteB = new short[map.paletteCountB << 2];
		for (int i = 0; i < map.paletteA.length; i++)
		{
			map.paletteA[i] = stream.readShort();
		}
		for (int i = 0; i < map.paletteB.length; i++)
		{
			map.paletteB[i] = stream.readShort();
		}
		map.extraCount = stream.readShort();
		// Extra records are 5 bytes each.
		map.extraData = new byte[ (map.extraCount * 5)];
		stream.readFully(map.extraData);
		// This call allocates currentIds with all zeros, so every layer starts at variant 0 and
		// palette 0.
		map.copyDefaultIds();
		return map;
	}

	public final void markUsed(long[] bits)
	{
		for (int i = 0; i < baseIds.length; i++)
		{
			// Sets one bit per sprite id in use; id 70 sets bit 6 of bits[1].
			bits[ (baseIds[i] / 64)] |= 1L << (baseIds[i] % 64);
			for (int j = 0; j < variantIds[i].length; j++)
			{
				bits[ (variantIds[i][j] / 64)] |= 1L << (variantIds[i][j] % 64);
			}
		}
	}

	/**
	 * cellOffsets and sequenceOffsets stay allocated, but drawing or animating after this call
	 * fails.
	 */
	public final void releaseData()
	{
		spriteRefs = null;
		cellIndices = null;
		cellSizes = null;
		entries = null;
		sequenceFlags = null;
		frameCounts = null;
		sequenceData = null;
		paletteA = null;
		paletteB = null;
		extraData = null;
	}

	public static final byte PALETTE_A = 1;

	public static final byte PALETTE_B = 2;

	public static TileMap[] maps;

	public static Sprite[] sprites;

	public short layerCount;

	private short[] baseIds;

	private short[][] groupIds;

	private short[][] variantIds;

	private short spriteRefCount;

	private int[] spriteRefs;

	private short cellCount;

	private byte[] cellIndices;

	private byte[] cellSizes;

	private short[] cellOffsets;

	private short entryCount;

	private int[] entries;

	public short sequenceCount;

	private byte[] sequenceFlags;

	public byte[] frameCounts;

	public short[] sequenceOffsets;

	private short sequenceDataCount;

	public short[] sequenceData;

	private short paletteCountA;

	private short paletteCountB;

	private short[] paletteA;

	private short[] paletteB;

	private short extraCount;

	private byte[] extraData;

	private short[] currentIds;

	private short[] defaultIds;

	private static short[] scratchShortsA = new short[4];

	private static short[] scratchShortsB = new short[4];
}
