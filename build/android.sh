#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R.java and the resource apk with aapt.
# Called by the pom (generate-sources) with framework-res.apk as its argument.
set -euo pipefail
fw=$1
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar/$n
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  out=$t/classes
  case $n in
    androidx.*) out=$t/test-classes ;;
    *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*'; fi
  done
done
pkgs=android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.transition:com.bumptech.glide:de.hdodenhof.circleimageview
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -A src/main/assets -S src/main/res "${res[@]}" \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages $pkgs
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.tellezo.ringtonecutter.mixer
PROPS
