# Unpacks the AARs into target/classes; aapt makes R for the app and each library.
set -e
cd "$(dirname "$0")"
out=$PWD/target
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res="" pkgs=""
IFS=:
for aar in $1; do
  d=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*'; done
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -d "$d/assets" ] && res="$res -A $d/assets"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  pkgs="$pkgs${pkgs:+:}$pkg"
done
unset IFS
aapt package -f -m --auto-add-overlay --custom-package com.ralbevel.gameq --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/res.apk"
mkdir -p "$out/classes/com/android/tools"
echo "android_resource_apk=$out/res.apk" > "$out/classes/com/android/tools/test_config.properties"
