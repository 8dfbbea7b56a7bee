#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) with the build directory, after maven-dependency-plugin
# has copied every compile-scope AAR into target/aar/ and every test-scope AAR into
# target/aar-test/. Does what the Android Gradle plugin would:
#   0. unzip each X.aar into X/
#   1. AAR classes.jar + libs/*.jar  -> target/classes (main) / target/test-classes (test)
#   2. aapt: R.java for the app package and for every library package (target/generated-sources/r)
#      plus a resource apk (compiled manifest, merged res, assets) for Robolectric
#   3. com/android/tools/test_config.properties on the test class path (Robolectric binary resources)
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=${1:-target}
mkdir -p "$T" && T=$(cd "$T" && pwd)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] \
  || { echo "need Debian's aapt + android-framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }

unjar() { # dest jar...
  local dest=$1; shift; mkdir -p "$dest"
  for j in "$@"; do unzip -qo "$j" -d "$dest"; done
}

# 0. explode AARs (maven-dependency-plugin's unpack goals have no 'aar' unarchiver)
for a in $T/aar/*.aar $T/aar-test/*.aar; do
  d=${a%.aar}; [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
done

# 1. classes
for d in $T/aar/*/;      do unjar $T/classes      "$d"classes.jar "$d"libs/*.jar; done
for d in $T/aar-test/*/; do unjar $T/test-classes "$d"classes.jar "$d"libs/*.jar; done

# 2. resources
APP_PKG=$(pkg_of $MANIFEST)
res=(-S src/main/res); pkgs=()
for d in $T/aar/*/; do
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && res+=(-S "$d"res)
  p=$(pkg_of "$d"AndroidManifest.xml); [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r $T/android
aapt package -f -m --auto-add-overlay \
  -M $MANIFEST -I "$FRAMEWORK_RES" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/android/resources.ap_

# 3. Robolectric build-system config (keys read by org.robolectric.internal.DefaultManifestFactory)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
