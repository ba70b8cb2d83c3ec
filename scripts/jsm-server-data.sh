#!/usr/bin/env bash
# Builds target/jsm-server-data: a copy of stubs/server/data with questionnaire 40 (scripts/actions/jsm-questionnaire40.json)
# added, for running the JS modules from the app's start without changing the shared server data:
#   scripts/jsm-server-data.sh && JAVA_TOOL_OPTIONS=-Dmdc.server.data=$PWD/target/jsm-server-data scripts/run-app.sh scripts/actions/jsm-modules.txt
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/jsm-server-data && mkdir -p target && cp -r stubs/server/data target/jsm-server-data
python3 - <<'PY'
import json
extra = json.load(open("scripts/actions/jsm-questionnaire40.json"))
for table, rows in extra.items():
    if table.startswith("_"):
        continue
    path = "target/jsm-server-data/tables/%s.json" % table
    t = json.load(open(path))
    keys = t.get("keys") or t["fields"][:1]
    for row in rows:
        old = [r for r in t["rows"] if all(r.get(k) == row.get(k) for k in keys)]
        if old:
            old[0].update(row)
        else:
            t["rows"].append(dict((f, row.get(f, "" if ty == 3 else 0)) for f, ty in zip(t["fields"], t["types"])))
    json.dump(t, open(path, "w"), indent=1, ensure_ascii=False)
PY
echo "target/jsm-server-data"
