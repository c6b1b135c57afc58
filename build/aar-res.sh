#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources.
#  - unpacks every AAR listed (in Maven's resolution order) by dependency:build-classpath
#  - extracts their classes.jar (and libs/*.jar) into target/classes (compile-scope AARs)
#    or target/test-classes (test-only AARs such as androidx.test:monitor), since Maven
#    puts no AAR on a class path
#  - compiles app res + every AAR's res with Debian's aapt 1 into R.java (app package and,
#    with --extra-packages, one R per library package, same ids) and a resources apk
#  - writes Robolectric's com/android/tools/test_config.properties (4.18.1 reads only
#    android_merged_manifest, android_resource_apk, android_custom_package; assets come from the apk)
set -euo pipefail
T="${TARGET:?}"; B="${BASEDIR:?}"; PKG="${APP_PACKAGE:?}"; FW="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
AAR_DIR="$T/aar"; GEN="$T/generated-sources/r"; CFG="$T/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$AAR_DIR" "$GEN" "$T/classes" "$T/test-classes" "$CFG"

list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN < <(list "$AAR_DIR/main.list")
mapfile -t ALL  < <(list "$AAR_DIR/test.list")

unpack() { # $1 = .aar ; prints the unpacked dir
  local aar="$1" dir="$AAR_DIR/$(basename "$1" .aar)"
  local mode="fixup=${AAR_RES_FIXUP:-0}"
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ] || [ "$(cat "$dir/.stamp")" != "$mode" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    if [ "${AAR_RES_FIXUP:-0}" = 1 ]; then python3 "$B/build/aar-res-fixup.py" "$dir/res"; fi
    echo "$mode" > "$dir/.stamp"
  fi
  echo "$dir"
}
classes_into() { # $1 = unpacked dir, $2 = class output dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' -d "$2"
  done
  return 0
}

declare -A IS_MAIN=()
RES_ARGS=(-S "$B/src/main/res")
PKGS=()
for aar in "${MAIN[@]}"; do
  IS_MAIN["$aar"]=1
  d=$(unpack "$aar")
  classes_into "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
  fi
done
for aar in "${ALL[@]}"; do
  [ -n "${IS_MAIN[$aar]:-}" ] && continue
  d=$(unpack "$aar")
  classes_into "$d" "$T/test-classes"
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | awk '!seen[$0]++' | paste -sd:)

ASSETS="$B/src/main/assets"; mkdir -p "$ASSETS" 2>/dev/null || true
CMD=("$AAPT" package -f -m --auto-add-overlay
     -M "$B/src/main/AndroidManifest.xml" -I "$FW"
     "${RES_ARGS[@]}" -A "$ASSETS"
     -J "$GEN" --extra-packages "$EXTRA"
     -F "$T/resources.ap_")
printf '%q ' "${CMD[@]}" > "$T/aapt-command.txt"; echo >> "$T/aapt-command.txt"
rm -rf "$GEN"; mkdir -p "$GEN"
start=$(date +%s.%N)
"${CMD[@]}"
echo "aapt: $(echo "$(date +%s.%N) - $start" | bc) s, $(( ${#RES_ARGS[@]} / 2 )) res dirs, R for $PKG + ${#PKGS[@]} library packages"

cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
