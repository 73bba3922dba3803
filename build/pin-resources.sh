#!/bin/sh
# Compiles res/ with aapt so that every resource R.java names keeps R.java's id (R.java stays as it is);
# a resource that R.java does not name gets a free id.
# usage: pin-resources.sh R_JAVA MANIFEST RES_DIR OUT_DIR [ASSETS_DIR]   ->  OUT_DIR/resources.ap_
set -e
src_r=$1; manifest=$2; res=$3; out=$4; assets=${5:+-A $5}
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out" && mkdir -p "$out/r0" && cp -r "$res" "$out/res"
# 1. let aapt list what res/ holds
aapt package -f -m -M "$manifest" -S "$out/res" -I $fw -J "$out/r0"
# 2. keep the names that R.java also has, with R.java's ids
awk 'FNR==1{f++} /static final class/{t=$5} /static final int /{split($5,a,"[=;]"); if(f==1) id[t" "a[1]]=a[2]; else if((t" "a[1]) in id) print t, a[1], id[t" "a[1]]}' \
  "$src_r" $(find "$out/r0" -name R.java) > "$out/pins"
{ echo "<resources>"
  awk '$1=="id"{print "<item type=\"id\" name=\""$2"\"/>"} {print "<public type=\""$1"\" name=\""$2"\" id=\""$3"\"/>"}' "$out/pins"
  echo "</resources>"; } > "$out/res/values/public.xml"
# 3. compile again with those ids pinned
aapt package -f -M "$manifest" -S "$out/res" $assets -I $fw -F "$out/resources.ap_"
