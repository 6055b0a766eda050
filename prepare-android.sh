#!/usr/bin/env bash
# Run by the build (maven-antrun-plugin, generate-sources): unpacks the AARs that Maven copied to
# target/aar/{main,test}, puts their classes on the compile and test class paths, makes R.java for
# the app and every library package with aapt, the resources apk, and Robolectric's test config.
set -euo pipefail
base=$(cd "$1" && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aapt"
res_args=()
packages=()
for scope in main test; do
    [ "$scope" = main ] && classes=$target/classes || classes=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar-unpacked/$scope/$(basename "$aar" .aar)
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/aapt/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/aapt/resources.ap_
android_custom_package=com.dramenex.kopend
EOF
