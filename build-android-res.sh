#!/bin/bash
set -euo pipefail
exec </dev/null
FW=/usr/share/android-framework-res/framework-res.apk
GEN=target/generated-sources/r
rm -rf "$GEN" target/android && mkdir -p "$GEN" target/android target/classes target/test-classes
unpack_classes() { # aar dir, class dir
  if [ -f "$1/classes.jar" ]; then unzip -qo "$1/classes.jar" -d "$2"; fi
  if [ -d "$1/libs" ]; then for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; fi
  return 0
}
for f in target/aar/*.aar target/aar-test/*.aar; do
  [ -f "$f" ] || continue
  rm -rf "${f%.aar}" && unzip -qo "$f" -d "${f%.aar}"
done
S_ARGS=(-S src/main/res); PKGS=com.sylavik.games.sdk
for d in target/aar/*/; do
  unpack_classes "$d" target/classes
  [ -d "$d/res" ] || continue
  { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#'
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
  S_ARGS+=(-S "$d/res")
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
if [ -d target/aar-test ]; then for d in target/aar-test/*/; do unpack_classes "$d" target/test-classes; done; fi
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" -F target/android/resources.ap_ \
  --custom-package com.m2.feheroes --extra-packages "$PKGS" \
  --min-sdk-version 21 --target-sdk-version 35 -0 ttf -0 ogg
