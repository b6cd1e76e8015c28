#!/usr/bin/env bash
# Run by Maven at generate-sources: opens the AARs that dependency:copy-dependencies left in
# target/aars, puts their classes on the class path (target/classes for the app's, target/test-classes
# for the tests' own), and has Debian's aapt build R and the binary resources Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

res_args=() packages=com.solteza.universal
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$T/aars/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  [ "$out" = "$T/classes" ] && [ -d "$dir/res" ] || continue
  # aapt refuses <id name="x"/>; it reads the same id as <item type="id" name="x"/>
  find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res_args+=(-S "$dir/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$GEN" -F "$T/resources.ap_"

# src/main/java/com/solteza/universal/R$drawable.java is that package's drawable class already
perl -0pi -e 's/public static final class drawable \{.*?\n    \}\n//s' "$GEN/com/solteza/universal/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.solteza.translate
EOF
