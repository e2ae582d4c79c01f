/*
 * Encrypts or decrypts a string by XORing each char with a keystream derived from the key. Calling
 * crypt twice with the same key therefore restores the original text.
 */
package me.obsadex.oks.tools.crypto;

public final class Rc4Util {
    // RC4-style stream cipher; on any failure the input text is returned unchanged.
    public static String crypt(String key, String text) {
        try {
            int pos = 0;
            int[] state = new int[256];
            byte[] keyBytes = new byte[256];

            for(int n = 0; n < 256; ++n) {
                state[n] = n;
            }

            // Repeats the key cyclically to fill 256 bytes. An empty key makes n % 0 throw, so the
            // input comes back unchanged.
            for(int n = 0; n < 256; n = (short)(n + 1)) {
                keyBytes[n] = (byte)key.charAt(n % key.length());
            }

            int j = 0;
            for(int n = 0; n < 255; ++n) {
                j = (j + state[n] + keyBytes[n]) % 256;
                int tmp = state[n];
                state[n] = state[j];
                state[j] = tmp;
            }

            // A null text throws here, and crypt then returns null.
            char[] input = text.toCharArray();
            char[] output = new char[input.length];

            int x = 0;
            int y = 0;

            for(; pos < input.length; pos = (short)(pos + 1)) {
                ++x;
                x %= 256;
                y = (y + state[x]) % 256;
                int tmp = state[x];
                state[x] = state[y];
                state[y] = tmp;
                // Keystream values range from 0 to 255, so only the low 8 bits of each char change
                // and chars above 255 keep their high bits.
                output[pos] = (char)((char)state[(state[x] + state[y] % 256) % 256] ^ input[pos]);
            }

            text = new String(output);
            return text;
        } catch (Exception e) {
        }
        return text;
    }
}
