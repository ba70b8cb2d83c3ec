package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.protocol.ProtocolConstants;
import com.belsaro.mdc.android.util.HashIndexedArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the text the sync server sends back (CMD_SYNCDATA / CMD_SYNCALLDATA reply and each CMD_TABGEN
 * page, UTF-8 after gunzip) and hands its records to the callback.
 * <pre>
 * VERSION=2
 * REQUIREDTOUPDATEAPP=true|false
 * DELETEALL=true|false                  true: onDbClear() before the first table
 * APPDOWNLOADURL=&lt;url&gt;
 * TH=&lt;table&gt;|?|&lt;recordCount&gt;          then T=, TF= (field names), TFT=, TKF=, TKT=
 * RO=&lt;op&gt;  V=&lt;values&gt;  VK=&lt;keys&gt;        per record; op 1 insert, 2 update, 3 delete
 * </pre>
 * Fields are separated by "|?|", a newline inside a value comes as "$#!NL!#$". Other KEY=value lines
 * before the first table are ignored. The session id and the last-page flag are not in the text:
 * onSuccess reports those given to loadData.
 * <p>
 * The whole text is read first; a malformed text (value count other than the field count, record
 * count other than the TH count, a record outside a table) gives onFailure() and no database call.
 * Then, per table block, the records go out in runs of the same kind: insert/update runs to
 * onDbInsertOrUpdate, delete runs to onDbDelete. Everything is called on the caller's thread.
 */
class InputReader {

	private static final String TAG = "SYNC_INPUT_READER";

	private static final String SEP = ProtocolConstants.SYNC_FIELD_VALUE_SEPARATOR;

	/** One table block as read. */
	private static final class Block {
		final String name;
		final int declaredCount;
		HashIndexedArray<String> fieldNames;
		/**
		 * -1 until TF is read; RO is refused before TF, so V never compares against -1.
		 */
		int fieldCount = -1;
		/**
		 * Parallel lists: ops.get(i) is the operation of records.get(i).
		 */
		final List<Integer> ops = new ArrayList<>();
		final List<DataValues> records = new ArrayList<>();

		Block(String name, int declaredCount) {
			this.name = name;
			this.declaredCount = declaredCount;
		}
	}

