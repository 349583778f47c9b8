#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the androidx AARs that the pom copied to
# target/aar, merges their classes into target/classes, then runs Debian's aapt over the app's and
# the AARs' resources to make the R classes and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$t/classes" "$t/generated-sources/r" "$t/android" "$t/generated-test-resources/com/android/tools"

res_args=()
packages=()
for aar in "$t"/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
        done
        # aapt v1 reads neither <id name="x"/> nor a format on a redeclared android: attribute
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
        fi
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# android:lStar (API 31) is missing from Debian's framework-res: a tiny include package declares it
lstar=$t/android/lstar
if [ ! -f "$lstar/lstar.apk" ]; then
    mkdir -p "$lstar/res/values"
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$lstar/AndroidManifest.xml"
    cat > "$lstar/res/values/public.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
    aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$framework" -F "$lstar/lstar.apk" >/dev/null 2>&1
fi

extra=com.fenvabex.account:com.fenvabex.changsjads:com.fenvabex.privacypolicy
for p in "${packages[@]}"; do extra=$extra:$p; done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -I "$lstar/lstar.apk" \
    -J "$t/generated-sources/r" --custom-package com.fenvabex --extra-packages "$extra" \
    -F "$t/android/resources.ap_" > "$t/android/aapt.log" 2>&1 || { cat "$t/android/aapt.log" >&2; exit 1; }

cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/android/resources.ap_
android_custom_package=com.fenvabex
EOF
