/*
 * Parses a whole CSV file character by character, tracking whether the current position is inside
 * quotes, and then pads the rows into a rectangular array. The caller chooses the separator and
 * code page and must call close once reading is done.
 */
package rs.cynelin.expedit.common.gui.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.common.types.ECodePage;

/**
 * Reads a CSV file: fields split at the separator; a field in double quotes may hold separators, line breaks and
 * doubled quotes.
 */
public class CSVReader {

	private final BufferedReader m_reader;
	private final char m_separator;

	public CSVReader(final File file, final char separator, final ECodePage codePage) throws IOException {
		// The reader is owned by this object and released only by close.
		m_reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), codePage.getCharset()));
		m_separator = separator;
	}

	/** @return the rows of the file, each as wide as the widest one (missing fields are empty) */
	public String[][] readFile() throws IOException {
		final List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = new ArrayList<String>();
		final StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean rowHasData = false;
		int c = m_reader.read();
		// A byte-order mark is skipped only at the very start.
		if (c == '\uFEFF') {
			c = m_reader.read();
		}
		for (; c != -1; c = m_reader.read()) {
			if (quoted) {
				if (c != '"') {
					field.append((char) c);
					continue;
				}
				// Peeks one character: a second quote gives a literal quote, e.g. "a""b" reads as
				// a"b; anything else is pushed back and ends the quoting.
				m_reader.mark(1);
				if (m_reader.read() == '"') {
					field.append('"');
				} else {
					m_reader.reset();
					quoted = false;
				}
			} else if (c == '"') {
				// Text after a closing quote joins the same field, e.g. "ab"c reads as abc.
				quoted = true;
				rowHasData = true;
			} else if (c == m_separator) {
				row.add(field.toString());
				field.setLength(0);
				rowHasData = true;
			} else if (c == '\n' || c == '\r') {
				// "\r\n" counts as one line break; a lone '\r' or '\n' also ends a line.
				if (c == '\r') {
					m_reader.mark(1);
					if (m_reader.read() != '\n') {
						m_reader.reset();
					}
				}
				// Blank lines yield no row, while a line holding only a separator yields two empty
				// fields.
				if (rowHasData || field.length() > 0) {
					row.add(field.toString());
					rows.add(row);
				}
				row = new ArrayList<String>();
				field.setLength(0);
				rowHasData = false;
			} else {
				field.append((char) c);
			}
		}
		// Keeps a last row that has no closing line break.
		if (rowHasData || field.length() > 0) {
			row.add(field.toString());
			rows.add(row);
		}
		int width = 0;
		for (final List<String> r : rows) {
			width = Math.max(width, r.size());
		}
		// An empty file yields zero rows of width zero.
		final String[][] result = new String[rows.size()][width];
		for (int r = 0; r < result.length; r++) {
			for (int col = 0; col < width; col++) {
				result[r][col] = col < rows.get(r).size() ? rows.get(r).get(col) : ""; //$NON-NLS-1$
			}
		}
		return result;
	}

	public void close() throws IOException {
		m_reader.close();
	}
}
