#!/usr/bin/env bash
# Unpacks the support library AARs (their classes into the class path, their res beside ours)
# and runs Debian's aapt to make R and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar
unpack() { # aar-dir classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && (cd "$d" && unzip -q -o "$OLDPWD/$aar")
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -e "$j" ]; then (cd "$2" && unzip -qq -o "$OLDPWD/$j" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]); fi
      done
    fi
  done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes
res=() pkgs=()
for aar in $T/aars/main/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.midadex.videoslide
PROPS
