package com.veltadex.document.engine.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys for fonts obfuscated by a publication identifier (EPUB font obfuscation).
 */
public class FontUtils {
	/**
	 * IDPF key: the SHA-1 digest (20 bytes) of the identifier with all whitespace removed.
	 */
	public static byte[] idpfKeyFromIdentifier(String identifier) {
		String id = identifier.replaceAll("[\\u0020\\u0009\\u000D\\u000A]", "");
		try {
			return MessageDigest.getInstance("SHA-1").digest(id.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Adobe key: the 16 bytes of the UUID in the identifier, read from its hex digits (an
	 * "urn:uuid:" prefix and dashes are skipped).
	 */
	public static byte[] adobeKeyFromIdentifier(String identifier) {
		String hex = identifier.trim();
		if (hex.startsWith("urn:uuid:")) {
			hex = hex.substring("urn:uuid:".length());
		}
		hex = hex.replace("-", "");

		byte[] key = new byte[16];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return key;
	}
}
