#!/usr/bin/env bash
# Run by Maven in generate-sources. Puts the AARs' classes where javac and the tests find them,
# compiles the app's and the AARs' resources with Debian's aapt (v1) into R.java files and a
# resources apk, and tells Robolectric where that apk and the manifest are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
work=$t/aapt
gen=$t/generated-sources/r
rm -rf "$work"
mkdir -p "$work/gen" "$gen" "$t/classes" "$t/test-classes/com/android/tools"

# Copies a res folder and rewrites what aapt v1 can't read.
stage() {
    cp -r "$1" "$2"
    if [ -d "$2/navigation" ]; then
        mkdir -p "$2/xml"
        mv "$2"/navigation/* "$2/xml/"
        rmdir "$2/navigation"
    fi
    find "$2" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$2" -name '*.xml' ! -path '*/values*' -exec sed -i -E \
        -e 's#"@id/#"@+id/#g' -e 's#@navigation/#@xml/#g' {} +
}

unpack() { # aar folder, class output
    local res=()
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        local name d
        name=$(basename "$aar" .aar)
        d=$work/$name
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
        if [ -n "$3" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            stage "$d/res" "$work/res-$name"
            AAR_RES+=(-S "$work/res-$name")
            if [ -s "$d/R.txt" ]; then
                EXTRA="$EXTRA:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
            fi
        fi
    done
}

AAR_RES=()
EXTRA=com.mirevik.puzzlejigsaw
unpack "$t/aar" "$t/classes" yes
unpack "$t/aar-test" "$t/test-classes" ""

stage "$base/src/main/res" "$work/res-app"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$work/res-app" "${AAR_RES[@]}" "${assets[@]}" \
    --custom-package com.mirevik.puzzle --extra-packages "$EXTRA" \
    -J "$work/gen" -F "$t/resources.ap_"

# aapt v1 knows no navigation resources: each graph, compiled as an xml, gets an R.navigation id too.
graphs=$(ls "$base/src/main/res/navigation" 2>/dev/null | sed 's/\.xml$//' || true)
find "$work/gen" -name R.java | while read -r r; do
    if [ -n "$graphs" ]; then
        nav="    public static final class navigation {"
        for g in $graphs; do nav="$nav public static final int $g = xml.$g;"; done
        sed -i "\$s/}[[:space:]]*\$/$nav }\n}/" "$r"
    fi
    out=$gen/${r#"$work/gen/"}
    mkdir -p "$(dirname "$out")"
    cmp -s "$r" "$out" || cp "$r" "$out"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.mirevik.puzzle
EOF
