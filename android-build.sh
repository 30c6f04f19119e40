#!/bin/sh
# Build step that Maven runs before compiling (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, makes R and the resources apk with Debian's aapt, tells
# Robolectric where they are, and makes the ticketing-instance stand-in's key pair when missing.
# Usage: sh android-build.sh <keystore>
set -e
t=target
res="-S src/main/res"
packages=""
for aar in $t/aars/main/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$dir" $t/classes
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d $t/classes
    [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] && res="$res -S $dir/res"
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
        # androidx.core's R is committed in src/main/java.
        [ "$package" != androidx.core ] && packages="$packages $package"
    fi
done
for aar in $t/aars/test/*.aar; do
    mkdir -p $t/test-classes
    unzip -qo "$aar" classes.jar -d $t/aar/test
    unzip -qo $t/aar/test/classes.jar -d $t/test-classes
done

mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(echo $packages | tr ' ' '\n' | sort -u | paste -sd:)" -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.talberio.scanner.talberio
PROPERTIES

[ -f "$1" ] || keytool -genkeypair -keystore "$1" -storetype PKCS12 -storepass changeit \
    -alias instance -keyalg RSA -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,dns:app-instance.example
