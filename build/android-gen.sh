#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that
# dependency:copy-dependencies put in target/aars, puts their classes into target/classes,
# generates R for the app and every AAR package with Debian's aapt, packs the resources
# Robolectric reads (target/resources.ap_), and turns src/main/aidl into Java.
set -euo pipefail
target="$1"
frameworkRes="$2"
mkdir -p "$target/classes" "$target/aar-x" "$target/generated-sources/r" "$target/generated-sources/aidl"

resArgs=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-x/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        touch "$dir"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resArgs+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$frameworkRes" \
    -S src/main/res "${resArgs[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

aidlFiles=$(find src/main/aidl -name '*.aidl' | sort)
if [ -n "$aidlFiles" ]; then
    aidl --lang=java -I src/main/aidl -o "$target/generated-sources/aidl" $aidlFiles
fi
