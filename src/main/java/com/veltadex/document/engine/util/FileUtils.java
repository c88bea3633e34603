package com.veltadex.document.engine.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * IO utility functions for binary and text files
 */
public class FileUtils {
	/**
	 * Reads an entity from an input stream as a byte array.
	 * 
	 * @return the bytes read, or null on error
	 */
	public static byte[] readAllBytes(InputStream inStream) {
		// Reads until end of stream; the stream is not closed here.
		try {
			ByteArrayOutputStream writer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
				writer.write(buffer, 0, len);
			}

			writer.flush();
			return writer.toByteArray();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes a byte array to a file
	 */
	public static void writeAllBytes(byte[] bytes, File file) {
		// Overwrites any existing file. Errors are printed, not thrown.
		try (FileOutputStream fileOut = new FileOutputStream(file);
				BufferedOutputStream out = new BufferedOutputStream(fileOut)) {
			out.write(bytes);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a file line by line into an arraylist, eliminating BOMs.
	 * 
	 * @return the lines read, or null on error
	 */
	public static List<String> readLines(String filePath) {
		List<String> lines = new ArrayList<String>();

		// FileReader decodes with the platform default charset.
		try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {

			String line;
			boolean firstLine = true;
			while ((line = reader.readLine()) != null) {
				// Only the first line can carry the mark; once decoded it is the single character
				// U+FEFF, so one character is removed.
				if (firstLine && line.startsWith("\uFEFF")) {
					//unicode files may start with a byte order mark
					lines.add(line.substring(1));
				}
				else {
					lines.add(line);
				}

				if (firstLine)
					firstLine = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Lines read before the error are discarded.
			return null;
		}

		return lines;
	}

	/**
	 * Reads lines from an input stream, stripping BOMs
	 * 
	 * @return the lines read, or null on error
	 */
	public static List<String> readLines(InputStream in) {
		List<String> lines = new ArrayList<String>();

		// Decodes with the platform default charset; closing the reader also closes the given
		// stream.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {

			String line;
			boolean firstLine = true;
			while ((line = reader.readLine()) != null) {
				if (firstLine && line.startsWith("\uFEFF")) {
					//unicode files may start with a byte order mark
					lines.add(line.substring(1));
				}
				else {
					lines.add(line);
				}

				if (firstLine)
					firstLine = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return lines;
	}
}
