#!/usr/bin/env bash
# Android resources with Debian's aapt: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes, makes the R classes of the app and of every AAR
# and target/resources.ap_, and tells Robolectric where the manifest and the resources are.
set -euo pipefail
target=$1
main=$(dirname "$0")/../main
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen"
res=() packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # Debian's aapt (Android 10) reads neither <id name=".."/> nor android:lStar.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g' {} + 2>/dev/null || true
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# aapt knows no manifest attribute newer than API 29.
mkdir -p "$target/aapt"
grep -v 'android:dataExtractionRules' "$main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/aapt/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
# The app's own R.java is the hand-written one in src/main/java.
rm -f "$gen/nl/rennenia/patient/R.java"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$(realpath "$main/AndroidManifest.xml")
android_resource_apk=$target/resources.ap_
android_custom_package=nl.rennenia.patient
PROPERTIES
