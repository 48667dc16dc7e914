// Stand-in for the warehouse web service (shwl.aspx) the app talks to; not the real backend.
// This class holds the stand-in's tables, loaded from the plain text data file.
package it.htg.logistica.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables of rows keyed by their first column. File format (see the top of data.txt):
 * "[table] col1|col2|..." starts a table, each following line is a row with the same number of
 * '|'-separated fields ("\|" is a literal '|'), '#' starts a comment line.
 */
final class StubData {

    private final Map<String, List<String>> columns = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, String>>> tables = new LinkedHashMap<>();

    static StubData load(File file) throws IOException {
        StubData data = new StubData();
        String table = null;
        int n = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            n++;
            String s = line.trim();
            if (s.isEmpty() || s.startsWith("#")) {
                continue;
            }
            if (s.startsWith("[")) {
                int end = s.indexOf(']');
                table = s.substring(1, end).trim();
                data.columns.put(table, split(s.substring(end + 1)));
                data.tables.put(table, new LinkedHashMap<>());
                continue;
            }
            if (table == null) {
                throw new IOException(file + ":" + n + ": row before any [table]");
            }
            List<String> values = split(s);
            if (values.size() != data.columns.get(table).size()) {
                throw new IOException(file + ":" + n + ": " + values.size() + " fields, table " + table
                        + " has " + data.columns.get(table).size());
            }
            data.put(table, values);
        }
        return data;
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String v : s.split("(?<!\\\\)\\|", -1)) {
            out.add(v.replace("\\|", "|").trim());
        }
        return out;
    }

    private Map<String, Map<String, String>> table(String name) {
        Map<String, Map<String, String>> t = tables.get(name);
        if (t == null) {
            throw new IllegalArgumentException("no table " + name);
        }
        return t;
    }

    /** Adds (or replaces) a row; values follow the table's column order. */
    Map<String, String> put(String table, List<String> values) {
        Map<String, String> row = new LinkedHashMap<>();
        List<String> cols = columns.get(table);
        for (int i = 0; i < cols.size(); i++) {
            row.put(cols.get(i), i < values.size() ? values.get(i) : "");
        }
        table(table).put(values.get(0), row);
        return row;
    }

    Map<String, String> put(String table, String... values) {
        return put(table, Arrays.asList(values));
    }

    /** The row with that key, or null (also for an unknown table). */
    Map<String, String> row(String table, String key) {
        Map<String, Map<String, String>> t = tables.get(table);
        return t == null ? null : t.get(key);
    }

    /** The field of the row with that key, or null when the row is missing. */
    String get(String table, String key, String field) {
        Map<String, String> row = row(table, key);
        return row == null ? null : row.get(field);
    }

    List<Map<String, String>> rows(String table) {
        return new ArrayList<>(table(table).values());
    }

    /** One more than the largest numeric key (1 for an empty table). */
    String nextId(String table) {
        long max = 0;
        for (String k : table(table).keySet()) {
            try {
                max = Math.max(max, Long.parseLong(k));
            } catch (NumberFormatException e) {
                // non-numeric keys do not count
            }
        }
        return String.valueOf(max + 1);
    }
}