	void loadData(byte[] data, int sessionId, boolean done, InputReaderCallBack callback) {

		boolean requiredToUpdateApp = false;
		boolean deleteAll = false;
		String appDownloadUrl = "";
		List<Block> blocks = new ArrayList<>();

		try {
			String text = new String(data, StandardCharsets.UTF_8);
			// Split on "\n", with a trailing "\r" removed below, so both LF and CRLF text are
			// read; limit -1 keeps trailing empty lines, which are skipped.
			String[] lines = text.split("\n", -1);
			Block current = null;
			int pendingOp = Integer.MIN_VALUE;	// RO read, V not yet

			for (int n = 0; n < lines.length; n++) {
				String line = lines[n];
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				if (line.isEmpty()) {
					continue;
				}
				int eq = line.indexOf('=');
				// No '=' or an empty key. Only the first '=' splits, so values may contain '='.
				if (eq <= 0) {
					throw new IllegalArgumentException("line " + (n + 1) + ": no key");
				}
				String key = line.substring(0, eq);
				String value = line.substring(eq + 1);

				switch (key) {
					case "TH": {
						if (current != null) {
							// The previous block is checked when the next one starts, and the last
							// block after the loop.
							checkBlock(current, pendingOp);
						}
						List<String> th = split(value);
						// "TH=items|?|3" gives table items with 3 records expected; without a
						// count it is -1 and no count check is made. A non-numeric count throws
						// and ends in onFailure.
						int count = th.size() > 1 ? Integer.parseInt(th.get(1).trim()) : -1;
						current = new Block(th.get(0).trim(), count);
						blocks.add(current);
						pendingOp = Integer.MIN_VALUE;
						break;
					}
					case "T":
						// T must repeat the name given by the current TH.
						if (current == null || !current.name.equals(value.trim())) {
							throw new IllegalArgumentException("line " + (n + 1) + ": T without its TH");
						}
						break;
					case "TF": {
						if (current == null) {
							throw new IllegalArgumentException("line " + (n + 1) + ": TF outside a table");
						}
						List<String> names = split(value);
						for (int i = 0; i < names.size(); i++) {
							names.set(i, names.get(i).trim());
						}
						// A second TF in the same block applies only to later records; records
						// already read keep the earlier names.
						current.fieldNames = new HashIndexedArray<>(names);
						current.fieldCount = names.size();
						break;
					}
					case "TFT":
					case "TKF":
					case "TKT":
					case "VK":
						if (current == null) {
							throw new IllegalArgumentException("line " + (n + 1) + ": " + key + " outside a table");
						}
						break;
					case "RO":
						// RO needs TF first, and it cannot follow another RO that has no V yet.
						if (current == null || current.fieldNames == null || pendingOp != Integer.MIN_VALUE) {
							throw new IllegalArgumentException("line " + (n + 1) + ": RO out of place");
						}
						pendingOp = Integer.parseInt(value.trim());
						break;
					case "V": {
						if (current == null || pendingOp == Integer.MIN_VALUE) {
							throw new IllegalArgumentException("line " + (n + 1) + ": V without RO");
						}
						List<String> values = split(value);
						// "1|?||?|" splits into three values "1", "", "", which matches three
						// fields.
						if (values.size() != current.fieldCount) {
							throw new IllegalArgumentException("line " + (n + 1) + ": " + values.size()
									+ " values for " + current.fieldCount + " fields in " + current.name);
						}
						for (int i = 0; i < values.size(); i++) {
							// The newline marker is restored only after splitting.
							values.set(i, values.get(i).replace(ProtocolConstants.NEW_LINE_REPLACEMENT, "\n"));
						}
						current.records.add(new DataValues(current.fieldNames, values));
						current.ops.add(pendingOp);
						pendingOp = Integer.MIN_VALUE;
						break;
					}
					default:
						// Unknown keys are tolerated only before the first TH.
						if (current != null) {
							throw new IllegalArgumentException("line " + (n + 1) + ": unknown key " + key);
						}
						// header lines
						if ("REQUIREDTOUPDATEAPP".equals(key)) {
							requiredToUpdateApp = Boolean.parseBoolean(value.trim());
						} else if ("DELETEALL".equals(key)) {
							deleteAll = Boolean.parseBoolean(value.trim());
						} else if ("APPDOWNLOADURL".equals(key)) {
							appDownloadUrl = value.replace(ProtocolConstants.NEW_LINE_REPLACEMENT, "\n").trim();
						} else if ("VERSION".equals(key)) {
							// A different version is only logged as a warning; reading goes on.
							if (!String.valueOf(ProtocolConstants.SYNC_DATAFILE_VERSION).equals(value.trim())) {
								Logger.w(TAG, "loadData - datafile version " + value);
							}
						}
						break;
				}
			}
			if (current != null) {
				checkBlock(current, pendingOp);
			}

		} catch (Exception ex) {
			Logger.e(ex);
			// No database callback has run at this point, because applying starts only after the
			// whole text is read.
			callback.onFailure();
			return;
		}

		// Apply
		Set<String> tables = new LinkedHashSet<>();
		// Clear comes before any table, even when the text has no table at all.
		if (deleteAll) {
			callback.onDbClear();
		}
		int total = blocks.size();
		for (int b = 0; b < total; b++) {
			Block block = blocks.get(b);
			// A table that appears in several blocks is listed once, in first-seen order.
			tables.add(block.name);
			int i = 0;
			int size = block.records.size();
			while (i < size) {
				// Any op other than delete (insert, update or an unknown value) joins the
				// insert/update runs.
				boolean delete = block.ops.get(i) == ProtocolConstants.SYNC_OPCODE_DELETE;
				ArrayList<DataValues> run = new ArrayList<>();
				// Ops 1,1,3,2 give insert/update [0,1], then delete [2], then insert/update [3];
				// the record order is kept.
				while (i < size && (block.ops.get(i) == ProtocolConstants.SYNC_OPCODE_DELETE) == delete) {
					run.add(block.records.get(i));
					i++;
				}
				if (delete) {
					callback.onDbDelete(block.name, run);
				} else {
					callback.onDbInsertOrUpdate(block.name, run);
				}
			}
			// Integer percent per block, empty blocks included: with 3 blocks it reports 33, 66,
			// 100. With no blocks the loop does not run, so there is no division by zero.
			callback.onProgress(block.name, (b + 1) * 100 / total);
		}

		callback.onSuccess(sessionId, requiredToUpdateApp, deleteAll, appDownloadUrl, tables, done);
	}

	private static void checkBlock(Block block, int pendingOp) {
		if (pendingOp != Integer.MIN_VALUE) {
			throw new IllegalArgumentException(block.name + ": RO without V");
		}
		// A count of -1 (absent in TH) skips the check.
		if (block.declaredCount >= 0 && block.declaredCount != block.records.size()) {
			throw new IllegalArgumentException(block.name + ": " + block.records.size() + " records, TH says " + block.declaredCount);
		}
	}

	/** Splits on "|?|", keeping empty fields. */
	private static List<String> split(String s) {
		// Example: "a|?||?|b" gives ["a","","b"], and "" gives [""], so an empty TF value counts
		// as one field.
		List<String> out = new ArrayList<>();
		int from = 0;
		while (true) {
			int i = s.indexOf(SEP, from);
			if (i < 0) {
				// A trailing separator yields a trailing empty field.
				out.add(s.substring(from));
				return out;
			}
			out.add(s.substring(from, i));
			from = i + SEP.length();
		}
	}
}
