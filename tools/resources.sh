#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/, then links the app's resources over theirs
# with Debian's aapt2: R for the app and every library package, and the packaged resources
# (assets included) that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
framework=$1
T=$PWD/target
rm -rf "$T/aar" "$T/test-aar" "$T/res-compiled" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/test-aar" "$T/res-compiled" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # aar, unpack folder, class folder
  local dir="$2/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$3"
  return 0
}
for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do unpack "$aar" "$T/test-aar" "$T/test-classes"; done

# The most basic library first and Material last; the app's own resources win over all.
overlays=() packages=()
for dir in $(ls -d "$T"/aar/*/ | grep -v material) $(ls -d "$T"/aar/material*/); do
  [[ -d $dir/res ]] || continue
  name=$(basename "$dir")
  aapt2 compile --dir "$dir/res" -o "$T/res-compiled/$name.zip"
  overlays+=(-R "$T/res-compiled/$name.zip")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# Each book folder under src/main/book becomes the asset <folder>.zip, its entries stored with
# their sizes in the local headers, which is what the book's own zip scanner reads.
rm -rf "$T/assets" && mkdir -p "$T/assets"
for book in src/main/book/*/; do
  jar --create --no-manifest -0 --file "$T/assets/$(basename "$book").zip" -C "$book" .
done
aapt2 compile --dir src/main/res -o "$T/res-compiled/app.zip"
overlays+=(-R "$T/res-compiled/app.zip")

if ! aapt2 link -o "$T/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay --warn-manifest-validation "${overlays[@]}" --java "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -A src/main/assets -A "$T/assets" 2> "$T/aapt2.log"; then
  cat "$T/aapt2.log" >&2
  exit 1
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.priretec.constitution
PROPS
