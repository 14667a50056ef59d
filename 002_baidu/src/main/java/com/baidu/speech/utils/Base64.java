package com.baidu.speech.utils;

import java.io.UnsupportedEncodingException;

/**
 * Base64 Encode/Decode tool.
 */
public final class Base64 {
  private static final byte[] MAP = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
      'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
      'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
      'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
      'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/',};

  /**
   * Decode base64 stream.
   * 
   * @param in
   *          Base64 encoded stream.
   * @return Base64 decoded stream.
   */
  public static byte[] decode(final byte[] in) {
    return decode(in, in.length);
  }

  /**
   * Decode base64 stream.
   * 
   * @param in
   *          Base64 encoded stream.
   * @param iLen
   *          input data length.
   * @return Base64 decoded stream, or null on an invalid character.
   */
  public static byte[] decode(final byte[] in, final int iLen) {
    // Three output bytes per four input chars is an upper bound; whitespace and padding only
    // shrink the result, so it is trimmed at the end. Input shorter than 4 yields an empty array.
    final int oDataLen = iLen / 4 * 3;
    if (oDataLen == 0) {
      return new byte[0];
    }
    final byte[] out = new byte[oDataLen];
    int ip = 0;
    int iEnd = iLen;
    int op = 0;
    int pad = 0;
    int o0 = 0;
    int oLast = 0;

    /* strip trailing whitespace and count '=' padding */
    while (true) {
      // Walks back from the end, dropping whitespace and counting each '=' until the first data
      // character.
      final byte c = in[iEnd - 1];
      if (c != '\n' && c != '\r' && c != ' ' && c != '\t') {
        if (c != '=') {
          break;
        }
        pad++;
      }
      iEnd--;
    }

    while (ip < iEnd) {
      int i0 = in[ip++];

      if (i0 == '\n' || i0 == '\r' || i0 == ' ' || i0 == '\t') {
        continue;
      }

      if (i0 >= 'A' && i0 <= 'Z') {
        i0 -= 'A';
      } else if (i0 >= 'a' && i0 <= 'z') {
        // Lowercase maps to 26..51: 'a' (97) minus 'G' (71) gives 26.
        i0 -= 'G';
      } else if (i0 >= '0' && i0 <= '9') {
        // Digits map to 52..61: '0' (48) plus 4 gives 52.
        i0 += 4;
      } else if (i0 == '+') {
        i0 = 62;
      } else if (i0 == '/') {
        i0 = 63;
      } else {
        return null;
      }

      // Each character adds 6 bits, so four characters fill the low 24 bits of o0.
      o0 = (o0 << 6) | i0;

      // On every fourth character the 24 accumulated bits are emitted as three bytes.
      if (oLast % 4 == 3) {
        out[op++] = (byte) ((o0 & 0x00FF0000) >> 16);
        out[op++] = (byte) ((o0 & 0x0000FF00) >> 8);
        out[op++] = (byte) (o0 & 0x000000FF);
      }
      oLast++;
    }

    /* flush the remaining bytes of a padded final group */
    if (pad > 0) {
      // Shifts the partial group into full 24-bit position. With pad 1, three chars give 18 bits
      // and the shift of 6 yields two bytes. With pad 2, two chars give 12 bits and the shift of
      // 12 yields one byte.
      o0 <<= pad * 6;
      out[op++] = (byte) ((o0 & 0x00FF0000) >> 16);
      if (pad == 1) {
        out[op++] = (byte) ((o0 & 0x0000FF00) >> 8);
      }
    }

    final byte[] result = new byte[op];
    System.arraycopy(out, 0, result, 0, op);
    return result;
  }

  /**
   * Encode stream to base64 stream.
   * 
   * @param in
   *          Stream will be encoded.
   * @return Base64 encoded stream.
   * @throws UnsupportedEncodingException
   *           throw exception when unknown encoding type given.
   */
  public static String encode(final byte[] in, final String charset)
      throws UnsupportedEncodingException {
    // Sized for 4/3 growth plus newlines and padding. For example, 3 input bytes give 4 + 0 + 3 =
    // 7 slots.
    final byte[] out = new byte[(((in.length * 4) / 3)
        + (((in.length * 4) / 3) / 76 + 3))];
    int outLineStart = 0;
    int ip = 0;
    int op = 0;
    final int iEnd3 = in.length - (in.length % 3);

    while (ip < iEnd3) {
      out[op++] = MAP[(in[ip] & 0xFF) >> 2];
      out[op++] = MAP[((in[ip] & 0x3) << 4) | ((in[ip + 1] & 0xFF) >> 4)];
      out[op++] = MAP[((in[ip + 1] & 0xF) << 2) | ((in[ip + 2] & 0xFF) >> 6)];
      out[op++] = MAP[(in[ip + 2] & 0x3F)];
      /* add line break */
      if (((op - outLineStart) % 76 == 0) && (op != 0)) {
        out[op++] = '\n';
        // Offsets each newline so the next 76-character line is counted without it.
        outLineStart++;
      }
      ip += 3;
    }

    switch (in.length % 3) {
    case 1:
      out[op++] = MAP[(in[ip] & 0xFF) >> 2];
      out[op++] = MAP[(in[ip] & 3) << 4];
      out[op++] = '=';
      out[op++] = '=';
      break;
    case 2:
      out[op++] = MAP[(in[ip] & 0xFF) >> 2];
      out[op++] = MAP[((in[ip] & 3) << 4) | (((in[ip + 1] & 0xFF) >> 4) & 15)];
      out[op++] = MAP[(in[ip + 1] & 15) << 2];
      out[op++] = '=';
      break;
    }

    return new String(out, 0, op, charset);
  }
}
