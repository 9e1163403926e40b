/*
 * Encrypts text to Base64 and back with one fixed key and IV. Each call builds its own cipher, so
 * instances keep no state and any number of them may be made. Every failure in either direction
 * ends as an empty string, never an exception.
 */
package com.calronex.kbc_abookn;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The cipher of the school server's replies and of the client cookie: SEED in CBC mode with
 * PKCS7 padding over UTF-8 text, the cipher text in Base64.
 */
public class kisa {
	private static final byte[] KEY = "kbcABookNSeedKey".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "kbcABookNSeedIV0".getBytes(StandardCharsets.US_ASCII);

	/**
	 * getOutputSize reserves enough room, processBytes and doFinal return how many bytes they
	 * wrote, and the copy trims the buffer to that sum; decryption strips the padding and so
	 * writes fewer bytes than reserved. With 16-byte SEED blocks, 5 bytes of text encrypt to 16
	 * and 16 bytes to 32, because PKCS7 always adds padding.
	 */
	private static byte[] run(boolean encrypt, byte[] in) throws Exception {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
				CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(KEY), IV));
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}

	public String sencrypt(String text) {
		try {
			return Base64.getEncoder().encodeToString(run(true, text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return "";
		}
	}

	/** Gives "" for text that is not a cipher text of this key. */
	public String sdecrypt(String text) throws UnsupportedEncodingException {
		try {
			return new String(run(false, Base64.getDecoder().decode(text.trim())), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
