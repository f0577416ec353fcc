#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources. Needs bash, unzip and Debian's aapt.
#  1. unpacks every AAR copied by maven-dependency-plugin (target/aars/{main,all}/*.aar):
#     classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test-only AARs -> target/test-classes;
#     res/, AndroidManifest.xml and R.txt -> target/aars/x/<name>/
#  2. patches the few aapt2-only constructs in the AARs' res that aapt 1 (Android 10) rejects
#  3. aapt: target/aapt/resources.ap_ (binary resources for Robolectric) and
#     target/generated-sources/aapt/**/R.java for the app and every AAR package (--extra-packages),
#     all with app ids 0x7f......
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base=$1; target=$2; fw=$3
aars=$target/aars; x=$aars/x; work=$target/aapt; gen=$target/generated-sources/aapt
rm -rf "$x" "$work" "$gen"
mkdir -p "$x" "$work/res" "$gen" "$target/classes" "$target/test-classes"
S=(); pkgs=()
for aar in "$aars"/all/*.aar; do
  name=$(basename "$aar" .aar); d=$x/$name
  mkdir -p "$d"
  unzip -qq -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml R.txt 2>/dev/null || true
  if [ -f "$aars/main/$name.aar" ]; then dest=$target/classes; else dest=$target/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest"; fi
  done
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$work/res/$name"
    # aapt 1 rejects: <id name="x"/> (aapt2 short form) and the API 31 attr android:lStar
    # (unknown to the API 29 framework-res.apk). The styleable entry is renamed to a local
    # attr android_lStar so the R field (ColorStateListItem_android_lStar) keeps its name.
    find "$work/res/$name" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    S+=(-S "$work/res/$name")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
done
appres=()
if [ -d "$base/src/main/res" ]; then appres=(-S "$base/src/main/res"); fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${appres[@]}" "${S[@]}" \
  -I "$fw" -J "$gen" -F "$work/resources.ap_" \
  --extra-packages "$extra"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$work/resources.ap_
android_custom_package=com.ixvonex.rangecalculator
PROPS
echo "aapt: $(( ${#S[@]} / 2 )) AAR res dirs, R for app + ${#pkgs[@]} AAR packages"
