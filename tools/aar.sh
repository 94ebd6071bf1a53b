#!/bin/sh
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin:copy-dependencies
# put the AAR dependencies (and jars to jetify) under target/aar/<group path>/<artifact>/<version>/.
#  0. non-androidx AARs/jars -> Jetifier (android.support.* -> androidx.*, as Gradle's
#     android.enableJetifier=true does) -> target/aar-x/ (same layout)
#  1. classes.jar (+ libs/*.jar) of each AAR, and each jetified jar -> unzipped into target/classes
#     (target/classes comes first on every class path, so a jetified jar shadows the original)
#  2. res/ of the app + the AARs (+ target/assets) -> aapt (v1, Debian) -> target/resources.ap_ and R.java
#     for the app package and each AAR package whose R class AAR code refers to
#     (--extra-packages), all with the same ids.
# usage: aar.sh <basedir> <class path holding jetifier-processor>
set -eu
B=$1; JCP=$2; T=$B/target; X=$T/aar-x; FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] ||
  { echo "aar.sh: run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $X $T/generated-sources/r; mkdir -p $X $T/generated-sources/r $T/classes
J=""; for f in $(cd $T/aar && find . -name '*.aar' -o -name '*.jar'); do
  mkdir -p $X/${f%/*}
  case $f in ./androidx/*) cp $T/aar/$f $X/$f ;; *) J="$J $T/aar/$f $X/$f" ;; esac
done
[ -z "$J" ] || java -cp "$JCP" $(dirname $0)/Jetify.java $J
S="-S $B/src/main/res"; PKGS=""; REFS=$X/r-refs.txt; : > $REFS
for a in $(find $X -name '*.aar' -o -name '*.jar' | sort); do
  d=${a%.aar}; [ $d = $a ] && js=$a || { unzip -qo $a -d $d; js="$d/classes.jar $d/libs/*.jar"; }
  for j in $js; do
    [ -f $j ] || continue
    unzip -qo $j -d $T/classes
    unzip -p $j | grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' | sed 's#^L##; s#/R\$.*##; s#/#.#g' >> $REFS || true
  done
  [ $d = $a ] && continue
  PKGS="$PKGS $(tr '\n' ' ' < $d/AndroidManifest.xml | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')"
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    # aapt v1 does not know <id name="x"/> (newer AGP output): rewrite to <item type="id" .../>
    sed -i 's/<id name=/<item type="id" name=/' $d/res/values*/*.xml 2>/dev/null || true
    S="$S -S $d/res"
  fi
done
# R classes are only needed for AAR packages that compiled AAR code refers to
P=$(echo $PKGS | tr ' ' '\n' | sort -u | grep -xFf $REFS | paste -sd:)
A=; [ -d $T/assets ] && A="-A $T/assets"
aapt package -f -m --auto-add-overlay -M $B/src/main/AndroidManifest.xml $S $A -I $FW \
  --extra-packages $P -J $T/generated-sources/r -F $T/resources.ap_
echo "aar.sh: R.java for app + $P"
