#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AndroidX AARs that maven-dependency-plugin copied into
# target/aar/{main,test}, puts their classes on the class paths, links the resources with Debian's aapt
# into R.java and target/resources.ap_, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

# Unpacking is done once; a stamp file keeps later builds from redoing it.
if [ ! -f "$t/aar/.unpacked" ]; then
  for scope in main test; do
    classes=$t/classes; [ $scope = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for f in "$t/aar/$scope"/*.aar "$t/aar/$scope"/*.jar; do
      [ -e "$f" ] || continue
      case $f in
        *.jar) unzip -qo "$f" -d "$classes" ;;
        *.aar)
          d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
          for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -d "$classes"
          done
          # aapt v1 rejects <id name=".."/> and the API 31 attribute android:lStar in values files.
          if [ -d "$d/res" ]; then
            find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
              -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
              -e '/<attr name="android:lStar"\s*\/>/d' {} +
          fi ;;
      esac
    done
  done
  touch "$t/aar/.unpacked"
fi

# Link the app's resources with those of every AAR that has any.
args=(); pkgs=()
for d in "$t/aar"/*/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(grep -o -m1 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d\" -f2)")
  fi
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar, which the API 29 framework-res lacks:
# put android.R.attr.lStar (0x01010647) back into each ColorStateListItem array, in sorted place.
python3 - "$t/generated-sources/r" <<'PY'
import pathlib, re, sys
LSTAR = 0x01010647
for path in pathlib.Path(sys.argv[1]).rglob("R.java"):
    src = path.read_text()
    m = re.search(r"int\[\] ColorStateListItem = \{([^}]*)\};", src)
    if not m or "ColorStateListItem_android_lStar" in src:
        continue
    ids = sorted([int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(1))] + [LSTAR])
    at = ids.index(LSTAR)
    src = src.replace(m.group(1), ", ".join("0x%08x" % i for i in ids))
    src = re.sub(r"int (ColorStateListItem_\w+) = (\d+);",
                 lambda f: "int %s = %d;" % (f.group(1), int(f.group(2)) + (int(f.group(2)) >= at)), src)
    src = src.replace("public static final int[] ColorStateListItem =",
                      "public static final int ColorStateListItem_android_lStar = %d;\n"
                      "        public static final int[] ColorStateListItem =" % at)
    path.write_text(src)
PY

# Robolectric reads the manifest and the linked resources from here.
mkdir -p "$t/test-classes/com/android/tools" "$t/assets"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.renrolix.mprohori
EOF
