#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes into target/classes, and runs Debian's aapt to make the R classes and the
# resource apk (with the assets) that Robolectric reads.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() {   # unpack <folder of AAR folders> <classes folder>
    mkdir -p "$2"
    for aar in "$1"/*/*.aar; do
        [ -e "$aar" ] || continue
        dir=$(dirname "$aar")
        (cd "$dir" && jar xf "$(basename "$aar")")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
        done
    done
}

unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-aars/classes"

res=(-S "$base/src/main/res")
for dir in "$target"/aars/*/res; do
    res+=(-S "$dir")
done

rdir=$target/generated-sources/r
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" -A "$base/src/main/assets" \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.design:android.support.v7.recyclerview:android.support.transition:com.google.android.gms \
    -J "$rdir" -F "$target/resources.ap_"
# The project keeps its own Manifest.java; aapt writes one for the custom permission.
find "$rdir" -name Manifest.java -delete
