#!/usr/bin/env bash
# Links the app's resources with the AARs' (unpacked by build/libs) through Debian's aapt: R for
# the app and for each AAR package, and the resource APK and test_config.properties that
# Robolectric reads; and the key of the backend stand-in's https port.
set -euo pipefail
cd "$(dirname "$0")"
R=../..
T=target
mkdir -p $T/classes/com/android/tools $T/generated-sources/r
res=(-S $R/src/main/res)
pkgs=()
for d in ../libs/target/aar/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # Stripe's layouts name ids before they are defined, which this aapt refuses: declare them first
  case "$d" in */stripe-android-*)
    mkdir -p $T/stripe-ids/values
    { echo '<resources>'; grep -oh '@+id/[A-Za-z0-9_]*' "$d"/res/layout/*.xml | sort -u \
        | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'; echo '</resources>'; } > $T/stripe-ids/values/ids.xml
    res+=(-S $T/stripe-ids);;
  esac
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d $R/src/main/assets ] && assets=(-A $R/src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $R/src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
# The app's own src/main/java/jp/sydatro/android/Manifest.java is the one copy of that class
rm -f $T/generated-sources/r/jp/sydatro/android/Manifest.java
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$(cd $R && pwd)/src/main/AndroidManifest.xml
android_custom_package=jp.sydatro.android
P
[ -f $T/backend.p12 ] || keytool -genkeypair -alias backend -keyalg RSA -keystore $T/backend.p12 -storetype PKCS12 \
  -storepass backend -dname CN=127.0.0.1 -ext san=ip:127.0.0.1 -validity 3650 -noprompt
