#!/bin/bash
# Unpack AARs copied by maven-dependency-plugin (target/aar/{main,test}/*.aar):
# classes.jar -> target/classes or target/test-classes; res/ -> aapt; R.java -> target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aarx" "$T/gen"; mkdir -p "$T/aarx" "$T/gen" "$T/classes" "$T/test-classes"
pkgs=(); res=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in "$T"/aar/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aarx/$(basename "$a" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
    [ $scope = main ] || continue
    if [ -d "$d/res" ]; then  # aapt2-only syntax -> aapt v1; API 30+ resources need a newer framework-res
      rm -rf "$d"/res/*-v3[0-9]*
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' -e 's#<attr name="android:lStar"/>#<attr name="lStarAndroidCompat" format="float"/>#g' \
        -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res+=(-S "$d/res")
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
  done
done
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --custom-package com.fenmevo.paperlesssign -J "$T/gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
sed -i 's/_lStarAndroidCompat\b/_android_lStar/' $(find "$T/gen" -name R.java)  # API 31 attr unknown to API 29 aapt
javac --release 17 -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
