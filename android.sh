#!/usr/bin/env bash
# Run by Maven (generate-sources): opens the AARs that maven-dependency-plugin copied to target/aars,
# unzips their classes into target/classes, and has Debian's aapt make R and the resource package
# that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in $(find "$T/aars" -name '*.aar' | sort); do
    dir="$T/aar/$(echo "${aar#"$T"/aars/}" | tr / _)"
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=indian.cricket.photo.frame.editor
PROPS
