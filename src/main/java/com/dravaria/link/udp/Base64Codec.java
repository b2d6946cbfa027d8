/*
 * Encodes bytes as standard, padded Base64, returned as ASCII bytes, using tables the static
 * initializer fills once. encode maps each full 3-byte group to four 6-bit table indexes. It then
 * handles a one- or two-byte tail with '=' padding. decodeTable maps alphabet characters back to
 * their 6-bit values and holds -1 for every other code.
 */
package com.dravaria.link.udp;

public final class Base64Codec
{

  private static byte[] decodeTable = new byte[255];
  private static byte[] encodeTable = new byte[64];

  /**
   * Output has four bytes per started group of three input bytes: a 5-byte input has 40 bits,
   * giving one full group and 16 remaining bits, so eight bytes are produced.
   */
  public static byte[] encode(byte data[])
  {
    int bitLength = data.length << 3;
    int remainderBits = bitLength % 24;
    int groupCount = bitLength / 24;
    byte encoded[];
    int group;
    if(remainderBits != 0)
      encoded = new byte[(groupCount + 1) << 2];
    else
      encoded = new byte[groupCount << 2];
    for(group = 0; group < groupCount; group++)
    {
      int srcIndex = group * 3;
      byte first = data[srcIndex];
      byte second = data[srcIndex + 1];
      byte third = data[srcIndex + 2];
      byte secondLow = (byte)(0xf & second);
      byte firstLow = (byte)(first & 3);
      int firstMask = 0xc0;
      byte firstHigh;
      // Java's >> keeps the sign, so for a negative byte the XOR with 0xc0 clears the two copied
      // sign bits and leaves the unsigned top six bits. For example, 0xFF gives -1 >> 2 = -1, and
      // -1 ^ 0xc0 cast to byte is 63.
      if((first & 0x80) == 0)
        firstHigh = (byte)(first >> 2);
      else
        firstHigh = (byte)(first >> 2 ^ firstMask);
      int secondMask = 240;
      byte secondHigh;
      // Same correction for the second byte: its top four bits are kept, and 240 clears the four
      // copied sign bits.
      if((second & 0x80) == 0)
        secondHigh = (byte)(second >> 4);
      else
        secondHigh = (byte)(second >> 4 ^ secondMask);
      int thirdMask = 252;
      byte thirdHigh;
      if((third & 0x80) == 0)
        thirdHigh = (byte)(third >> 6);
      else
        thirdHigh = (byte)(third >> 6 ^ thirdMask);
      int destIndex = group << 2;
      encoded[destIndex] = encodeTable[firstHigh];
      // The second index takes the first byte's low two bits above the second byte's high four,
      // the third takes the second byte's low four bits above the third's high two, and the fourth
      // takes the third byte's low six.
      encoded[destIndex + 1] = encodeTable[secondHigh | firstLow << 4];
      encoded[destIndex + 2] = encodeTable[thirdHigh | secondLow << 2];
      encoded[destIndex + 3] = encodeTable[0x3f & third];
    }

    // remaining one or two bytes are padded with '='
    int tailSrc = group * 3;
    int tailDest = group << 2;
    // remainderBits 8 means one byte is left, filling two characters followed by two '='. 16 means
    // two bytes are left, filling three characters followed by one '='.
    if(remainderBits == 8)
    {
      byte first = data[tailSrc];
      byte firstLow = (byte)(first & 3);
      int firstMask = 0xc0;
      byte firstHigh;
      if((first & 0x80) == 0)
        firstHigh = (byte)(first >> 2);
      else
        firstHigh = (byte)(first >> 2 ^ firstMask);
      encoded[tailDest] = encodeTable[firstHigh];
      encoded[tailDest + 1] = encodeTable[firstLow << 4];
      encoded[tailDest + 2] = 61;
      encoded[tailDest + 3] = 61;
    } else
    if(remainderBits == 16)
    {
      byte first = data[tailSrc];
      byte second = data[tailSrc + 1];
      byte secondLow = (byte)(second & 0xf);
      byte firstLow = (byte)(first & 3);
      int firstMask = 0xc0;
      byte firstHigh;
      if((first & 0x80) == 0)
        firstHigh = (byte)(first >> 2);
      else
        firstHigh = (byte)(first >> 2 ^ firstMask);
      int secondMask = 240;
      byte secondHigh;
      if((second & 0x80) == 0)
        secondHigh = (byte)(second >> 4);
      else
        secondHigh = (byte)(second >> 4 ^ secondMask);
      encoded[tailDest] = encodeTable[firstHigh];
      // firstLow << 2 << 2 equals firstLow << 4, the same placement as in the full-group loop.
      encoded[tailDest + 1] = encodeTable[secondHigh | firstLow << 2 << 2];
      encoded[tailDest + 2] = encodeTable[secondLow << 2];
      encoded[tailDest + 3] = 61;
    }
    return encoded;
  }

  // standard Base64 alphabet: A-Z, a-z, 0-9, '+', '/'
  static
  {
    int digit = 0;
    int j = 0;
    for(j = 0; j < 255; j++)
      decodeTable[j] = -1;

    // decodeTable gets 0-25 for 'A'-'Z', 26-51 for 'a'-'z', 52-61 for the digits, 62 for '+' and
    // 63 for '/'; encodeTable below holds the same mapping in reverse.
    for(j = 90; j >= 65; j--)
      decodeTable[j] = (byte)(j - 65);

    for(j = 122; j >= 97; j--)
      decodeTable[j] = (byte)(j - 97 + 26);

    for(j = 57; j >= 48; j--)
      decodeTable[j] = (byte)(j - 48 + 52);

    decodeTable[43] = 62;
    decodeTable[47] = 63;
    for(j = 0; j <= 25; j++)
      encodeTable[j] = (byte)(j + 65);

    j = 26;
    int offset = 0;
    for(int pos = j; pos <= 51;)
    {
      encodeTable[pos] = (byte)(offset + 97);
      pos++;
      offset++;
    }

    int digitPos = 52;
    while(digitPos <= 61)
    {
      encodeTable[digitPos] = (byte)(digit + 48);
      digitPos++;
      digit++;
    }
    encodeTable[62] = 43;
    encodeTable[63] = 47;
  }
}
