#!/usr/bin/env bash
# Starts the app under Robolectric as a device would, driven by an actions file (see RunApp), and writes a PNG.
# usage: scripts/run-app.sh [actions-file] [out.png]
set -euo pipefail
cd "$(dirname "$0")/.." && mkdir -p target
ACTIONS=${1:+$(realpath "$1")}
OUT=$(realpath -m "${2:-target/screenshots/app.png}")
mvn -B ${MVN_ARGS:-} test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
    -Dactions="${ACTIONS:-}" -Dscreenshot="$OUT" -Dsurefire.useFile=false > target/run-app.log 2>&1 || true
grep -E '^(action>|  |activity:|screen:|screenshot ->)|Tests run:|BUILD|ERROR\]' target/run-app.log | grep -v '^  at ' | head -200
