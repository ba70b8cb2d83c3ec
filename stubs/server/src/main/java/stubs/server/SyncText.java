package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the sync server's side of the sync text format (the text inside the gzip blocks of
 * CMD_SYNCDATA / CMD_SYNCALLDATA / CMD_TABGEN / CMD_SYNCLOCATIONDATA). It parses what the app uploads
 * (AppSyncProcessDb.unloadData, location OutputWriter) and writes what the app downloads (read by the
 * app's sync.InputReader).
 *
 * <pre>
 * FORMAT (UTF-8 text, lines end with "\n", fields separated by "|?|", a newline inside a value is
 * written as "$#!NL!#$"; upload and download use the same table blocks)
 *
 * Download text = header lines, then table blocks:
 *   VERSION=2                       datafile version (ProtocolConstants.SYNC_DATAFILE_VERSION)
 *   REQUIREDTOUPDATEAPP=true|false  the app's version is older than the server's minimum
 *   DELETEALL=true|false            true: the reader calls onDbClear() before the first table
 *   APPDOWNLOADURL=&lt;url&gt;            where a newer app can be downloaded ("" if none)
 * A tabgen step text (CMD_TABGEN) has the same header lines (REQUIREDTOUPDATEAPP/DELETEALL false).
 * sessionId and done are NOT in the text: the reader reports the sessionId and done it is given by
 * loadData(data, sessionId, done, cb) (CMD_SYNCDATA: the 4th int of the reply, &gt;0 = tabgen pages are
 * waiting, done=false; CMD_TABGEN: the session id sent, done = reply code 30).
 * Unknown header lines (KEY=value before the first TH=) are to be ignored.
 *
 * Table block (one per table, only for tables that have records):
 *   TH=&lt;table&gt;|?|&lt;recordCount&gt;
 *   T=&lt;table&gt;
 *   TF=&lt;field&gt;|?|&lt;field&gt;...          field names (download: the names AppSyncProcessDb.iud_* read)
 *   TFT=&lt;type&gt;|?|&lt;type&gt;...           1 int, 2 decimal, 3 string
 *   TKF=&lt;keyField&gt;|?|...             key fields
 *   TKT=&lt;keyType&gt;|?|...              key field types
 * then per record three lines:
 *   RO=&lt;op&gt;                           1 insert, 2 update, 3 delete (uploads use 0)
 *   V=&lt;v1&gt;|?|&lt;v2&gt;...                 one value per TF field (empty string for none)
 *   VK=&lt;k1&gt;|?|...                    one value per TKF field
 * Records with RO 1/2 go to onDbInsertOrUpdate(table, list), RO 3 to onDbDelete(table, list);
 * one call per table and op, in the order the blocks come.
 * </pre>
 */
public final class SyncText {

    public static final String SEP = "|?|";
    public static final String NL = "$#!NL!#$";
    public static final int OP_UPLOAD = 0, OP_INSERT = 1, OP_UPDATE = 2, OP_DELETE = 3;

    private SyncText() {
    }

    /** One table block. */
    public static final class Table {
        public final String name;
        public final List<String> fields = new ArrayList<>();
        public final List<Integer> types = new ArrayList<>();
        public final List<String> keyFields = new ArrayList<>();
        public final List<Integer> keyTypes = new ArrayList<>();
        public final List<Record> records = new ArrayList<>();

        public Table(String name) {
            this.name = name;
        }
    }

    /** One record: op, values by field name (in TF order), key values. */
    public static final class Record {
        public int op;
        public final LinkedHashMap<String, String> values = new LinkedHashMap<>();
        public final List<String> keys = new ArrayList<>();
    }

    /** A parsed text: header lines and tables. */
    public static final class Parsed {
        public final Map<String, String> header = new LinkedHashMap<>();
        public final List<Table> tables = new ArrayList<>();
    }

    // ---------------------------------------------------------------- writer

    public static String escape(String v) {
        if (v == null) return "";
        return v.replace("\r\n", NL).replace("\n", NL).replace("\r", NL);
    }

    public static String unescape(String v) {
        return v == null ? "" : v.replace(NL, "\n");
    }

    /** Header lines of a download text. */
    public static String header(boolean requiredToUpdateApp, boolean deleteAll, String appDownloadUrl) {
        return "VERSION=2\n"
                + "REQUIREDTOUPDATEAPP=" + requiredToUpdateApp + "\n"
                + "DELETEALL=" + deleteAll + "\n"
                + "APPDOWNLOADURL=" + escape(appDownloadUrl) + "\n";
    }

    /** Writes one table block; nothing when the table has no records. */
    public static void writeTable(StringBuilder sb, Table t) {
        if (t.records.isEmpty()) return;
        sb.append("TH=").append(t.name).append(SEP).append(t.records.size()).append('\n');
        sb.append("T=").append(t.name).append('\n');
        sb.append("TF=").append(join(t.fields)).append('\n');
        sb.append("TFT=").append(join(t.types)).append('\n');
        sb.append("TKF=").append(join(t.keyFields)).append('\n');
        sb.append("TKT=").append(join(t.keyTypes)).append('\n');
        for (Record r : t.records) {
            sb.append("RO=").append(r.op).append('\n');
            List<String> vals = new ArrayList<>();
            for (String f : t.fields) vals.add(escape(r.values.get(f)));
            sb.append("V=").append(join(vals)).append('\n');
            List<String> keys = new ArrayList<>();
            for (String k : t.keyFields) keys.add(escape(r.values.get(k)));
            sb.append("VK=").append(join(keys)).append('\n');
        }
    }

    private static String join(List<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(SEP);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- parser

    /** Splits on "|?|" keeping empty fields. */
    public static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        int from = 0;
        while (true) {
            int i = s.indexOf(SEP, from);
            if (i < 0) {
                out.add(s.substring(from));
                return out;
            }
            out.add(s.substring(from, i));
            from = i + SEP.length();
        }
    }

    /**
     * Parses a text of this format. Throws IllegalArgumentException on a malformed text (a V line
     * whose value count differs from TF, a record line outside a table, a TH count that doesn't match).
     */
    public static Parsed parse(String text) {
        Parsed p = new Parsed();
        Table cur = null;
        Record rec = null;
        int expected = -1;
        String[] lines = text.split("\n", -1);
        for (String raw : lines) {
            String line = raw.endsWith("\r") ? raw.substring(0, raw.length() - 1) : raw;
            if (line.isEmpty()) continue;
            int eq = line.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("bad line: " + line);
            String k = line.substring(0, eq);
            String v = line.substring(eq + 1);
            switch (k) {
                case "TH": {
                    check(cur, expected);
                    List<String> th = split(v);
                    cur = new Table(th.get(0));
                    expected = th.size() > 1 ? Integer.parseInt(th.get(1).trim()) : -1;
                    p.tables.add(cur);
                    rec = null;
                    break;
                }
                case "T":
                    if (cur == null || !cur.name.equals(v)) {
                        check(cur, expected);
                        cur = new Table(v);
                        expected = -1;
                        p.tables.add(cur);
                    }
                    break;
                case "TF":
                    need(cur, line).fields.addAll(split(v));
                    break;
                case "TFT":
                    for (String s : split(v)) need(cur, line).types.add(Integer.parseInt(s.trim()));
                    break;
                case "TKF":
                    need(cur, line).keyFields.addAll(split(v));
                    break;
                case "TKT":
                    for (String s : split(v)) need(cur, line).keyTypes.add(Integer.parseInt(s.trim()));
                    break;
                case "RO":
                    rec = new Record();
                    rec.op = Integer.parseInt(v.trim());
                    need(cur, line).records.add(rec);
                    break;
                case "V": {
                    if (rec == null) throw new IllegalArgumentException("V without RO");
                    List<String> vals = split(v);
                    if (vals.size() != cur.fields.size())
                        throw new IllegalArgumentException("table " + cur.name + ": " + vals.size()
                                + " values for " + cur.fields.size() + " fields");
                    for (int i = 0; i < vals.size(); i++) rec.values.put(cur.fields.get(i), unescape(vals.get(i)));
                    break;
                }
                case "VK":
                    if (rec == null) throw new IllegalArgumentException("VK without RO");
                    for (String s : split(v)) rec.keys.add(unescape(s));
                    break;
                default:
                    if (cur != null) throw new IllegalArgumentException("unknown line in table: " + line);
                    p.header.put(k, v);
            }
        }
        check(cur, expected);
        return p;
    }

    private static Table need(Table t, String line) {
        if (t == null) throw new IllegalArgumentException("line outside a table: " + line);
        return t;
    }

    private static void check(Table t, int expected) {
        if (t != null && expected >= 0 && t.records.size() != expected)
            throw new IllegalArgumentException("table " + t.name + ": TH says " + expected + " records, found " + t.records.size());
    }
}
