#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths,
# compiles and links the app's and the libraries' resources with aapt2, writes an R class for the
# app's package and for each library package, and the test_config.properties Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/res-flat $T/generated-sources/r
mkdir -p $T/aar-x $T/res-flat $T/generated-sources/r $T/classes $T/test-classes $T/tmp
LINK_R=()
PACKAGES=()
for scope in main test; do
  [ "$scope" = main ] && dest=$T/classes || dest=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qqo "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
      LINK_R+=(-R $T/res-flat/$name.zip)
      PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --custom-package com.gripxtech.prohacker --extra-packages "$EXTRA" \
  --output-text-symbols $T/R.txt --auto-add-overlay "${LINK_R[@]}" -R $T/res-flat/app.zip -A src/main/assets
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.gripxtech.prohacker
PROPS
rm -rf $T/aar
