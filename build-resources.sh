#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to TARGET/aars, puts their classes into the class
# folders and compiles the app's resources with theirs through Debian's aapt into R classes and
# TARGET/resources.ap_ (the binary resources that Robolectric loads). FLAVOR (default standard)
# goes into BuildConfig beside R, and its own assets (src/FLAVOR/assets) overlay src/main/assets
# in TARGET/assets.
set -euo pipefail
target=$1
flavor=${2:-standard}
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aars
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt (v1) rejects <id name="x"/> in values files.
        find "$dir/res" -name 'values*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    classes=$target/classes
    case $name in monitor-*) classes=$target/test-classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

rm -rf "$target/assets"
cp -r "$base/src/main/assets" "$target/assets"
if [ -d "$base/src/$flavor/assets" ]; then
    cp -r "$base/src/$flavor/assets/." "$target/assets/"
fi
mkdir -p "$target/generated-sources/r/com/fenvotra/android"
cat > "$target/generated-sources/r/com/fenvotra/android/BuildConfig.java" <<EOF
package com.fenvotra.android;

public final class BuildConfig {
    public static final String FLAVOR = "$flavor";
}
EOF

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    ${extra:+--extra-packages "$extra"} \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$target/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
