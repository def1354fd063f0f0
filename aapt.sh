#!/bin/bash
# Makes R.java for the app and each library AAR (whose classes.jar it unzips into target/classes), and the resources apk
# that Robolectric loads (test_config.properties).
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
rm -rf $t/assets; mkdir -p $t/assets; [ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
res=(-S src/main/res); pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" classes.jar 'res/*' 'assets/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.prirero.android
P
# Robolectric's own AARs (androidx.test) go on the test class path.
for a in $t/test-aar/*.aar; do
  [ -f "$a" ] || continue
  rm -rf $t/test-jar; unzip -qo "$a" classes.jar -d $t/test-jar
  (cd $t/test-classes && unzip -qo ../test-jar/classes.jar)
done
