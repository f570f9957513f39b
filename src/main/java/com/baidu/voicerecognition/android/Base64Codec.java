/*
 * Converts between raw bytes and standard base64 text, using the A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding. Decoding first walks backwards past trailing whitespace and '=' signs, then
 * packs each six-bit value into an int and emits three bytes for every four characters, finishing
 * with the padded remainder. Encoding packs each three input bytes into 24 bits, emits four
 * characters, adds a newline after every 76 characters and pads a final partial group.
 */
package com.baidu.voicerecognition.android;

import java.io.UnsupportedEncodingException;

public final class Base64Codec
{
	/**
	 * Index is the six-bit value: position 0 is 'A', 26 is 'a', 52 is '0', 62 is '+' and 63 is
	 * '/'.
	 */
	private final static byte[] alphabet = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9','+','/'};

    public static byte[] decode(byte[] input){
    	return decode(input,input.length);
    }

    /**
     * Decodes base64 data, skipping whitespace. Returns null on an invalid character.
     */
    public static byte[] decode(byte[] input,int len) {
		// Capacity is estimated from the raw length, whitespace included, so it can exceed the
		// real output; inputs shorter than four bytes give an empty array.
		int lengthDiv3 = (len/4)*3;
		if(0 == lengthDiv3) return new byte[0];
		
		byte[] out = new byte[lengthDiv3];    
		
		int equalCount = 0;
		
		//; Read backwards from the last set of bytes, skipping whitespace
		//; and counting the trailing equal signs.
		while (true)
		{
			// After this loop len excludes trailing whitespace and '=' signs, so the main loop
			// sees only data characters.
			int inByte = input[len - 1];
			if ((inByte != 0x0A) && (inByte != 0x0D) && (inByte != 0x20) && (inByte != 0x09))
			{
				if (inByte != 0x3D) //; not an equal sign
				{
					break;
				}
				equalCount++;
			}
			len--;
		}

		int outIndex = 0;
		int count64 = 0;
		int bits = 0;
		
		for (int inIndex = 0; inIndex < len; inIndex++)
		{
		    int inByte = input[inIndex];
		    if ((inByte == 0x0A) || (inByte == 0x0D) || (inByte == 0x20) || (inByte == 0x09))
		        continue;

		    int sixBit;
		    if (inByte >= 0x41 && inByte <= 0x5A) //; The character is between A-Z
		    {
		        sixBit = inByte - 0x41;
		    }
		    else if (inByte >= 0x61 && inByte <= 0x7A) //; a-z
		    {
		        // Maps 'a' (0x61) to 26, since 0x61 - 0x47 = 26.
		        sixBit = inByte - 0x47;
		    }
		    else if (inByte >= 0x30 && inByte <= 0x39) //; numbers
		    {
		        // Maps '0' (0x30) to 52, since 0x30 + 4 = 52.
		        sixBit = inByte + 0x04;
		    }
		    else if (inByte == 0x2B) //; +
		    {
		        sixBit = 0x3E;
		    }
		    else if (inByte == 0x2F) //; /
		    {
		        sixBit = 0x3F;
		    }
		    else
		    {
		        return null;
		    }
		    
		    // Only the low 24 bits are read later, so older bits shifted past bit 23 do not
		    // matter.
		    bits = bits << 6 | (byte) sixBit;

		    //; Every fourth character completes three output bytes.
		    if (count64 % 4 == 3)
		    {
		        out[outIndex++] = (byte) ((bits & 0xff0000) >> 16);
		        out[outIndex++] = (byte) ((bits & 0xff00) >> 8);
		        out[outIndex++] = (byte) (bits & 0xff);
		    }
		    count64++;
		}

	    if (equalCount > 0)
	    {	
	        //; Shift the remaining bits up in place of the padded characters.
	    	bits <<= equalCount * 6;

	        // Example "TWE=": T, W, E give 19, 22, 4; one shift by 6 yields 0x4D6100, so bytes
	        // 0x4D and 0x61 are written.
	        out[outIndex++] = (byte) ((bits & 0xff0000) >> 16);
	        if (equalCount == 1)
	        {
	            out[outIndex++] = (byte) ((bits & 0xff00) >> 8);
	        }
	    }

		// Trims the over-sized buffer to the bytes actually produced.
		byte[] result = new byte[outIndex];
	    System.arraycopy(out, 0, result, 0, result.length);
	    
    	return result;
    }

    /**
     * The second argument is the charset name for building the returned String; an unknown name
     * throws UnsupportedEncodingException.
     */
    public static String encode(byte[] data, String string) throws UnsupportedEncodingException
    {
    	int lc, l3;
        int leftover;
        int chunk;
        int datalen;

        datalen = data.length;

        // Room for four characters per three bytes, one newline per 76 characters, plus slack for
        // the padded last group.
        byte[] result = new byte[datalen * 4 / 3+(datalen * 4 / 3 / 76) + 3];
        int pos = 0;

        int breaks = 0;
        int bpl = 76;
        chunk = datalen / 3;
        leftover = datalen - 3 * chunk;

        for (int inpos = 0; inpos < 3 * chunk; inpos = inpos + 3)
        {
            lc = ((data[inpos] & (0xff)) << 16)  | ((data[inpos + 1] & (0xff))  << 8) | ((data[inpos + 2] & (0xff)));
            l3 = lc & 0x3f;

            result[pos++] = alphabet[(lc >> 18) & 0x3f];
            result[pos++] = alphabet[(lc >> 12) & 0x3f];
            result[pos++] = alphabet[(lc >> 6) & 0x3f];
            result[pos++] = alphabet[l3];

            // Subtracting breaks counts only alphabet characters, so a newline follows every 19
            // groups of four.
            if ((pos - breaks) % bpl == 0 && pos != 0)
            {
                result[pos++] = (byte)('\n');
                breaks++;
            }

        }

        if (leftover == 2)
        {
            lc = ((data[3 * chunk] & (0xff)) << 16) | ((data[3 * chunk + 1] & (0xff)) << 8);

            result[pos++] = alphabet[(lc >> 18) & 0x3f];
            result[pos++] = alphabet[(lc >> 12) & 0x3f];
            result[pos++] = alphabet[(lc >> 6) & 0x3f];
            result[pos++] = (byte)'=';
        }
        else if (leftover == 1)
        {
            // Example: byte 0x4D gives indexes 19 and 16, so the output ends "TQ==".
            lc = (data[3 * chunk] & 0xff) << 16;
            result[pos++] = alphabet[(lc >> 18) & 0x3f];
            result[pos++] = alphabet[(lc >> 12) & 0x3f];
            result[pos++] = (byte)'=';
            result[pos++] = (byte)'=';
        }
        return new String(result,0,pos,string);
    }
}
