#!/bin/bash
# Resource build for Maven (generate-sources): runs Debian's aapt v1 over src/main/res + the AARs' res
# that maven-dependency-plugin copied into target/aar-files, writes library R classes to
# target/generated-sources/aapt, the resource APK to target/aapt/resources.ap_, unzips AAR classes
# onto the class path (target/classes, target/test-classes) and writes Robolectric's test_config.properties.
set -euo pipefail
B=$(cd "$1" && pwd); T=$B/target; ST=$T/aapt; GEN=$T/generated-sources/aapt
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $ST $GEN; mkdir -p $ST/lib $ST/r $GEN $T/classes $T/test-classes/com/android/tools $ST/assets

# 0. unzip the AARs that maven-dependency-plugin copied (it has no unarchiver for type aar)
rm -rf $T/aars $T/test-aars
for k in main:aars test:test-aars; do for f in $T/aar-files/${k%%:*}/*.aar; do [ -f "$f" ] || continue
  d=$T/${k#*:}/$(basename $f .aar); mkdir -p $d; unzip -qo $f -d $d 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml R.txt 2>/dev/null || true; done; done
# 1. AAR classes onto the class path (Maven puts no AAR on any class path)
for j in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
for j in $T/test-aars/*/classes.jar $T/test-aars/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/test-classes; done

# 2. stage res: aapt2-only syntax -> aapt v1 syntax; drop -v30+ dirs (framework-res is API 29)
fix() { # $1 = staged res dir
  for q in "$1"/*-v*; do [ -d "$q" ] || continue; v=$(echo "$q" | grep -o -- '-v[0-9]*$' | tr -dc 0-9 || true)
    [ -n "$v" ] && [ "$v" -gt 29 ] && rm -rf "$q"; done
  find "$1" -name '*.xml' -path '*/values*' -exec sed -i -E \
     -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
     -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
     -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}
SARGS=(); PKGS=()
for a in $T/aars/*/; do
  n=$(basename $a)
  p=$(grep -o 'package="[^"]*"' $a/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [ -s $a/R.txt ] && [ "$p" != androidx.recyclerview ] && PKGS+=($p)   # androidx.recyclerview.R is checked in
  [ -d $a/res ] && [ -n "$(ls $a/res)" ] || continue
  cp -r $a/res $ST/lib/$n; fix $ST/lib/$n; SARGS+=(-S $ST/lib/$n)
done
cp -r $B/src/main/res $ST/appres; fix $ST/appres
# 3. pin every id of the checked-in R classes
#    pass 1 (no public.xml) only lists the resource types, pass 2 is the real one
aapt package -f --auto-add-overlay -M $B/src/main/AndroidManifest.xml -I $FW -S $ST/appres "${SARGS[@]}" -F $ST/pass1.ap_
aapt dump resources $ST/pass1.ap_ > $ST/pass1.txt
python3 $B/tools/gen-public.py $ST/appres/values/zz_public.xml $ST/pass1.txt \
   $B/src/main/java/com/valdania/wallet/R.java $B/src/main/java/androidx/recyclerview/R.java
# 4. aapt (app res first = highest priority; libraries as auto-added overlays)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
   -M $B/src/main/AndroidManifest.xml -I $FW -S $ST/appres "${SARGS[@]}" -A $ST/assets \
   --extra-packages "$EXTRA" -J $ST/r -F $ST/resources.ap_
# 5. keep library R classes, drop the two that are checked in
mkdir -p $GEN; (cd $ST/r && find . -name R.java ! -path ./com/valdania/wallet/R.java ! -path ./androidx/recyclerview/R.java -exec cp --parents {} $GEN \;)
# 6. Robolectric binary resources
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$ST/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$ST/assets
android_custom_package=com.valdania.wallet
P
echo "aapt: $(ls $ST/lib | wc -l) library res dirs, R for $(find $GEN -name R.java | wc -l) packages, $(stat -c %s $ST/resources.ap_) bytes"
