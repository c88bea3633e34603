/*
 * Describes a font by a family name and a weight string and turns it into an Android Typeface.
 * typeface() checks a static cache keyed "family$weight". On a miss, initializeTypeface picks a
 * system font by name, an asset file listed in fonts/fontmap.txt, or a decrypted copy of such an
 * asset, then caches the result. The cache, the font map and the context are static and shared by
 * all instances, and the context must be set before any typeface is built.
 */
package com.veltadex.document.engine.format;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;

import com.veltadex.document.engine.util.FileUtils;
import com.veltadex.document.engine.util.FontUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class FontDefinition {

	public String fontFamily = "serif";
	public String fontWeight = "normal";
	/**
	 * When this equals IDPF_ENCRYPTION and the font map lists the font, the asset is decrypted to
	 * a file before loading.
	 */
	public String encryption;

	public static final String FAMILY_SERIF = "serif";
	public static final String NORMAL = "normal";
	public static final String ITALIC = "italic";

	/**
	 * Static and never cleared, so each family/weight pair is created once per process.
	 */
	private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();
	/**
	 * Maps "family$weight" to an asset file name under fonts/.
	 */
	private static HashMap<String, String> fontMap = new HashMap<String, String>();

	public static final String IDPF_ENCRYPTION = "idpf";
	public static final String ADOBE_ENCRYPTION = "adobe";

	public static Context context;

	public FontDefinition() {
	}

	public FontDefinition(FontDefinition copyFont) {
		this.fontFamily = copyFont.fontFamily;
		this.fontWeight = copyFont.fontWeight;
		this.encryption = copyFont.encryption;
	}

	public Typeface typeface() {
		Typeface typeface = fontCache.get(fontFamily + "$" + fontWeight);

		if (typeface == null) {
			typeface = initializeTypeface();
		}

		return typeface;
	}

	private Typeface initializeTypeface() {
		Typeface result;
		// An encrypted font missing from the font map falls back like a plain one.
		if (encryption != null && encryption.equals(IDPF_ENCRYPTION) && resolveTypeface() != null) {
			result = Typeface.createFromFile(getDecryptedFont(resolveTypeface()));
		} else {
			// Family "serif" goes straight to the system serif typeface without consulting the
			// font map, whatever the weight.
			if (fontFamily.equals(FontDefinition.FAMILY_SERIF)) {
				result = Typeface.create(fontFamily, Typeface.NORMAL);
			} else {
				AssetManager assets = context.getAssets();
				String typeface = resolveTypeface();

				if (typeface == null) {
					// A family not in the font map is passed to Typeface.create by name.
					result = Typeface.create(fontFamily, Typeface.NORMAL);
				} else {
					result = Typeface.createFromAsset(assets, typeface);
				}

			}
		}

		fontCache.put(fontFamily + "$" + fontWeight, result);

		return result;
	}

	/**
	 * Uses the external cache dir when storage is mounted and the internal one otherwise; name
	 * "fonts/a.ttf" gives <cache>/fonts/decrypt/fonts/a.ttf. An existing file is reused, so each
	 * font is decrypted at most once while the file remains.
	 */
	private File getDecryptedFont(String name) {
		File result;

		File decryptionRoot;
		if (Environment.getExternalStorageState()
			.equals(Environment.MEDIA_MOUNTED)) {
			decryptionRoot = context.getExternalCacheDir();
		} else {
			decryptionRoot = context.getCacheDir();
		}
		decryptionRoot = new File(decryptionRoot, "fonts/decrypt");
		if (!decryptionRoot.isDirectory()) {
			decryptionRoot.mkdirs();
		}

		result = new File(decryptionRoot, name);

		if (!result.exists()) {
			deobfuscateFont(name, result);
		}

		return result;
	}

	/**
	 * XORs the leading bytes of the asset with a key derived from a fixed identifier, cycling the
	 * key, then writes the whole file.
	 */
	private void deobfuscateFont(String name, File output) {
		try {
			byte[] data = FileUtils.readAllBytes(context.getAssets().open(name));
			byte[] key;

			if (encryption.equals(ADOBE_ENCRYPTION)) {
				key = FontUtils
					.adobeKeyFromIdentifier("urn:uuid:451143bc-a510-4b50-815d-70e16de7c9a4");
			} else {
				key = FontUtils
					.idpfKeyFromIdentifier("urn:uuid:451143bc-a510-4b50-815d-70e16de7c9a4");
			}

			// 1024 bytes for ADOBE_ENCRYPTION and 1040 otherwise; a shorter file is processed up
			// to its length, and with key length n, byte n reuses key[0].
			int numberOfObs = encryption.equals(ADOBE_ENCRYPTION) ? 1024 : 1040;

			int keyLength = key.length;

			for (int i = 0; i < numberOfObs && i < data.length; ++i)
				data[i] = (byte) (data[i] ^ key[i % keyLength]);

			FileUtils.writeAllBytes(data, output);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String resolveTypeface() {
		// Loading is retried whenever the map is empty, so a missing or empty fontmap.txt is read
		// again on every lookup.
		if (fontMap.size() == 0)
			loadFontMap();

		String font = fontFamily + "$" + fontWeight;
		font = fontMap.get(font);

		if (font == null)
			return null;

		return "fonts/" + font;
	}

	private void loadFontMap() {
		try {
			for (String line : FileUtils.readLines(context.getAssets().open("fonts/fontmap.txt"))) {
				// Each line must be exactly key TAB file, e.g. "myfamily$bold" TAB "my-bold.ttf";
				// any other line is skipped.
				String[] parts = line.split("\t");

				if (parts.length == 2) {
					fontMap.put(parts[0], parts[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
