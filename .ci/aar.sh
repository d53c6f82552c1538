#!/bin/sh
# Build step run by Maven (antrun, generate-sources): puts the classes of each AAR on the class
# path, makes R and target/resources.ap_ with Debian's aapt, and tells Robolectric where they are.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
done
A=$T/aar
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S $A/androidx.constraintlayout.constraintlayout/res \
  -S $A/com.geyifeng.immersionbar.immersionbar/res -S $A/androidx.core.core/res \
  -S $A/com.alipay.sdk.alipaysdk-android/res \
  --extra-packages androidx.constraintlayout.widget:com.gyf.immersionbar:androidx.core:com.alipay.sdk \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evradex
P
