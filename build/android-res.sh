#!/bin/sh
# Unpacks the AARs (classes into target/classes), runs Debian's aapt over the app's and the AARs'
# resources into target/resources.ap_ and writes the library R classes. The app's R.java is checked in:
# its ids are pinned through a generated public.xml, and the build fails when aapt's ids differ.
set -e
T=target; A=$T/aar; GEN=$T/generated-sources/r; PUB=$T/public-res/values
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RJAVA=src/main/java/me/telranex/rpclient/R.java
mkdir -p $T/classes $GEN $A $PUB
for f in $T/aars/*.aar; do
  d=$A/$(basename $f .aar)
  if [ ! -d $d ]; then unzip -qo $f -d $d; fi
done
# aapt (v1) does not know the short form <id name="x"/> that newer AARs use, and its framework
# (API 29) lacks android:lStar (API 31), which androidx.core names in a styleable
sed -i -e 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#' -e '/android:lStar/d' $A/*/res/values*/*.xml
if [ ! -f $T/classes/.aar-classes ]; then
  for d in $A/*; do
    if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes; fi
    for j in $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  done
  rm -rf $T/classes/META-INF/MANIFEST.MF; touch $T/classes/.aar-classes
fi
# public.xml from R.java, for the names that res/ defines
DEFINED=$(cat src/main/res/values*/*.xml | sed -n 's/.*<\(string\|plurals\|color\|style\) name="\([^"]*\)".*/\2/p' | tr . _;
  ls src/main/res/*/ | sed -n 's/^\([^.]*\)\..*/\1/p')
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '/static final class/ { c = $5 } /public static int/ { sub(";", "", $6); print c, $4, $6 }' $RJAVA |
  while read c n v; do
    if echo "$DEFINED" | grep -qx "$n"; then
      x=$n; if [ "$c" = style ]; then x=$(echo $n | tr _ .); fi
      printf '    <public type="%s" name="%s" id="0x%08x" />\n' $c $x $v
    fi
  done
  echo '</resources>'; } > $PUB/public.xml
PKGS=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $A/*/AndroidManifest.xml | sort -u | paste -sd: -)
RES=""
for r in $A/*/res; do if [ -d $r ]; then RES="$RES -S $r"; fi; done
aapt package -f --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S $T/public-res -S src/main/res $RES \
  --extra-packages "$PKGS" -m -J $GEN -F $T/resources.ap_
# compare aapt's ids with the checked-in R.java, then drop aapt's copy
APP=$GEN/me/telranex/rpclient/R.java
ids() { sed -n -e 's/.*static final class \([a-z]*\) .*/C \1/p' -e 's/.*public static int \([A-Za-z0-9_]*\) *= *\([0-9a-fx]*\);.*/\1 \2/p' "$1" |
  awk '$1 == "C" { c = $2; next } { print c "." $1, $2 }' | LC_ALL=C sort; }
ids $APP > $T/r-generated.txt; ids $RJAVA > $T/r-checked-in.txt
BAD=$(LC_ALL=C join -a 2 -e missing -o 0,1.2,2.2 $T/r-generated.txt $T/r-checked-in.txt | while read k a b; do [ "$a" != missing ] && [ $((a)) -eq $((b)) ] || echo "$k aapt=$a R.java=$b"; done)
if [ -n "$BAD" ]; then echo "resource ids differ from the checked-in R.java:"; echo "$BAD"; exit 1; fi
echo "android-res: $(wc -l < $T/r-checked-in.txt) ids match the checked-in R.java"
rm $APP
