#!/bin/bash
# Called by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied the AARs:
#   target/aar/main/*.aar  (compile scope)   target/aar/test/*.aar  (test scope only)
# 1. unzips each AAR to target/aar/<scope>/<name>/ and its classes.jar (+ libs/*.jar) into
#    target/classes (main) or target/test-classes (test), where javac and surefire see them;
# 2. runs Debian's aapt over src/main/res + every AAR's res/: R.java for com.technow.tmt and for
#    each library package (--extra-packages), and the binary resource APK target/resources.ap_;
# 3. writes com/android/tools/test_config.properties so Robolectric loads that APK.
# Usage: android-prep.sh <basedir> <build-dir>
set -euo pipefail
base=$1
out=$2
fw=/usr/share/android-framework-res/framework-res.apk
for t in aapt unzip; do
  command -v $t >/dev/null || { echo "$t missing: run tools/setup.sh (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }

unz() { unzip -q -o "$@" || [ $? -eq 11 ]; }   # 11: nothing to extract (e.g. support-v4's empty classes.jar)
explode() {  # $1 = dir holding *.aar, $2 = class output dir
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="${f%.aar}"
    rm -rf "$d"; mkdir -p "$d"
    unz "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" -d "$2" -x 'META-INF/*'; fi
    done
  done
}
explode "$out/aar/main" "$out/classes"
explode "$out/aar/test" "$out/test-classes"

gen="$out/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
res_args=(-S "$base/src/main/res")   # first -S wins over the overlays after it
pkgs=()
for d in "$out"/aar/main/*/; do
  d="${d%/}"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then     # library code refers to <its package>.R
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf "%s\n" "${pkgs[@]:-}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$fw" -J "$gen" \
  ${extra:+--extra-packages "$extra"} \
  -F "$out/resources.ap_"

cfg="$out/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.technow.tmt
PROPS
echo "android-prep: $(( ${#res_args[@]} / 2 )) res dirs; R for com.technow.tmt${extra:+:$extra}"
