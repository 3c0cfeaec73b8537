#!/bin/bash
# Android part of the Maven build; exec-maven-plugin runs it in generate-sources, after
# maven-dependency-plugin copied the AARs to target/aar/<scope>/<artifactId>-<version>.aar.
#  1. unpacks each AAR; extracts its classes.jar (+ libs/*.jar) into target/classes
#     (test-scoped AARs, e.g. androidx.test:monitor from Robolectric, into target/test-classes)
#  2. aapt (aapt1) over src/main/res + each AAR's res/ -> R.java for the app package and for every
#     AAR package with a non-empty R.txt (--extra-packages), plus the resource apk target/resources.ap_
#  3. writes com/android/tools/test_config.properties (read by Robolectric) into target/test-classes
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
T="$BASE/target"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
RES="$BASE/src/main/res"
ASSETS_DIR="$BASE/src/main/assets"
GEN="$T/generated-sources/r"
APK="$T/resources.ap_"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"
RES_ARGS=(-S "$RES")
PKGS=()
for aarfile in "$T"/aar/*/*.aar; do
  [ -f "$aarfile" ] || continue
  scope=$(basename "$(dirname "$aarfile")")
  if [ "$scope" = test ]; then dest="$T/test-classes"; else dest="$T/classes"; fi
  dir="${aarfile%.aar}"
  stamp="$dest/.aar-stamps/$(basename "$dir")"
  if [ ! -f "$stamp" ] || [ "$aarfile" -nt "$stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aarfile")
    # aapt1 doesn't know aapt2's <id name="x"/> shorthand
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name=\("[^"]*"\)[[:space:]]*/>|<item type="id" name=\1/>|g' {} +
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$j")
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    mkdir -p "$(dirname "$stamp")"; touch "$stamp"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then PKGS+=("$(pkg_of "$dir/AndroidManifest.xml")"); fi
done
ASSET_ARGS=()
[ -d "$ASSETS_DIR" ] && ASSET_ARGS=(-A "$ASSETS_DIR")
EXTRA=$(IFS=:; echo "${PKGS[*]}")

# aapt only when something is newer than the last resource apk
if [ ! -f "$APK" ] || [ -n "$(find "$MANIFEST" "$RES" "${ASSET_ARGS[@]:1}" "$T/aar" "$0" -newer "$APK" -print -quit)" ]; then
  rm -rf "$GEN"; mkdir -p "$GEN"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
    -I "$FRAMEWORK" \
    -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
    -F "$APK.tmp"
  mv "$APK.tmp" "$APK"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_merged_assets=$ASSETS_DIR
android_custom_package=$APP_PKG
PROPS
