#!/usr/bin/env bash
# Unpacks the aar libraries (their classes.jar onto the classpaths) and runs aapt over the app's and the
# libraries' resources: it writes R for the app and each library package, and the resource table that
# Robolectric reads (target/resources.ap_). Maven runs it in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar dir> <classes output>
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="${aar%.aar}"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$OLDPWD/$aar")
        fi
        if [ ! -e "$dir/.unpacked" ] || [ ! -e "$2/.$(basename "$dir")" ]; then
            for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
            done
            touch "$dir/.unpacked" "$2/.$(basename "$dir")"
        fi
    done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-aar-classes"

args=(-S src/main/res)
packages=()
for dir in "$target"/aars/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
