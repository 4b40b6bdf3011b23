/*
 * Stores either a reading position or a bitmap of any length split into 64-bit parts. A kind 0
 * bookmark keeps a BookLocation in content and uses bits only as the first field of its serialized
 * form, which serialize writes and parse reads back. Other kinds chain further Bookmark parts
 * through content. The bit methods recurse into the next part with the position lowered by 64,
 * creating parts as needed. Positions past 63 therefore only work when content is null or a
 * Bookmark.
 */
package com.priretec.book;

import java.security.spec.InvalidParameterSpecException;
import java.util.Locale;

/**
 * A bookmark is a bitmap of 64-bit words together with a content object.
 * A bookmark of kind 0 keeps its position in a {@link BookLocation}; for other
 * kinds the content is a further bookmark that holds the bits beyond the
 * first 64.
 */
public final class Bookmark
{
    /**
     * Set once. 0 selects the position layout in toString, and any other value the bitmap layout.
     */
    public final int kind;
    /**
     * The bits of this part of the bitmap.
     */
    public long bits;
    /**
     * The position of a kind 0 bookmark, otherwise the next part of the bitmap.
     */
    public Object content;


    /**
     * Creates a kind 0 bookmark at the given position.
     */
    public Bookmark(int bookId, int chapter, int verse)
    {
        // setPosition finds content null here and creates the BookLocation.
        kind = 0;
        bits = 0;
        setPosition(bookId, chapter, verse);
    }


    public Bookmark(int kind1)
    {
        kind = kind1;
        // Every kind starts with bits 0 and no content; setPosition or ensureContent fills content
        // later.
        switch(kind1)
        {
            case 0:
            {
                break;
            }
            case 1:
            default:
            {
                bits = 0;
                break;
            }
        }
    }
    /**
     * Parses a bookmark written by {@link #serialize()}.
     *
     * @throws java.security.spec.InvalidParameterSpecException If the string
     *         does not have four parts.
     */
    public static Bookmark parse(String string) throws InvalidParameterSpecException
    {
        // Missing or empty input gives a kind 0 bookmark at book id 1, chapter 0, verse -1.
        if (string == null || string.isEmpty())
        {
            return new Bookmark(1, 0, -1);
        }
        // The expected layout is bits,bookId,chapter,verse, e.g. 5,2,3,-1. Non-numeric parts throw
        // NumberFormatException from parseInt or parseLong.
        final String[] splits = string.split(",");
        if (splits.length != 4)
        {
            throw new InvalidParameterSpecException("Couldn't retrieve a bookmark from the string -> " + string);
        }
        final int tag = Integer.parseInt(splits[1]);
        final Bookmark bookmark = new Bookmark(tag, Integer.parseInt(splits[2]), Integer.parseInt(splits[3]));
        bookmark.bits = Long.parseLong(splits[0]);
        return bookmark;
    }
    /*
    * Clears the bit at the specified position.
    */
    public void clearBit(int pos)
    {
        // An absent next part already reads as all zeros, so there is nothing to clear.
        if (pos >= 64)
        {
            final Bookmark suffix = (Bookmark) this.content;
            if (suffix != null)
            {
                suffix.clearBit(pos - 64);
            }
        } else {
            long index = 1L;
            this.bits &= ~(index << pos);
        }
    }
    /*
    * Counts the set bits below the specified position.
    */
    public int rank(int pos)
    {
        long firstNonslash;
        long secondNonslash;
        int size;

        // For a position inside this part, only the bits below it count: bits 1011 with pos 3 are
        // masked with 111, giving 2. With no next part, a position of 64 or more counts every bit
        // here.
        if (this.content == null)
        {
            if (pos >= 64)
            {
                size = Long.bitCount(this.bits);
                return size;
            }
            secondNonslash = (1L << pos) - 1;
            size = Long.bitCount(this.bits & secondNonslash);
            return size;
        }
        // Past this part, the total is this part's full count plus the rank inside the next part.
        if (pos >= 64)
        {
            int bitcount = Long.bitCount(this.bits);
            final Bookmark prefix = (Bookmark) this.content;
            return bitcount + prefix.rank(pos - 64);
        }
        firstNonslash = 1L;
        secondNonslash = (firstNonslash << pos) - firstNonslash;
        size = Long.bitCount(this.bits & secondNonslash);
        return size;
    }


    /**
     * Ensures that the next part of the bitmap exists.
     */
    public void ensureContent()
    {
        if ((Bookmark)this.content == null)
        {
            this.content = new Bookmark(1);
        }
    }


    /**
     * Returns the bit at the specified position.
     */
    public boolean getBit(int pos)
    {
        if (pos >= 64)
        {
            Bookmark prefix;
            // Reading beyond bit 63 creates an empty next part as a side effect.
            this.ensureContent();
            prefix = (Bookmark)this.content;
            return prefix.getBit(pos - 64);
        }
        return (bits & (1L << pos)) != 0;
    }


