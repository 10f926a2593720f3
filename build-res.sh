#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AAR dependencies are copied to target/aars.
# Puts each AAR's classes on the class path (target/classes), compiles the app's resources
# with every AAR's res/ by aapt into R classes and target/resources.ap_, and writes the
# test_config.properties by which Robolectric finds the manifest and the resources.
# androidx.core's complete R goes to the test sources: the committed one has too few fields
# for core 1.3.0, and the test class path comes first.
set -euo pipefail
cd "$(dirname "$0")"
framework_res=$1
t=target
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/r $t/generated-sources $t/classes $t/generated-test-sources/r/androidx/core $t/test-classes/com/android/tools
res=()
packages=()
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework_res" -J $t/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
mv $t/r/androidx/core/R.java $t/generated-test-sources/r/androidx/core/R.java
rm -rf $t/generated-sources/r
mv $t/r $t/generated-sources/r
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.branera.habitpd
EOF
