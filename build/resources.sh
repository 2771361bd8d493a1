#!/usr/bin/env bash
# The Android resource step: puts every AAR's classes on the class path (target/classes), then
# compiles src/main/res with every AAR's res/ in one aapt run into the R classes of the app and of
# each library package, and into the resource package that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r"
res_dirs=(-S "$base/src/main/res")
packages=com.ixlerio.im
rm -rf "$target/aar" && mkdir -p "$target/aar"
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  unzip -qo "$file" -d "$target/aar/$name"
done
for aar in "$target"/aar/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$aar/res" ]; then
    # aapt 0.2 takes no <id/> tag in values: write those as items.
    { grep -rlE '<id name=' "$aar/res" --include='*.xml' || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g'
    res_dirs+=(-S "$aar/res")
  fi
  if [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(grep -oE 'package="[^"]+"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages:$pkg"
  fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_dirs[@]}" "${assets[@]}" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixlerio.app
PROPS
