#!/bin/bash
# Unpacks the library AARs onto the class paths and makes R and resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/assets $T/generated-sources/r
mkdir -p $T/aar-x $T/assets $T/classes $T/test-classes $T/generated-sources/r
RES=()
PKGS=()
for kind in aars test-aars; do
    out=$T/classes
    [ $kind = test-aars ] && out=$T/test-classes
    for aar in $T/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar-x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
        if [ $kind = aars ]; then
            [ -d "$dir/res" ] && RES+=(-S "$dir/res")
            PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A $T/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
