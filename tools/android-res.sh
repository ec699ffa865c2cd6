#!/usr/bin/env bash
# Build step (Maven generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path, and runs Debian's aapt over the app's and the libraries' resources. It
# writes R.java for the app and, with the same ids, for every library package that has resources,
# the resource APK that Robolectric reads, and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
pkg=comics.toon.superheros.daily
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

# unpack AARs of $1 and their classes into $2; prints the unpacked dirs
unpack() {
  for aar in "$t/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/$(basename "$aar" .aar)
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$2"
      done
      touch "$d/.done"
    fi
    echo "$d"
  done
}
unpack test "$t/test-classes" > /dev/null
libs=$(unpack main "$t/classes")

# aapt v1 rejects three forms that aapt2 writes; rewrite them in the unpacked copies
python3 - $libs <<'PY'
import re, sys, pathlib
for d in sys.argv[1:]:
    for f in pathlib.Path(d, "res").rglob("*.xml"):
        s = o = f.read_text(encoding="utf-8")
        if f.parent.name.startswith("values"):
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<attr name="android:lStar"[^>]*/>|<attr format="[^"]*" name="android:lStar"\s*/>', '', s)
            s = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', s)
            s = re.sub(r'<attr (name="android:[^"]+") format="[^"]*"', r'<attr \1', s)
        else:
            s = re.sub(r'"@id/', '"@+id/', s)
        if s != o:
            f.write_text(s, encoding="utf-8")
PY

args=(-S "$base/src/main/res")
extra=()
for d in $libs; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  "${args[@]}" -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$t/resources.ap_"

# core >= 1.7 reads ColorStateListItem_android_lStar, dropped above (API 31): point it at the lStar attr
find "$t/generated-sources/r" -name R.java -exec grep -l 'ColorStateListItem_lStar' {} + | while read -r r; do
  grep -q 'ColorStateListItem_android_lStar' "$r" ||
    sed -i 's/\(public static final int ColorStateListItem_lStar=\([0-9]*\);\)/\1\n        public static final int ColorStateListItem_android_lStar=\2;/' "$r"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
PROPS
