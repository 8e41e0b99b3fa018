#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars.txt) onto the class path and runs Debian's aapt:
# R for the app, for each library package with resources and for com.dralatro.proxy, and the
# resource APK (target/resources.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/aar target/classes target/generated-sources/r
IFS=: read -r -a aars < target/aars.txt || true
res_args=(-S src/main/res)
packages=com.dralatro.proxy
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  dir="target/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d target/classes -x 'META-INF/*'
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
  -m -J target/generated-sources/r --extra-packages "$packages" -F target/resources.ap_
# The app keeps its own Manifest.java (the JPUSH_MESSAGE permission) in src/main/java.
rm -f target/generated-sources/r/com/dralatro/publictutorsplanpush/Manifest.java
