#!/usr/bin/env bash
# The compile source root: a tree of links to src/main/java, less the .kt files that don't compile yet.
# kotlin-maven-plugin has no excludes (it compiles every .kt under the source roots), so the pom points
# <sourceDirectory> here; javac's excludes stay in the pom as usual.
# usage: source-set.sh <basedir> <builddir> [excluded .kt paths under src/main/java, space or newline separated]
set -euo pipefail
BASE=$1; OUT=$2/java-src; EXCL=" $(echo ${3:-}) "
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$BASE/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | while read -r f; do
  case $f in *.kt) case $EXCL in *" $f "*) continue;; esac;; esac
  mkdir -p "$OUT/$(dirname "$f")"; ln -s "$BASE/src/main/java/$f" "$OUT/$f"
done
