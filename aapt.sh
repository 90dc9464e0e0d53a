#!/bin/bash
# Resource step (run by Maven in generate-sources, from the project root, after the AARs are copied
# to target/aar): puts each AAR's classes on the class path, compiles the app's, the stubs' and the
# AARs' resources with Debian's aapt into one resource APK, generates the R classes, and points
# Robolectric at the APK.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=(-S src/main/res -S stubs/android/res); PK=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' 2>/dev/null)
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && PK+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/r \
  --custom-package cn.drabevex.android --extra-packages $(IFS=:; echo "${PK[*]}")
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.drabevex.kuaidi
P
