#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for: unpacks the AARs that Maven copied to
# target/aars (classes onto the class path, res/ into the resource set, assets/ merged with the
# app's), generates R for the app and every package that imports one, packs the resource APK, and
# writes the test_config that tells Robolectric where the manifest, resources, assets and APK lie.
# Usage: android-build.sh <project dir> <build dir>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar
merged=$target/assets
rm -rf "$unpacked" "$target/generated-sources/r" "$merged"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/aapt" "$merged"

resources=(-S "$base/src/main/res")
packages=(com.norletor.commonnetwork com.norletor.board.commonui com.norletor.homescreen.ui app)
for aar in "$target"/aars/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  # support-compat serves the time picker's classes; its resources are androidx core's again
  [ "$(basename "$dir")" = support-compat ] && rm -rf "$dir/res"
  # the picker's date dialog layout needs the design library, which nothing here uses
  rm -f "$dir"/res/layout*/mdtp_date_time_picker_dialog.xml
  if [ -d "$dir/res" ]; then
    # Debian's aapt (aapt1) rejects two AAPT2-only forms
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]+"#\1#g' {} +
    resources+=(-S "$dir/res")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$merged"
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# framework attributes newer than the framework-res.apk at hand (API 29), with their real ids
extras=$target/aapt/extras
mkdir -p "$extras/res/values"
cat > "$extras/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$extras/res/values/public.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <attr name="fontProviderSystemFontFamily" format="string"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <public type="attr" name="fontProviderSystemFontFamily" id="0x01010622"/>
</resources>
EOF
aapt package -f -x -M "$extras/AndroidManifest.xml" -S "$extras/res" -F "$extras/extras.apk"

# the app's assets over the AARs' ones, as one folder
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$merged"
assets=(-A "$merged")
if ! aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 21 --target-sdk-version 33 \
  -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" "${assets[@]}" \
  -I "$framework" -I "$extras/extras.apk" \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --output-text-symbols "$target/aapt" \
  -F "$target/resources.ap_" > "$target/aapt/log" 2>&1; then
  grep -v 'ResourceType W' "$target/aapt/log" >&2
  exit 1
fi

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$merged
android_resource_apk=$target/resources.ap_
android_custom_package=com.norletor.commonsettings
EOF
