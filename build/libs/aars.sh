#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes (and libs/*.jar) into this
# module's classes, its res/ and AndroidManifest.xml beside it for aapt (build/app/android.sh).
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml 'libs/*' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d classes -x 'META-INF/*' 2>/dev/null || true
  done
done