    /**
     * Inserts a bit at the specified position.
     */
    public void insertBit(
        int pos,
        
        boolean value)
    {
        if (pos >= 64)
        {
            Bookmark prefix;
            this.ensureContent();
            prefix = (Bookmark)this.content;
            prefix.insertBit(pos - 64, value);
        } else
        {
            // Bit 63 is saved before the shift pushes it out of this part; it becomes bit 0 of the
            // next part.
            boolean move = (0x8000000000000000L & this.bits) != 0;
            long prefixMask;
            prefixMask = (1L << pos) - 1;
            long prefix2;
            long suffix2;
            suffix2 = this.bits & prefixMask;
            prefix2 = ~prefixMask & this.bits;
            // Bits below pos stay and bits from pos upward move up one, then pos gets the value.
            // For example, bits 101 with insertBit(1, true) become 1001 and then 1011.
            this.bits = prefix2 << 1 | suffix2;
            if (value)
            {
                this.setBit(pos);
            } else
            {
                this.clearBit(pos);
            }
            // An existing next part is shifted even when the carry is false, so all later bits
            // move up one position.
            if (move || this.content != null)
            {
                this.ensureContent();
                final Bookmark prefix = (Bookmark) this.content;
                prefix.insertBit(0, move);
            }
        }
    }


    /**
     * Removes the bit at the specified position and returns its value.
     */
    public boolean removeBit(int bit)
    {
        if (bit >= 64)
        {
            Bookmark prefix;
            this.ensureContent();
            prefix = (Bookmark)this.content;
            return prefix.removeBit(bit - 64);
        }
        long prefixMask;
        prefixMask = 1L << bit;
        boolean bitValue = (this.bits & prefixMask) != 0;
        long prefix2;
        long suffix2;
        // The removed bit is cleared first, so the upper portion has a zero low bit and
        // rotateRight acts as a one-place right shift. For example, bits 1011 with removeBit(1)
        // give 1 | 100 = 101.
        suffix2 = this.bits & ~prefixMask;
        prefix2 = ~(prefixMask - 1) & suffix2;
        suffix2 &= prefixMask - 1;
        this.bits = suffix2 | Long.rotateRight(prefix2, 1);
        // Bit 0 of the next part moves into bit 63 here and is then removed from the next part,
        // closing the gap across parts.
        if (this.content != null)
        {
            if (((Bookmark)this.content).getBit(0))
            {
                this.setBit(63);
            }
            ((Bookmark)this.content).removeBit(0);
        }
        return bitValue;
    }


    /**
     * Clears all bits of this part and of the following parts.
     */
    public void clearAll()
    {
        // The chain keeps its length; only the bits become zero.
        this.bits = 0;
        if (this.content != null)
        {
            ((Bookmark)this.content).clearAll();
        }
    }


    /**
     * Sets the bit at the specified position.
     */
    public void setBit(int pos)
    {
        if (pos >= 64)
        {
            this.ensureContent();
            ((Bookmark)this.content).setBit(pos - 64);
        } else
        {
            this.bits |= 1L << pos;
        }
    }


    /**
     * Assigns the position, resetting the bits.
     */
    public void setPosition(int bookId, int chapter, int verse)
    {
        // content must be null or a BookLocation. An existing location is updated in place, so
        // anyone holding it sees the new position.
        this.bits = 0;

        if (this.content == null)
        {
            this.content = new BookLocation("", bookId, chapter, verse);
            return;
        }
        BookLocation loc = (BookLocation)this.content;
        loc.bookId = bookId;
        loc.chapter = chapter;
        loc.verse = verse;
    }


    public String serialize()
    {
        // Locale.US keeps the digits in the form parse reads back: bits 0 at book 2, chapter 5,
        // verse 7 gives 0,2,5,7. content must be a BookLocation.
        return String.format(Locale.US, "%d,%d,%d,%d", this.bits, ((BookLocation)this.content).bookId, ((BookLocation)this.content).chapter, ((BookLocation)this.content).verse);
    }


    /**
     * Returns the position for a kind 0 bookmark, otherwise the bitmap as a
     * binary string.
     */
    @Override
    public final String toString()
    {
        switch(this.kind)
        {
            case 0:
                return String.format(Locale.US, "TAG:%d,ID:%d,Chapter:%d,Verse:%d", this.bits, ((BookLocation)this.content).bookId, ((BookLocation)this.content).chapter, ((BookLocation)this.content).verse);
            default:
            {
                Bookmark prefix;
                // Parts are printed from the last one back to this one, joined by xx, each without
                // leading zeros.
                return (prefix = (Bookmark)this.content) == null ? Long.toBinaryString(this.bits) : prefix.toString() + "xx" + Long.toBinaryString(this.bits);
            }
        }
        
    }
}
