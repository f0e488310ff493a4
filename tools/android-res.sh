#!/usr/bin/env bash
# Unpacks the androidx AARs (classes onto the class paths, resources for aapt) and links the
# app's resources with Debian's aapt: R.java into target/generated-sources/r and the resource
# table Robolectric reads into target/resources.ap_. Called by the pom in generate-sources.
set -euo pipefail
target=$1
base=$(dirname "$target")
out=$target/aar
rm -rf "$out"; mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(); pkgs=()
unpack() { # aar-file classes-dir
  local dir=$out/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>##g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done
extra=$(IFS=:; echo "${pkgs[*]}")
# the app's assets go into the package, where Robolectric's asset manager reads them
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# The API 29 framework-res lacks the foreground-service types camera and microphone (API 30): aapt
# links a copy of the manifest without them; Robolectric reads the manifest itself.
mkdir -p "$target/aapt"
sed -E 's#android:foregroundServiceType="(camera|microphone)[^"]*"##' "$base/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors "${assets[@]}" \
  -M "$target/aapt/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# core reads ColorStateListItem_android_lStar on SDK 31+; the attribute was removed above.
grep -rl 'ColorStateListItem_lStar' "$target/generated-sources/r" | while read -r f; do
  sed -i -E 's#^(\s*public static( final)? int ColorStateListItem_lStar\s*=\s*([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar = \3;#' "$f"
done
