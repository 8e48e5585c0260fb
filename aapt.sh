#!/bin/bash
# Run by the build (pom.xml): unpacks the AARs that Maven copied to target/aar, puts their
# classes into target/classes, links src/main/res with their res/ through Debian's aapt into
# the resource APK that Robolectric loads, and compiles R for the app and each library package.
set -e
cd target
res=() packages=
for aar in aar/*.aar; do
	dir=${aar%.aar}
	unzip -qo "$aar" -d "$dir"
	[ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
	[ ! -d "$dir/res" ] || res+=(-S "$dir/res")
	packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -J r -F app.apk
javac -nowarn -d classes $(find r -name '*.java')
echo "android_resource_apk=$PWD/app.apk" > test-classes/com/android/tools/test_config.properties
