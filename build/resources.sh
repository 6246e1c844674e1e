#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes) and links the app's
# resources with theirs into R classes and the resource file Robolectric reads.
# Usage: resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
x=$target/aar-x
flat=$target/flat
gen=$target/generated-sources/r
mkdir -p "$x" "$flat" "$gen" "$target/classes" "$target/test-config/com/android/tools"

packages=()
overlays=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$target/classes" && jar xf "$j" && rm -rf META-INF)
    done
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
    packages+=("$pkg")
    case "$name" in
      *appcompat*|*design*) last+=("$flat/$name.zip") ;;
      *) overlays+=(-R "$flat/$name.zip") ;;
    esac
  fi
done
for f in "${last[@]:-}"; do [ -n "$f" ] && overlays+=(-R "$f"); done

rm -f "$flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
packages+=(com.baidu.inote.account com.baidu.inote.mob)
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$gen"; mkdir -p "$gen"
aapt2 link -o "$target/inote.ap_" -I "$framework" \
  --manifest "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" \
  --auto-add-overlay --no-version-vectors --stable-ids "$base/build/stable-ids.txt" \
  --java "$gen" --custom-package com.baidu.inote --extra-packages "$extra" \
  "${overlays[@]}" -R "$flat/app.zip"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/inote.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.baidu.inote
PROPS
