#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the app's resources with theirs through aapt:
# R classes for com.meldevo.beam, the app's other R packages and each library, and the resource table
# that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
R_OUT=$T/generated-sources/r
# The app's own R packages besides com.meldevo.beam (the three R.java files in src/main/java stand as they are).
APP_PACKAGES=$(grep -rhoE '^import [a-zA-Z0-9_.]+\.R;' src/main/java | sed -E 's/import (.*)\.R;/\1/' | sort -u \
  | grep -vxE 'com\.meldevo\.beam|com\.meldevo\.nexosjni|com\.meldevo\.nexosstackmodel|com\.pelvatix\.javamail_common_lib')

rm -rf $T/aar/x $T/aar/classes $R_OUT
mkdir -p $T/aar/x $T/aar/classes $T/classes $T/test-classes $R_OUT
unpack() { # aar, classes folder
  local d=$T/aar/x/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}
for a in $T/aar/main/*.aar; do unpack "$a" $T/aar/classes; done
cp -r $T/aar/classes/. $T/classes/
for a in $T/aar/test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done

RES_ARGS=() LIBS=()
for d in $T/aar/x/*/; do
  [ -s "$d/R.txt" ] && [ -d "$d/res" ] || continue
  for f in "$d"res/values*/*.xml; do
    [ -f "$f" ] || continue
    # aapt v1 reads neither <id name=".."/> nor a format on an android: attribute (meaning unchanged).
    sed -i -E 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' "$f"
  done
  # Nor an @id/ that a layout names before it is declared.
  for f in "$d"res/layout*/*.xml; do [ -f "$f" ] && sed -i 's#="@id/#="@+id/#g' "$f"; done
  RES_ARGS+=(-S "$d/res")
  LIBS+=("$d")
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  -J $R_OUT -F $T/resources.ap_ --output-text-symbols $T -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}"
python3 build/rclasses.py $T/R.txt $R_OUT "$(echo $APP_PACKAGES | tr ' ' :)" "${LIBS[@]}"
