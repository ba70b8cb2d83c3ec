#!/usr/bin/env bash
# Generate R.java (app + every AAR package) and a binary resource apk with Debian's aapt (v1),
# then write com/android/tools/test_config.properties for Robolectric (binary resources mode).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# (type aar, direct + transitive) to target/aar-files/.
# usage: android-res.sh <basedir> <builddir> <app-package> [extra-R-packages, colon separated]
set -euo pipefail
BASE=$1; BUILD=$2; PKG=$3; OWN_EXTRA=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$BUILD/generated-sources/r
OUT=$BUILD/android
CFG=$BUILD/robolectric-config/com/android/tools
mkdir -p "$OUT" "$CFG"

# 1) unzip each AAR copied by maven-dependency-plugin into target/aar/<name>/ and put its
#    classes.jar (+ libs/*.jar) into target/classes: on javac's, kotlinc's and surefire's classpath.
CLASSES=$BUILD/classes
mkdir -p "$BUILD/aar" "$CLASSES" "$BUILD/test-classes"
unz() { # unz <zip> <dir> [exclude-pattern]
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2" ${3:+-x "$3"} || [ $? -eq 11 ]  # 11: exclude not matched
  else (cd "$2" && jar xf "$1"); fi
}
ids_xml() { # ids_xml <out.xml> <name>... : declare ids up front (aapt v1 rejects a forward @id/x)
  mkdir -p "$(dirname "$1")"; local out=$1; shift
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    printf '%s\n' "$@" | sort -u | sed -n 's#^\(.\+\)$#  <item type="id" name="\1"/>#p'
    echo '</resources>'; } > "$out"
}
aapt1_compat() { # AAR values written by newer AGP use things aapt v1 rejects
  [ -d "$1/res" ] || return 0
  if [ -s "$1/R.txt" ]; then ids_xml "$1/aapt1-ids/values/ids.xml" $(awk '$2=="id"{print $3}' "$1/R.txt"); fi
  find "$1/res" -path '*/values*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
}
for f in "$BUILD"/aar-files/*.aar "$BUILD"/aar-files-test/*.aar; do
  [ -f "$f" ] || continue
  case $f in */aar-files-test/*) dest=$BUILD/test-classes; d=$BUILD/aar-test/$(basename "$f" .aar);;
                              *) dest=$CLASSES;           d=$BUILD/aar/$(basename "$f" .aar);; esac
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unz "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" "$dest" 'META-INF/*'; fi
    done
    aapt1_compat "$d"
    touch "$d"
  fi
done

# 2) aapt, unless its output is newer than every input
if [ -f "$OUT/resources.ap_" ] && [ -f "$CFG/test_config.properties" ] && [ -d "$GEN" ] && \
   [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$MANIFEST" "$BUILD/aar-files" "$0" \
            "$BASE/package.json" "$BASE/package-lock.json" \
            -newer "$OUT/resources.ap_" -print -quit 2>/dev/null)" ]; then
  echo "aapt: up to date"; exit 0
fi
rm -rf "$GEN" && mkdir -p "$GEN"
# app ids too (its layouts may use @id/x before @+id/x, which only aapt2 accepts)
ids_xml "$OUT/ids-res/values/ids.xml" $(grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$BASE/src/main/res" | sed 's#.*/##' || true)
args=(-S "$BASE/src/main/res" -S "$OUT/ids-res")        # app first: first -S wins
pkgs=()
for d in "$BUILD"/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    args+=(-S "$d/res")
    if [ -d "$d/aapt1-ids" ]; then args+=(-S "$d/aapt1-ids"); fi
  fi
  # a library needs its own R class only if it declares resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$PKG" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" ${OWN_EXTRA//:/ } | sort -u | paste -sd: -)
# assets: each AAR's (e.g. libphonenumber's metadata), then the app's on top
rm -rf "$OUT/assets" && mkdir -p "$OUT/assets"
for d in "$BUILD"/aar/*/assets; do if [ -d "$d" ]; then cp -r "$d"/. "$OUT/assets"/; fi; done
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets"/. "$OUT/assets"/; fi
# web libraries from npm (package.json): the HTML panels' page loads mdcscript/ejs.min.js from the assets
if [ -f "$BASE/package.json" ]; then
  if [ ! -f "$BASE/node_modules/ejs/ejs.min.js" ] || [ "$BASE/package-lock.json" -nt "$BASE/node_modules/.package-lock.json" ]; then
    command -v npm >/dev/null || { echo "npm missing: install node and npm" >&2; exit 1; }
    (cd "$BASE" && npm ci --ignore-scripts --no-audit --no-fund --loglevel=error)
  fi
  mkdir -p "$OUT/assets/mdcscript"
  cp "$BASE/node_modules/ejs/ejs.min.js" "$OUT/assets/mdcscript/ejs.min.js"
fi
assets=(-A "$OUT/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

# aapt v1 puts long javadoc into every R.java (50 MB here): drop the comment blocks
find "$GEN" -name R.java -exec sed -i -e '/^ *\/\*\*/,/\*\/ *$/d' -e '/^ *\/\/ /d' {} +

cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
echo "aapt: R for $PKG + $(echo "$extra" | tr ':' '\n' | grep -c .) library packages; apk $(stat -c %s "$OUT/resources.ap_") bytes"
